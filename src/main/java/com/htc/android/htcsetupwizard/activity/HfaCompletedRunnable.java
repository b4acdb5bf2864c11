/*
 * Runs on the UI thread after HFA succeeds and moves the poller's activity on to the next step.
 */
package com.htc.android.htcsetupwizard.activity;

class HfaCompletedRunnable implements Runnable {

    final HfaStatusPoller poller;

    HfaCompletedRunnable(HfaStatusPoller poller) {
        this.poller = poller;
    }

    @Override
    public void run() {
        poller.activity.proceedToNext();
    }
}
