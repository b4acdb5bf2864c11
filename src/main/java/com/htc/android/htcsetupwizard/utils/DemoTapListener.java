/*
 * Counts taps down on the helper's remainingTaps, which starts at 10, so the tenth tap shows
 * DemoModeDialog. Once the count reaches 0, taps only log until the helper resets it.
 */
package com.htc.android.htcsetupwizard.utils;

import android.util.Log;
import android.view.View;

import com.htc.android.htcsetupwizard.dialog.DemoModeDialog;

class DemoTapListener implements View.OnClickListener {
    final VzwDemoModeHelper helper;

    DemoTapListener(VzwDemoModeHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(View v) {
        handleTap();
    }

    private void handleTap() {
        Log.i("OOBE_VzwDemoModeHelper", ">>>>onHandleTapEvent with count down: " + helper.remainingTaps);
        if (helper.remainingTaps <= 0) {
            Log.w("OOBE_VzwDemoModeHelper", "tapped count down <= 0");
            return;
        }
        helper.remainingTaps--;
        if (helper.remainingTaps == 0) {
            DemoModeDialog.show(helper.activity.getFragmentManager());
        }
    }
}
