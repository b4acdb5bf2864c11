/*
 * Main-thread end of the BA check. For each code posted by BaAccountCheckRunnable, it first
 * dismisses the progress dialog and clears worker, so a later startBaCheck can run, and then
 * chooses the next step.
 */
package com.htc.android.htcsetupwizard.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

class VerizonProcessHandler extends Handler {
    final BaVerizonProcessActivity activity;

    VerizonProcessHandler(final BaVerizonProcessActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        this.activity.dismissProgressDialog();
        this.activity.worker = null;
        Log.d("OOBE_VerizonProcessActivity", "isFinishing() = " + this.activity.isFinishing());
        // If the activity is already finishing, no dialog or activity is started; finish is called
        // again instead.
        if (this.activity.isFinishing()) {
            this.activity.finish();
        } else {
            Log.d("OOBE_VerizonProcessActivity", "message.what: " + msg.what);
            switch (msg.what) {
                case 200: {
                    this.activity.setResult(Activity.RESULT_OK);
                    this.activity.finish();
                    return;
                }
                case 205: {
                    this.activity.showBaRetryDialog();
                    return;
                }
                case 206: {
                    this.activity.startSyncRestoreContacts();
                    return;
                }
                case 204: {
                    this.activity.showBaFailedDialog();
                    return;
                }
                // Any other code leaves the activity open with no dialog, because the progress
                // dialog has already been dismissed above.
                default: {
                    Log.d("OOBE_VerizonProcessActivity", "never should happen");
                    break;
                }
            }
        }
    }
}
