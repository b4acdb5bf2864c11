package com.htc.android.htcsetupwizard.activity;

import android.content.Intent;
import android.preference.Preference;

/**
 * Click listener of the contacts row: opens the contacts sync page, which may start
 * provisioning. Its result returns with request code 103, which this page ignores.
 */
class ContactsPrefChangeListener implements Preference.OnPreferenceClickListener {
    final SummaryVzwActivity activity;

    ContactsPrefChangeListener(final SummaryVzwActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent();
        intent.setClass(this.activity, SyncRestoreContactsActivity.class);
        this.activity.startActivityForResult(intent, 103);
        return true;
    }
}
