/*
 * Runnable whose only action is to call finishWithResult on the customization activity from
 * whatever thread runs it.
 */
package com.htc.android.htcsetupwizard.activity;

class ActivityFinishRunnable implements Runnable
{
    final CustomizationActivity activity;

    ActivityFinishRunnable(CustomizationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.finishWithResult();
    }
}
