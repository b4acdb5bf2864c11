/*
 * Clears CaptionMediaController's transitioning flag, which lets the next show or hide call
 * through once its 150 ms delay has passed.
 */
package com.htc.android.htcsetupwizard.activity;

class TransitionResetRunnable implements Runnable {

    final CaptionMediaController controller;

    TransitionResetRunnable(CaptionMediaController controller) {
        this.controller = controller;
    }

	@Override
	public void run() {
        controller.transitioning = false;
	}
}
