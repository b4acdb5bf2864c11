package com.htc.android.htcsetupwizard.activity;

import android.app.Activity;

/**
 * This finishes with RESULT_OK on success and with result code 2 otherwise.
 */
class CloudNetworkFinishRunnable implements Runnable {

    final CloudNetworkVzwActivity activity;

    CloudNetworkFinishRunnable(CloudNetworkVzwActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setResult(activity.success ? Activity.RESULT_OK : 2);
        activity.finish();
    }
}
