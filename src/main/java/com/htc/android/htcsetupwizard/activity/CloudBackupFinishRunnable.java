/*
 * Task that ends the cloud backup page, picking the result from the activity's success flag.
 */
package com.htc.android.htcsetupwizard.activity;

import android.app.Activity;

import com.htc.android.htcsetupwizard.HTCSetupWizardConstants;

class CloudBackupFinishRunnable implements Runnable {

    final CloudBackupVzwActivity activity;

    CloudBackupFinishRunnable(CloudBackupVzwActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // This finishes with RESULT_OK on success and with RESULT_BACK_KEY otherwise.
        activity.setResult(activity.success ? Activity.RESULT_OK : HTCSetupWizardConstants.RESULT_BACK_KEY);
        // setResult runs before finish so the result goes out with it.
        activity.finish();
    }
}
