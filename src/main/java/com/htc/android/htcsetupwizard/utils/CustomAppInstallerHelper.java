/*
 * Runs a customer app install service and waits for it to finish. startInstallation registers a
 * receiver for the finished broadcast and then starts the service. It then builds an
 * InstallTimeoutHandler on the main looper and a thread running CustomAppInstallRunnable, which
 * posts messages 207 and 208 to that handler. The static installing flag is shared by all
 * instances and is true from registration until unregisterInstallFinishedReceiver. Completion can
 * be recorded in private preferences named after the class, and isCustomAppInstalled reads it
 * back.
 */
package com.htc.android.htcsetupwizard.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.htc.android.htcsetupwizard.CustomizationReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Handle customer's application installation process.
 */
public class CustomAppInstallerHelper {
    private static String prefsName = CustomAppInstallerHelper.class.getSimpleName();
    private static String installedKey = "isAppInstalled";
    private static boolean installing = false;
    Context context;
    /**
     * Stays null until startInstallation gets past its checks. CustomAppInstallRunnable tests it
     * before sending.
     */
    Handler handler = null;

    InstallCompletionCallback resultCallback;
    TimeoutCallback errorCallback;
    private BroadcastReceiver installFinishedReceiver;

    public static boolean isInstalling() {
        return installing;
    }

    public void installCustomApps(Context context, InstallCompletionCallback resultCallback){
        // Same as startInstallation, with no timeout callback.
        startInstallation(context, resultCallback, null);
    }

    public void startInstallation(Context context, InstallCompletionCallback resultCallback, TimeoutCallback errorCallback) {
        // With no context, or with no matching service below, the result callback runs at once and
        // nothing is registered or started.
        if (context == null) {
            Log.d("OOBE_CustomAppInstallerHelper", "null context");
            if(resultCallback != null)
                resultCallback.onComplete();
            return;
        }

        Intent intent = new Intent();
        intent.setClassName("com.htc.CustomizationSetup", "com.htc.CustomizationSetup.CustomAppInstallService");
        ResolveInfo info = context.getPackageManager().resolveService(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null) {
            Log.w("OOBE_CustomAppInstallerHelper", "CustomAppInstallService not found");
            if(resultCallback != null)
                resultCallback.onComplete();
            return;
        }

        // The fields are set only once the service is found, so the registration below uses this
        // context.
        this.context = context;
        this.resultCallback = resultCallback;
        this.errorCallback = errorCallback;

        // Registered before the service starts, so a finished broadcast can be received even if it
        // comes at once.
        registerInstallFinishedReceiver();
        this.context.startService(intent);
        try {
            // The handler must exist before the thread starts, because the runnable reads it.
            handler = new InstallTimeoutHandler(this, Looper.getMainLooper());
            Thread appInstallTimeoutThread = new Thread(new CustomAppInstallRunnable(this));
            appInstallTimeoutThread.start();
        } catch (Exception e2) {
            Log.w("OOBE_CustomAppInstallerHelper", "startAppInstallation: " +e2);
        }
    }

    private void registerInstallFinishedReceiver() {
        // Set even when a receiver already exists. The null check below prevents a second
        // registration.
        installing = true;
        if (installFinishedReceiver == null) {
            installFinishedReceiver = new InstallFinishedReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.htc.intent.action.CUSTOM_APP_INSTALLATION_FINISHED");
            if (context != null) {
                context.registerReceiver(installFinishedReceiver, filter, "htc.permission.CUSTOM_APP_INSTALLATION", null, Context.RECEIVER_EXPORTED);
                Log.i("OOBE_CustomAppInstallerHelper", "installFinishedReceiver registered");
            }
        }
    }

    public void unregisterInstallFinishedReceiver() {
        Log.i("OOBE_CustomAppInstallerHelper", "unregister installFinishedReceiver");
        if (installFinishedReceiver != null) {
            if (context != null) {
                try {
                    context.unregisterReceiver(installFinishedReceiver);
                } catch (IllegalArgumentException e) {
                    Log.w("OOBE_CustomAppInstallerHelper", "IllegalArgumentException", e);
                }
            }
            installFinishedReceiver = null;
        }
        installing = false;
    }

    final List getCustomApkList() {
        Log.i("OOBE_CustomAppInstallerHelper", "getCustomApkList");
        List list = new ArrayList<>();
        Bundle bundle = CustomizationReader.readSettingsFromProvider(context, "CustomAppInstaller_resource");
        if (bundle == null)
            return list;

        // Keys are read as plenty_set1, plenty_set2 and so on until the first missing one, so a
        // gap ends the scan. A set with an empty file name is skipped without ending it. With sets
        // 1 and 2 present, three keys are read and at most two names are returned.
        int planty = 1;
        while (true) {
            Bundle resourceNames = bundle.getBundle("plenty_set" + (planty++));
            if (resourceNames == null)
                break;

            String file = resourceNames.getString("file");
            if (!TextUtils.isEmpty(file))
                list.add(file);
        }

        return list;
    }

    final void markCustomAppInstalled() {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putBoolean(installedKey, /*value: */true);
        // apply writes to disk in the background, but a read in this process sees true right away.
        editor.apply();
    }

    final boolean isCustomAppInstalled() {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Reads false when nothing has been marked.
        boolean value = prefs.getBoolean(installedKey, /*defValue: */false);
        Log.i("OOBE_CustomAppInstallerHelper", "isCustomAppInstalled: " + value);
        return value;
    }
}
