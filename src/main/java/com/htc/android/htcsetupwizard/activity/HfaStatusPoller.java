/*
 * Polls HFA status every 2000 ms through the activity's handler until the status shows HFA is not
 * needed or is completed. A null status counts as a retry while pollCount is below 15; after that
 * the waiting UI is shown if the page is not already visible. A non-null status resets the count.
 * On completion it starts the DSS activity with request code 60 when one applies, or else shows
 * the failure UI or proceeds on the UI thread.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.Intent;
import android.util.Log;

class HfaStatusPoller implements Runnable {

    final ChameleonHFAActivity activity;

    HfaStatusPoller(ChameleonHFAActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final Integer status = ChameleonHFAActivity.fetchHfaStatus();

        if (status == null) {
            // Example: at pollCount 14 a null status logs retry 14 and raises the count to 15; the
            // next null shows the waiting UI if the page is not shown, and polling goes on.
            if (activity.pollCount < 15) {
                Log.i("OOBE_ChameleonHFAActivity", "retry: " + activity.pollCount);
                activity.pollCount++;
            } else if (!activity.pageShown) {
                activity.showWaitingUi();
            }

        } else {
            // When isHfaNeeded(status) is false, polling stops and the activity proceeds.
            if (!ChameleonHFAActivity.isHfaNeeded(status)) {
                Log.w("OOBE_ChameleonHFAActivity", "HFA is not needed");
                activity.hfaPending = false;
                activity.runOnUiThread(new HfaNotNeededRunnable(this));
                return;
            }
            activity.pollCount = 0;
            if (!activity.pageShown) {
                activity.showWaitingUi();
            }
            if (ChameleonHFAActivity.isHfaCompleted(status)) {
                Log.w("OOBE_ChameleonHFAActivity", "isHFACompleted");

                activity.hfaPending = false;

                final Intent dss = activity.buildDssIntent();
                // DSS needs both a built intent and a status that has a DSS intent; otherwise the
                // result is failure or success.
                if (dss != null && ChameleonHFAActivity.hasDssIntent(activity, status)) {
                    Log.w("OOBE_ChameleonHFAActivity", "has DSS");
                    activity.startActivityForResult(dss, 60);
                } else if (ChameleonHFAActivity.isHfaFailed()) {
                    Log.w("OOBE_ChameleonHFAActivity", "HFA Completed for Fail");
                    activity.showHfaFailure();
                } else {
                    Log.w("OOBE_ChameleonHFAActivity", "HFA Completed for Success");
                    activity.runOnUiThread(new HfaCompletedRunnable(this));
                }

                return;
            }
        }
        // Reached for a null status and for HFA that is needed but not yet complete; the completed
        // and not-needed paths return earlier and so stop polling.
        activity.handler.postDelayed(this, 2000L);
    }
}
