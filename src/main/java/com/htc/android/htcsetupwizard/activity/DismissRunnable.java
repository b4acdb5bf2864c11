/*
 * Runnable that logs a timeout and finishes the processing dialog activity; it does nothing else,
 * so any cleanup must happen elsewhere.
 */
package com.htc.android.htcsetupwizard.activity;

import android.util.Log;

class DismissRunnable implements Runnable {
    final ProcessingDialogActivity activity;

    DismissRunnable(final ProcessingDialogActivity activity) {
        this.activity = activity;
    }

    public void run() {
        Log.i("OOBE_ProcessingDialogActivity", "timeout finish");
        this.activity.finish();
    }
}
