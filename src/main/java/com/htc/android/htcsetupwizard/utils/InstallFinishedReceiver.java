/*
 * Ends an app install wait on success: when the broadcast arrives, it unregisters itself, marks
 * the custom app installed, reports onComplete, and then drops the installer's handler, callback
 * and context.
 */
package com.htc.android.htcsetupwizard.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class InstallFinishedReceiver extends BroadcastReceiver {
    private static final String TAG = "OOBE_CustomAppInstallerHelper";

    final CustomAppInstallerHelper installer;

    InstallFinishedReceiver(CustomAppInstallerHelper installer) {
        this.installer = installer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "installFinishedReceiver onReceive");
        // Removing every pending message first keeps the timeout message from also firing
        // onComplete.
        installer.handler.removeCallbacksAndMessages(null);
        installer.unregisterInstallFinishedReceiver();
        installer.markCustomAppInstalled();
        if (installer.resultCallback != null) {
            installer.resultCallback.onComplete();
        }
        installer.handler = null;
        installer.resultCallback = null;
        installer.context = null;
    }
}
