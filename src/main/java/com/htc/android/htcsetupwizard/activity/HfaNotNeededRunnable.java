/*
 * Runs on the UI thread when HFA is not needed and moves the poller's activity on to the next
 * step.
 */
package com.htc.android.htcsetupwizard.activity;

class HfaNotNeededRunnable implements Runnable {

    final HfaStatusPoller poller;

    HfaNotNeededRunnable(HfaStatusPoller poller) {
        this.poller = poller;
    }

    @Override
    public void run() {
        poller.activity.proceedToNext();
    }
}
