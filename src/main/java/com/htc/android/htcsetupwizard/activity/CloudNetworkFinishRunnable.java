/*
 * Task that ends the cloud network page, setting the result from the activity's success flag
 * before finishing.
 */
package com.htc.android.htcsetupwizard.activity;

import android.app.Activity;

import com.htc.android.htcsetupwizard.HTCSetupWizardConstants;

/**
 * This finishes with RESULT_OK on success and with RESULT_BACK_KEY otherwise.
 */
class CloudNetworkFinishRunnable implements Runnable {

    final CloudNetworkVzwActivity activity;

    CloudNetworkFinishRunnable(CloudNetworkVzwActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setResult(activity.success ? Activity.RESULT_OK : HTCSetupWizardConstants.RESULT_BACK_KEY);
        // setResult runs before finish so the result goes out with it.
        activity.finish();
    }
}
