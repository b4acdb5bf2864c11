/*
 * Copies a checkbox preference's new boolean value into the activity's locationDefault field.
 */
package com.htc.android.htcsetupwizard.activity;

import android.preference.Preference;

class LocationConsentChangeListener
    implements Preference.OnPreferenceChangeListener
{
    final LocationConsentActivity activity;

    LocationConsentChangeListener(LocationConsentActivity activity)  
    {
        this.activity = activity;
    }

    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        // Other preference types and non-Boolean values skip the update. Every path returns true,
        // so the preference always takes its new value.
        if ((!(preference instanceof HtcDescCheckBoxPreference)) || (!(newValue instanceof Boolean)))
            return true;
        this.activity.locationDefault = ((Boolean)newValue).booleanValue();
        return true;
    }


}
