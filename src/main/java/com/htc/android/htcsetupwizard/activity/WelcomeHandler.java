/*
 * Handles message 100 by starting a WelcomeCycleRunnable over the activity's background colours;
 * other message codes are ignored.
 */
package com.htc.android.htcsetupwizard.activity;

import android.os.Handler;
import android.os.Message;

class WelcomeHandler extends Handler {

    final WelcomeActivity activity;

    WelcomeHandler(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 100:
                /* Cycle through the background colours, one step every 4000 / count milliseconds. */
                int z = activity.welcomeBgColors.length;
                // The first step waits 4000 / z ms, for example 800 ms for 5 colours, so z must
                // not be zero.
                activity.backgroundImage.postDelayed(
                        new WelcomeCycleRunnable(this, z), 4000 / z);
                break;
        }
    }
}
