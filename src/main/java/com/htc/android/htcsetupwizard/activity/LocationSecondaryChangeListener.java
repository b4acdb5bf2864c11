/*
 * Copies a checkbox preference's new boolean value into the activity's wifiScanDefault field.
 */
package com.htc.android.htcsetupwizard.activity;

import android.preference.Preference;

class LocationSecondaryChangeListener
    implements Preference.OnPreferenceChangeListener
{
    final LocationConsentActivity activity;

    LocationSecondaryChangeListener(LocationConsentActivity activity)  
    {
        this.activity = activity;
    }

    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        // Other preference types and non-Boolean values skip the update. Every path returns true,
        // so the preference always takes its new value.
        if ((!(preference instanceof HtcDescCheckBoxPreference)) || (!(newValue instanceof Boolean)))
            return true;
        this.activity.wifiScanDefault = ((Boolean)newValue).booleanValue();
        return true;
    }
}
