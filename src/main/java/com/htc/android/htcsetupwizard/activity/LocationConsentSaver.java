/*
 * Writes the location consent choices that were captured at construction, so later changes on the
 * screen do not affect a saver that already exists. It marks LocationConsentHasRun as 1 in system
 * settings and turns location on or off.
 */
package com.htc.android.htcsetupwizard.activity;

import android.provider.Settings;

import com.htc.android.htcsetupwizard.LocationConsentUtils;

class LocationConsentSaver
    implements Runnable
{
    final LocationConsentActivity activity;
    private boolean locationEnabled;
    private boolean usageEnabled;

    public LocationConsentSaver(LocationConsentActivity consentActivity, boolean locationEnabled, boolean usageEnabled)
    {
        this.activity = consentActivity;
        this.locationEnabled = locationEnabled;
        this.usageEnabled = usageEnabled;
    }

    public void run()
    {
        Settings.System.putInt(this.activity.getContentResolver(), "LocationConsentHasRun", 1);
        LocationConsentUtils.setLocationEnabled(this.activity, locationEnabled);
        // The usage flag, not a separate Wi-Fi flag, controls the always-on Wi-Fi scan setting.
        LocationConsentUtils.setWifiScanAlwaysEnabled(this.activity, usageEnabled);
    }
}
