/*
 * Hands the activity to Util.shutdownDevice when the view is tapped; no other state on the
 * activity is changed here.
 */
package com.htc.android.htcsetupwizard.activity;

import android.view.View;

import com.htc.android.htcsetupwizard.Util;

class SettingsClickListener implements View.OnClickListener {
    final PoaVzwActivity activity;

    SettingsClickListener(final PoaVzwActivity activity) {
        this.activity = activity;
    }

    public void onClick(final View view) {
        Util.shutdownDevice(this.activity);
    }
}
