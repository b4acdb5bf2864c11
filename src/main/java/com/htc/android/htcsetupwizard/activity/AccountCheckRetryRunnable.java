/*
 * Runnable that calls launchMailHux(false) on the activity reached through the
 * SummaryAccountCheckListener it was built with.
 */
package com.htc.android.htcsetupwizard.activity;

class AccountCheckRetryRunnable implements Runnable {
    final SummaryAccountCheckListener handler;

    AccountCheckRetryRunnable(SummaryAccountCheckListener handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        this.handler.activity.launchMailHux(false);
    }
}
