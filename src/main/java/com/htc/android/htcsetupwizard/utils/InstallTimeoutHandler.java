/*
 * Handles the installer's timed messages on the given looper; message 207 only notifies the error
 * callback, while 208 abandons the wait for installation.
 */
package com.htc.android.htcsetupwizard.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

class InstallTimeoutHandler extends Handler {
    private static final String TAG = "OOBE_CustomAppInstallerHelper";

    final CustomAppInstallerHelper installer;

    InstallTimeoutHandler(CustomAppInstallerHelper installer, Looper looper) {
        super(looper);
        this.installer = installer;
    }

    @Override
    public void handleMessage(Message msg) {
        // Message codes other than 207 and 208 are ignored.
        switch (msg.what) {
            case 207:
                if (installer.errorCallback != null) {
                    installer.errorCallback.onTimeout();
                }
                break;

            // Gives up without marking the app installed: it unregisters the finished receiver,
            // reports onComplete, and clears the same references the receiver clears on success.
            case 208:
                // installation did not finish in time
                installer.unregisterInstallFinishedReceiver();
                Log.w(TAG, "wait for app installation TIMEOUT!!!");
                if (installer.resultCallback != null) {
                    installer.resultCallback.onComplete();
                }
                installer.handler = null;
                installer.resultCallback = null;
                installer.context = null;
                break;
        }
    }
}
