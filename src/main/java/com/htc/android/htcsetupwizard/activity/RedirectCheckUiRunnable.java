/*
 * UI-thread step after a redirect result; it stops the helper's check first, then runs the
 * activity's prepaid check and finish.
 */
package com.htc.android.htcsetupwizard.activity;

class RedirectCheckUiRunnable implements Runnable
{
    final RedirectCheckCallback callback;

    RedirectCheckUiRunnable(RedirectCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.redirectHelper.stopCheck();
        this.callback.activity.checkPrepaidAndFinish();
    }
}
