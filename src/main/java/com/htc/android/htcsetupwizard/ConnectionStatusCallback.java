/*
 * Handles the connection result for the page launch waiting in the static
 * SuwMainActivity.connectTask. It either starts that page through startActivitySafely or calls
 * advanceStep, then clears the task and onlineDialog. A result that arrives with no task waiting
 * is only logged.
 */
package com.htc.android.htcsetupwizard;

import android.util.Log;

class ConnectionStatusCallback extends ConnectResultCallback {

    final SuwMainActivity activity;

    ConnectionStatusCallback(SuwMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConnectResult(int status, boolean internet) {
        Log.d(activity.logTag, "status = " + status + ", internet = " + internet);
        if (SuwMainActivity.connectTask == null) {
            Log.w(activity.logTag, "mConnectingDialogParams = null");
        } else {
            // With no network, the Wi-Fi scan service is stopped. A task with showDialog set then
            // calls advanceStep with the inverse of goingBack instead of launching, while a task
            // without it still launches. With a network, the page starts only for a showDialog
            // task whose internet need is met.
            if (!Util.isNetworkConnected(activity.logTag, activity)) {
                activity.controlWifiScanService(false);
                if (SuwMainActivity.connectTask.showDialog)
                    activity.advanceStep(!activity.goingBack);
                else
                    activity.startActivitySafely(
                            SuwMainActivity.connectTask.intent,
                            SuwMainActivity.connectTask.requestCode,
                            SuwMainActivity.connectTask.extras
                    );
            } else if (SuwMainActivity.connectTask.showDialog && (!SuwMainActivity.connectTask.requireInternet || internet))
                activity.startActivitySafely(
                        SuwMainActivity.connectTask.intent,
                        SuwMainActivity.connectTask.requestCode,
                        SuwMainActivity.connectTask.extras
                );
            else
                activity.advanceStep(!activity.goingBack);
            // Both shared fields are cleared on every non-null path, so a second result for the
            // same task only logs the warning above.
            activity.onlineDialog = null;
            SuwMainActivity.connectTask = null;
        }
    }
}
