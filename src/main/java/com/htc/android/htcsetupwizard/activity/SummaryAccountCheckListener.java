package com.htc.android.htcsetupwizard.activity;

import android.preference.Preference;

import com.htc.android.htcsetupwizard.MainActivity;

class SummaryAccountCheckListener implements Preference.OnPreferenceClickListener {
    final SummaryVzwActivity activity;

    SummaryAccountCheckListener(final SummaryVzwActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // With no additional account, mail launches with true. With one, it launches directly when
        // no SIM is present or a social account exists.
        if (MainActivity.hasAdditionalAccount(this.activity)) {
            boolean hasSocialAccount = SetupAdditionalAccountsActivity.hasSupportedSocialAccount(this.activity);
            if (!this.activity.simCardAvailable || hasSocialAccount) {
                this.activity.launchMailHux(hasSocialAccount);
            } else {
                // With a SIM and no social account, the service starts first and the retry
                // runnable then launches with false.
                MainActivity.startHuxService(this.activity, new AccountCheckRetryRunnable(this));
            }
        } else {
            this.activity.launchMailHux(true);
        }
        return true;
    }
}
