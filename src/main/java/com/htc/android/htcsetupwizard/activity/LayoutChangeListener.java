package com.htc.android.htcsetupwizard.activity;

import android.view.View;

/**
 * Gives the emergency button the laid-out width of the language button, so both stay equally wide.
 */
class LayoutChangeListener implements View.OnLayoutChangeListener {
    final WelcomeActivity activity;

    LayoutChangeListener(final WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        this.activity.syncEmergencyWidth(right - left);
    }
}
