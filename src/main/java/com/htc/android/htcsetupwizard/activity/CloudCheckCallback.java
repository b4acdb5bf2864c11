package com.htc.android.htcsetupwizard.activity;

/**
 * Runs when the cloud pages cannot be had: the cloud row then opens the cloud app's settings.
 */
class CloudCheckCallback implements Runnable {
    final SummaryVzwActivity activity;

    CloudCheckCallback(final SummaryVzwActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.activity.cloudPref != null) {
            this.activity.cloudPref.setOnPreferenceClickListener(new ContactsPrefClickListener(this.activity));
        }
    }
}
