/*
 * Preference change listener that copies a checkbox's new Boolean value into the activity's
 * allowSync. It always returns true, so the preference accepts the new value.
 */
package com.htc.android.htcsetupwizard.activity;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

class SyncContactsPreferenceListener implements Preference.OnPreferenceChangeListener {
    final SyncRestoreContactsActivity activity;

    SyncContactsPreferenceListener(final SyncRestoreContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Other preference or value types leave allowSync unchanged but are still accepted.
        if (preference instanceof CheckBoxPreference && newValue instanceof Boolean) {
            this.activity.allowSync = ((Boolean) newValue).booleanValue();
        }
        return true;
    }
}
