/*
 * When the connect result arrives, it clears the activity's HFA dialog reference and shows the HFA
 * failure UI, whatever the error type or success flag.
 */
package com.htc.android.htcsetupwizard.activity;

import com.htc.android.htcsetupwizard.ConnectResultCallback;

class HfaDismissCallback extends ConnectResultCallback {

    final ChameleonHFAActivity activity;

    HfaDismissCallback(ChameleonHFAActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConnectResult(int errorType, boolean success) {
        activity.hfaDialog = null;
        activity.showHfaFailure();
    }
}
