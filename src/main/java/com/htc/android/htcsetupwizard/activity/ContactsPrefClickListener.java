package com.htc.android.htcsetupwizard.activity;

import android.content.Intent;
import android.preference.Preference;

/**
 * Click listener of the cloud rows: opens the cloud app's settings in its own task.
 */
class ContactsPrefClickListener implements Preference.OnPreferenceClickListener {
    final SummaryVzwActivity activity;

    ContactsPrefClickListener(final SummaryVzwActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent("com.vcast.mediamanager.ACTION_SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.activity.startActivity(intent);
        return true;
    }
}
