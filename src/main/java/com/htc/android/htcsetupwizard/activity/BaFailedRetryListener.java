/*
 * Click handler shared by both buttons of the non-cancelable retry dialog from showBaRetryDialog;
 * it tells them apart by the which argument.
 */
package com.htc.android.htcsetupwizard.activity;

import android.app.Activity;
import android.content.DialogInterface;

class BaFailedRetryListener implements DialogInterface.OnClickListener {
    final BaVerizonProcessActivity activity;

    BaFailedRetryListener(final BaVerizonProcessActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            // Skip ends the step with RESULT_OK, the same outcome as the failure dialog.
            case DialogInterface.BUTTON_NEGATIVE: {
                this.activity.setResult(Activity.RESULT_OK);
                this.activity.finish();
                return;
            }
            case DialogInterface.BUTTON_POSITIVE: {
                // Retry runs the check again. This starts a new thread only because
                // VerizonProcessHandler cleared worker before it showed this dialog.
                this.activity.startBaCheck();
                break;
            }
            default: {
                break;
            }
        }
    }
}
