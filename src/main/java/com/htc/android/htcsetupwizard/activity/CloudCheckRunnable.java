package com.htc.android.htcsetupwizard.activity;

import android.content.Intent;
import android.preference.Preference;

/**
 * Runs once the cloud pages are ready: the cloud row then opens the first cloud page, whose
 * result comes back with request code 42.
 */
class CloudCheckRunnable implements Runnable, Preference.OnPreferenceClickListener {
    final SummaryVzwActivity activity;

    CloudCheckRunnable(final SummaryVzwActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.activity.cloudPref != null) {
            this.activity.cloudPref.setOnPreferenceClickListener(this);
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent();
        intent.setComponent(this.activity.cloudWelcomeComponent);
        intent.putExtra("PageIndex", 0);
        this.activity.startActivityForResult(intent, 42);
        return true;
    }
}
