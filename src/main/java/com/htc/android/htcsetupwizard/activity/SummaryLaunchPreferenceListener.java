/*
 * Preference click handler that starts baLauncherComponent in a new task, with no result
 * requested. It returns true to consume the click.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.Intent;
import android.preference.Preference;

class SummaryLaunchPreferenceListener implements Preference.OnPreferenceClickListener {
    final SummaryVzwActivity activity;

    SummaryLaunchPreferenceListener(final SummaryVzwActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent();
        intent.setComponent(this.activity.baLauncherComponent);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.activity.startActivity(intent);
        return true;
    }
}
