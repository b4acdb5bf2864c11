/*
 * Animation listener that chains the welcome animations: when the animation it is attached to
 * ends, it starts the activity's airplaneSecondRotator.
 */
package com.htc.android.htcsetupwizard.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class WelcomeFirstAnimationListener extends AnimatorListenerAdapter {
    final WelcomeActivity activity;

    WelcomeFirstAnimationListener(final WelcomeActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        this.activity.airplaneSecondRotator.start();
    }
}
