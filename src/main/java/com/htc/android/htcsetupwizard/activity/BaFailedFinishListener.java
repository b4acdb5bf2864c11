/*
 * Click handler for the one-button dialog from showBaFailedDialog. Whichever button is pressed, it
 * sets RESULT_OK and finishes the activity.
 */
package com.htc.android.htcsetupwizard.activity;

import android.app.Activity;
import android.content.DialogInterface;

class BaFailedFinishListener implements DialogInterface.OnClickListener {
    final BaVerizonProcessActivity activity;

    BaFailedFinishListener(final BaVerizonProcessActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.setResult(Activity.RESULT_OK);
        this.activity.finish();
    }
}
