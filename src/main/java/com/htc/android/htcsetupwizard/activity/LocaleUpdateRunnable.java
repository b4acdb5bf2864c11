/*
 * UI-thread step of the locale load. It refreshes the language button text and the caps label on
 * the activity reached through its LocaleLoadRunnable.
 */
package com.htc.android.htcsetupwizard.activity;

import android.util.Log;

class LocaleUpdateRunnable implements Runnable {
    final LocaleLoadRunnable loader;

    LocaleUpdateRunnable(final LocaleLoadRunnable loader) {
        super();
        this.loader = loader;
    }

    @Override
    public void run() {
        Log.i("OOBE_WelcomeActivity", "update Lang. btn text");
        this.loader.activity.updateLanguageText();
        this.loader.activity.updateCapsLabel();
    }
}
