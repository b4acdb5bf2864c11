/*
 * When the cloud animation ends, logs its final value, places cloudContainer back at screenWidth
 * and starts cloudLoopMover.
 */
package com.htc.android.htcsetupwizard.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.util.Log;

class CloudMoveAnimationListener extends AnimatorListenerAdapter {
    final WelcomeActivity activity;

    CloudMoveAnimationListener(final WelcomeActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The casts require the animator to be a ValueAnimator with a Float value; any other
        // animator type throws ClassCastException here.
        Log.d("OOBE_WelcomeActivity", "cloudContainerMove:" + (Float) ((ValueAnimator) animation).getAnimatedValue());
        this.activity.cloudContainer.setX(this.activity.screenWidth);
        this.activity.cloudLoopMover.start();
    }
}
