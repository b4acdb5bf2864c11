/*
 * Adapter that passes each count given to a, unchanged, to the activity's onTapCount.
 */
package com.htc.android.htcsetupwizard.activity;

class WelcomeSetupListener implements com.android.setupwizardlib.a.b {
    final WelcomeActivity activity;

    WelcomeSetupListener(final WelcomeActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void a(int count) {
        this.activity.onTapCount(count);
    }
}
