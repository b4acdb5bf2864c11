/*
 * Background job started by startBaCheck. It asks the activity for the BA sync state and turns the
 * answer into a message code for the activity's handler, which then dismisses the progress dialog
 * and picks the next step. States 0 and 1 both lead to 206, after first recording in
 * baAccountExisted whether an account exists. States 3 and 4 lead to the retry (205) and failure
 * (204) dialogs. State 2 and any value not listed lead to 200, which ends the step with RESULT_OK.
 */
package com.htc.android.htcsetupwizard.activity;

import android.util.Log;

import com.htc.android.htcsetupwizard.Util;

class BaAccountCheckRunnable implements Runnable {
    final BaVerizonProcessActivity activity;

    BaAccountCheckRunnable(final BaVerizonProcessActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        // While provisioning is active, the remote check is skipped and the step ends as if the
        // check had finished.
        if (Util.isProvisioningActive()) {
            this.activity.handler.sendEmptyMessage(200);
        } else {
            // Blocks this worker thread on the remote call. checkBaAccountExist returns 2 on
            // remote or null-pointer failures, so those cases land in the cancelled branch.
            switch (this.activity.checkBaAccountExist()) {
                case 0: {
                    // Must be written before 206 is posted, because the handler reads this flag on
                    // the other thread when it starts the next activity.
                    this.activity.baAccountExisted = false;
                    Log.i("OOBE_VerizonProcessActivity", "mIsBAAccountExisted = " + this.activity.baAccountExisted);
                    this.activity.handler.sendEmptyMessage(206);
                    break;
                }
                case 3: {
                    Log.i("OOBE_VerizonProcessActivity", "checkBAAccountExist failed retry: " + BaVerizonProcessActivity.getBaLastErrorString());
                    this.activity.handler.sendEmptyMessage(205);
                    break;
                }
                case 4: {
                    Log.i("OOBE_VerizonProcessActivity", "checkBAAccountExist failed: " + BaVerizonProcessActivity.getBaLastErrorString());
                    this.activity.handler.sendEmptyMessage(204);
                    break;
                }
                case 1: {
                    this.activity.baAccountExisted = true;
                    Log.i("OOBE_VerizonProcessActivity", "mIsBAAccountExisted = " + this.activity.baAccountExisted);
                    this.activity.handler.sendEmptyMessage(206);
                    break;
                }
                case 2: {
                    Log.i("OOBE_VerizonProcessActivity", "checkBAAccountExist cancelled");
                    this.activity.handler.sendEmptyMessage(200);
                    break;
                }
                default: {
                    Log.w("OOBE_VerizonProcessActivity", "unknown result, go to next");
                    this.activity.handler.sendEmptyMessage(200);
                    break;
                }
            }
        }
    }
}
