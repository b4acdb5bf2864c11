/*
 * Starts the airplaneFrames animation and schedules message 100 on uiHandler 3000 ms later.
 */
package com.htc.android.htcsetupwizard.activity;

class WelcomeStartRunnable implements Runnable {
    final WelcomeActivity activity;

    WelcomeStartRunnable(final WelcomeActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.airplaneFrames.start();
        this.activity.uiHandler.sendEmptyMessageDelayed(100, 3000);
    }
}
