/*
 * Writes a checkbox preference's new state to the system setting isCallLocationEnabled as 1 or 0
 * and logs it.
 */
package com.htc.android.htcsetupwizard.activity;

import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.provider.Settings;
import android.util.Log;

class CallerLocationPreferenceListener implements Preference.OnPreferenceChangeListener {

    final CallerLocationActivity activity;

    CallerLocationPreferenceListener(CallerLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Other preference types or non-Boolean values write nothing, but true is still returned,
        // so the change is accepted.
        if (preference instanceof CheckBoxPreference && newValue instanceof Boolean) {
            boolean checked = (Boolean) newValue;
            Settings.System.putInt(
                    activity.getContentResolver(),
                    "isCallLocationEnabled",
                    checked ? 1 : 0);
            Log.d("OOBE_CallerLocationActivity", "mAgreeCheckbox is: " + checked);
        }

        return true;
    }
}
