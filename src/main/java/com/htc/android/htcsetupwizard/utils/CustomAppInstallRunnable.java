/*
 * Runs on the thread that startInstallation starts and posts install messages to the helper's
 * main-looper handler. If any APKs are listed and the install is not yet marked done, message 207
 * is sent at once. Message 208 follows after 60 seconds per APK, with a floor of 120 seconds.
 */
package com.htc.android.htcsetupwizard.utils;

import android.util.Log;

import java.util.List;

class CustomAppInstallRunnable implements Runnable {
    final CustomAppInstallerHelper owner;

    CustomAppInstallRunnable(CustomAppInstallerHelper owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        int nTimeout = 120000;
        List customizedApkList = owner.getCustomApkList();
        int maxTime = 60000 * customizedApkList.size();
        if (maxTime > 0 && !owner.isCustomAppInstalled() && owner.handler != null)
            owner.handler.sendEmptyMessage(207);

        // For example, three APKs give 180000 ms, while one APK gives 60000 ms, which is raised to
        // 120000.
        if (maxTime < nTimeout)
            maxTime = nTimeout;

        Log.i("OOBE_CustomAppInstallerHelper", "custom app install timeout: " + maxTime);
        if (owner.handler != null) {
            owner.handler.sendEmptyMessageDelayed(208, maxTime);
        }
        else
            Log.w("OOBE_CustomAppInstallerHelper", "mHandler is null");
    }

}
