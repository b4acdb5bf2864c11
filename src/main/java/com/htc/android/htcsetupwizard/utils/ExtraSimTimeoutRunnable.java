/*
 * Runs 60 seconds after waitForExtraSimState unless it was removed first, and ends the wait
 * through the same release path as a broadcast.
 */
package com.htc.android.htcsetupwizard.utils;

import android.util.Log;

class ExtraSimTimeoutRunnable implements Runnable {
    final ExtraSimStateHelper owner;

    ExtraSimTimeoutRunnable(ExtraSimStateHelper owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Log.w("OOBE_ExtraSimStateHelper", "timeout");
        owner.release();
    }
}
