package com.htc.android.htcsetupwizard.activity;

import android.content.Intent;
import android.preference.Preference;

/**
 * Opens the system language picker. The row shows the new language when this page resumes.
 */
class LanguagePrefClickListener implements Preference.OnPreferenceClickListener {
    final SummaryVzwActivity activity;

    LanguagePrefClickListener(final SummaryVzwActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent();
        intent.setComponent(this.activity.localePickerComponent);
        this.activity.startActivity(intent);
        return true;
    }
}
