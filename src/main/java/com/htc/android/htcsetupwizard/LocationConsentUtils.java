package com.htc.android.htcsetupwizard;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LocationConsentUtils {
    /**
     * Returns true if Wi-Fi scanning is always enabled, even if Wi-Fi is turned off.
     */
    static boolean isWifiScanAlwaysEnabled(Context context) {
        // A missing setting reads as 0, meaning off.
        return Settings.Global.getInt(context.getContentResolver(), "wifi_scan_always_enabled", 0) != 0;
    }

    /**
     * Sets whether Wi-Fi scanning is always enabled, even if Wi-Fi is turned off.
     */
    public static void setWifiScanAlwaysEnabled(Context context, boolean isEnabled) {
        Log.i(LOG_LOCATION_CONSENT, "set WifiScanAlways enabled: " + isEnabled);
        Settings.Global.putInt(context.getContentResolver(), "wifi_scan_always_enabled", isEnabled ? 1
                : 0);
    }

    /**
     * One-liner to enable or disable location
     */
    public static void setLocationEnabled(Context context, boolean isEnabled) {
        if (isEnabled) {
            // The broadcast is sent only when enabling, and before the provider setting changes.
            Intent intent = new Intent("com.htc.app.autosetting.location");
            context.sendBroadcast(intent);
        }
        // SDK 35 keeps no per-provider switch: the network provider is on while the device's
        // location is on, so the device's location is switched.
        context.getSystemService(LocationManager.class).setLocationEnabledForUser(isEnabled,
                Process.myUserHandle());
        Log.i(LOG_LOCATION_CONSENT, "setLocationEnabled: " + isEnabled);
    }

    private static final String LOG_LOCATION_CONSENT = "OOBE_LocationConsentUtils";

    /**
     * Use Java Reflection to set "Location accuracy" initial setting.
     */
    public static void applyUseLocationForServices(Context context, boolean enableLocation) {
        // Loads a class by name from an installed system package and calls its static method. Any
        // lookup failure is logged at debug level and returns without changing anything.
        Log.i(LOG_LOCATION_CONSENT, "forceSetUseLocationForServices: " + enableLocation);
        Class<?> clsSetupWizard = null;
        try {
            if ((context.getPackageManager().getApplicationInfo("com.google.android.setupwizard", 0).flags
                    & ApplicationInfo.FLAG_SYSTEM) == 0) {
                Log.d(LOG_LOCATION_CONSENT, "not a system package");
                return;
            }
            Context packageCtx = context.createPackageContext(
                    "com.google.android.setupwizard", Context.CONTEXT_INCLUDE_CODE
                            | Context.CONTEXT_IGNORE_SECURITY);
            clsSetupWizard = packageCtx.getClassLoader().loadClass(
                    "com.google.android.gsf.UseLocationForServices");
        } catch (ClassNotFoundException e) {
            Log.d(LOG_LOCATION_CONSENT, "ClassNotFoundException", e);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(LOG_LOCATION_CONSENT, "NameNotFoundException", e);
        }

        if (clsSetupWizard == null) {
            Log.d(LOG_LOCATION_CONSENT, "clsSetupWizard = null");
            return;
        }

        Method mtUseLocationForServices = null;
        try {
            mtUseLocationForServices = clsSetupWizard.getMethod(
                    "forceSetUseLocationForServices", Context.class,
                    boolean.class);
        } catch (NoSuchMethodException e) {
            Log.d(LOG_LOCATION_CONSENT, "NoSuchMethodException", e);
            return;
        }

        try {
            // The method is static, so the receiver is null. Exceptions thrown inside it arrive as
            // InvocationTargetException and are only logged.
            mtUseLocationForServices.invoke(null, context, enableLocation);
        } catch (IllegalArgumentException e) {
            Log.d(LOG_LOCATION_CONSENT, "IllegalArgumentException", e);
        } catch (IllegalAccessException e) {
            Log.d(LOG_LOCATION_CONSENT, "IllegalAccessException", e);
        } catch (InvocationTargetException e) {
            Log.d(LOG_LOCATION_CONSENT, "InvocationTargetException", e);
        }
    }
}
