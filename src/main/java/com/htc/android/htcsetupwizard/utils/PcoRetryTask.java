/*
 * Re-enters PcoHelper.waitForPco with the same follow-up task, so the helper's retry count carries
 * across attempts.
 */
package com.htc.android.htcsetupwizard.utils;

class PcoRetryTask implements Runnable {
    final PcoHelper helper;
    final Runnable action;

    PcoRetryTask(PcoHelper helper, Runnable action) {
        this.helper = helper;
        this.action = action;
    }

    @Override
    public void run() {
        helper.waitForPco(action);
    }
}
