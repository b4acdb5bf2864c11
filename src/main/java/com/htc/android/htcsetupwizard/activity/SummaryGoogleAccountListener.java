/*
 * Preference click handler that either opens googleLoginComponent for result with request code 10
 * or ends the summary with result code 102.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.Intent;
import android.preference.Preference;

import com.htc.android.htcsetupwizard.Util;

class SummaryGoogleAccountListener implements Preference.OnPreferenceClickListener {
    final SummaryVzwActivity activity;

    SummaryGoogleAccountListener(final SummaryVzwActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The login screen opens when the activity was launched from its icon or when a com.google
        // account already exists. Otherwise the activity finishes with 102.
        if (this.activity.launchByIcon || Util.hasAccountType(this.activity, "com.google")) {
            Intent intent = new Intent();
            intent.setComponent(this.activity.googleLoginComponent);
            this.activity.startActivityForResult(intent, 10);
        } else {
            this.activity.setResult(102);
            this.activity.finish();
        }
        return true;
    }
}
