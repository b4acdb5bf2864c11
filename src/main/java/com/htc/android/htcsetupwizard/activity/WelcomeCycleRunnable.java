/*
 * Steps the welcome background through its colour list, tinting the image with one colour per run
 * and reposting itself every 4000 / itemCount ms; with 4 colours that is every 1000 ms. After the
 * last colour it resets the index and asks the handler to restart the cycle 3000 ms later.
 */
package com.htc.android.htcsetupwizard.activity;

class WelcomeCycleRunnable implements Runnable {

    final WelcomeHandler handler;
    final int itemCount;

    WelcomeCycleRunnable(WelcomeHandler handler, int itemCount) {
        this.handler = handler;
        this.itemCount = itemCount;
    }

    @Override
    public void run() {
        if (handler.activity.retryCount < itemCount) {
            handler.activity.resumeCount = handler.activity.welcomeBgColors[handler.activity.retryCount];
            handler.activity.tintImage(
                    handler.activity.backgroundImage,
                    handler.activity.resumeCount);
            handler.activity.retryCount++;

            // A pause ends the chain with the index left where it was, so no restart message is
            // sent.
            if (!handler.activity.animationsPaused) {
                handler.activity.backgroundImage.postDelayed(this, 4000 / itemCount);
            }
        } else {
            handler.activity.retryCount = 0;
            handler.activity.uiHandler.sendEmptyMessageDelayed(100, 3000L);
        }
    }
}
