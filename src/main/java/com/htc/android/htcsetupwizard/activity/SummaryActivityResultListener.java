/*
 * Preference click handler that starts advantageSetupComponent for result with request code 111,
 * so the outcome reaches the activity's onActivityResult.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.Intent;
import android.preference.Preference;

class SummaryActivityResultListener implements Preference.OnPreferenceClickListener {
    final SummaryVzwActivity activity;

    SummaryActivityResultListener(final SummaryVzwActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent();
        intent.setComponent(this.activity.advantageSetupComponent);
        this.activity.startActivityForResult(intent, 111);
        return true;
    }
}
