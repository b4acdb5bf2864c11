/*
 * Copies a checkbox preference's new boolean value into the activity's preciseLocationChecked
 * field.
 */
package com.htc.android.htcsetupwizard.activity;

import android.preference.Preference;

class UsageDataChangeListener
    implements Preference.OnPreferenceChangeListener
{
    final DataCollectionActivity activity;

    UsageDataChangeListener(DataCollectionActivity activity)  
    {
        this.activity = activity;
    }

    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        // Other preference types and non-Boolean values leave the field unchanged, and the change
        // is always accepted.
        if (((preference instanceof HtcDescCheckBoxPreference)) && ((newValue instanceof Boolean))) {
            this.activity.preciseLocationChecked = ((Boolean)newValue).booleanValue();
        }
        return true;
    }


}
