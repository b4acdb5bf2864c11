package com.htc.android.htcsetupwizard.activity;

import android.preference.Preference;

class DiagnosticsChangeListener
    implements Preference.OnPreferenceChangeListener
{
    final DataCollectionActivity activity;

    DiagnosticsChangeListener(DataCollectionActivity activity)  
    {
        this.activity = activity;
    }

    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        // Other preference types and non-Boolean values leave the field unchanged. Every path
        // returns true, so the change is accepted either way.
        if (((preference instanceof HtcDescCheckBoxPreference)) && ((newValue instanceof Boolean))) {
            this.activity.usageDataChecked = ((Boolean)newValue).booleanValue();
        }
        return true;
    }


}
