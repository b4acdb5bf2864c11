package com.htc.android.htcsetupwizard.activity;

import android.app.Activity;

class CloudBackupFinishRunnable implements Runnable {

    final CloudBackupVzwActivity activity;

    CloudBackupFinishRunnable(CloudBackupVzwActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // This finishes with RESULT_OK on success and with result code 2 otherwise.
        activity.setResult(activity.success ? Activity.RESULT_OK : 2);
        activity.finish();
    }
}
