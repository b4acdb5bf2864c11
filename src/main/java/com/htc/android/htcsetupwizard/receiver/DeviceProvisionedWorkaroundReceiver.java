/*
 * Broadcast receiver that starts DeviceProvisionedWorkaroundService for any broadcast it gets,
 * without checking the action or extras.
 */
package com.htc.android.htcsetupwizard.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.htc.android.htcsetupwizard.service.DeviceProvisionedWorkaroundService;

public class DeviceProvisionedWorkaroundReceiver extends BroadcastReceiver {
    private static final String TAG = "OOBE_DeviceProvisionedWorkaroundReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        // A null context or intent only logs a warning, and no service is started.
        if (context == null || intent == null) {
            Log.w(TAG, "null content or intent");
        } else {
            Log.w(TAG, "start DeviceProvisionedWorkaroundService");
            Intent startServiceIntent = new Intent(context, DeviceProvisionedWorkaroundService.class);
            context.startService(startServiceIntent);
        }
    }

}
