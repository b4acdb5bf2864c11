/*
 * Preference click handler that opens aboutPhoneHelpComponent for result with request code 14,
 * excluded from recents. It calls Util.skipStartingWindow on the activity before starting it.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.Intent;
import android.preference.Preference;

import com.htc.android.htcsetupwizard.Util;

class SummaryFlagActivityListener implements Preference.OnPreferenceClickListener {
    final SummaryVzwActivity activity;

    SummaryFlagActivityListener(final SummaryVzwActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent();
        intent.setComponent(this.activity.aboutPhoneHelpComponent);
        // setFlags replaces every flag on the intent with this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        Util.skipStartingWindow(this.activity);
        this.activity.startActivityForResult(intent, 14);
        return true;
    }
}
