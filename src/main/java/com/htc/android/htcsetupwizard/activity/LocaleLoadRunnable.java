/*
 * Reads the locale list from CustomizationReader into the activity's localeOverride. If a list is
 * found and the language button exists, it posts LocaleUpdateRunnable to refresh the labels.
 */
package com.htc.android.htcsetupwizard.activity;

import android.util.Log;

import com.htc.android.htcsetupwizard.CustomizationReader;

class LocaleLoadRunnable implements Runnable {
    final WelcomeActivity activity;

    LocaleLoadRunnable(final WelcomeActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        CustomizationReader inst = CustomizationReader.getInstance(this.activity);
        this.activity.localeOverride = inst.getLocales2();
        if (this.activity.localeOverride != null) {
            if (this.activity.languageButton != null) {
                // Posted through runOnUiThread so the view updates happen on the UI thread,
                // whichever thread runs this loader.
                this.activity.runOnUiThread(new LocaleUpdateRunnable(this));
            }
        } else {
            Log.d("OOBE_WelcomeActivity", "no locale list available");
        }
    }
}
