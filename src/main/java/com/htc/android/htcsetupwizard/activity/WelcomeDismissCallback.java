package com.htc.android.htcsetupwizard.activity;

import com.htc.android.htcsetupwizard.ConnectResultCallback;

/**
 * Once the connect attempt reports back, it goes on with the click at index past the check. The
 * dialog reference is cleared afterwards.
 */
class WelcomeDismissCallback extends ConnectResultCallback {

    final WelcomeActivity activity;
    final int index;

    WelcomeDismissCallback(WelcomeActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onConnectResult(int errorType, boolean success) {
        activity.onConnectionChecked(index);
        activity.connectingDialog = null;
    }
}
