/*
 * Captures two location switches: the network location provider and always-on Wi-Fi scanning.
 * While LocationConsentHasRun is 0 and forceShow is false, it takes them from values stored in
 * Settings.System. Otherwise it reads the live provider state and the Wi-Fi scan setting through
 * LocationConsentUtils.
 */
package com.htc.android.htcsetupwizard;

import android.content.ContentResolver;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;

public class LocationConsentData {

    public boolean networkProviderEnabled;
    public boolean wifiScanAlwaysAllowed;

    public LocationConsentData(Context context, boolean forceShow) {
        this.networkProviderEnabled = true;
        this.wifiScanAlwaysAllowed = true;
        ContentResolver contentResolver = context.getContentResolver();
        // Absent settings read as LocationConsentHasRun 0, network 1 and Wi-Fi scan 1, so on a
        // fresh device both fields come out true.
        boolean useConsentValues = !forceShow && Settings.System.getInt(contentResolver, "LocationConsentHasRun",
                0) == 0;
        if (useConsentValues) {
            int networkProvider = Settings.System.getInt(contentResolver, "network", 1);
            // oobe_allow_privacy is only logged and sets neither field.
            int privacy = Settings.System.getInt(contentResolver, "oobe_allow_privacy", 1);
            int wifiScanAlways = Settings.System.getInt(contentResolver, "oobe_allow_wifi_scan_always", 1);
            Log.i("OOBE_LocationConsentUtils", "LocationConsentData: NETWORK_PROVIDER = " + networkProvider + " ALLOW_PRIVACY = " + privacy + " ALLOW_WIFI_SCAN_ALWAYS = " + wifiScanAlways);
            this.networkProviderEnabled = networkProvider == 1;
            this.wifiScanAlwaysAllowed = wifiScanAlways == 1;
            return;
        }
        this.networkProviderEnabled = context.getSystemService(LocationManager.class).isProviderEnabled("network");
        this.wifiScanAlwaysAllowed = LocationConsentUtils.isWifiScanAlwaysEnabled(context);
    }
}
