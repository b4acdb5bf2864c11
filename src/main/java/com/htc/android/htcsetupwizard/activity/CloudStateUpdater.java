package com.htc.android.htcsetupwizard.activity;

/**
 * Posted to the UI thread by queryCloudState when the cloud state read has changed.
 */
class CloudStateUpdater implements Runnable {
    final SummaryVzwActivity activity;

    CloudStateUpdater(final SummaryVzwActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.updateCloudPref();
    }
}
