/*
 * Runnable that clears the owning controller's transitioning flag when it runs, so the controller
 * is no longer marked as transitioning.
 */
package com.htc.android.htcsetupwizard.activity;

class FlagResetTask implements Runnable {
    final CaptionMediaController owner;

    FlagResetTask(final CaptionMediaController owner) {
        this.owner = owner;
    }

    public void run() {
        this.owner.transitioning = false;
    }
}
