package com.htc.android.htcsetupwizard.activity;

/**
 * Posted to the UI thread by queryCloudState when the cloud state read has changed.
 */
class CloudStateUpdater implements Runnable {
    final SummaryVzwActivity activity;

    CloudStateUpdater(final SummaryVzwActivity m) {
        this.activity = m;
    }

    @Override
    public void run() {
        this.activity.updateCloudPref();
    }
}
