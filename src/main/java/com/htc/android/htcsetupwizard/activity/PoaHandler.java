/*
 * Main-thread handler that turns POA messages into UI work on the activity.
 */
package com.htc.android.htcsetupwizard.activity;

import android.os.Handler;
import android.os.Message;

class PoaHandler extends Handler {
    final PoaVzwActivity activity;

    PoaHandler(final PoaVzwActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(final Message message) {
        super.handleMessage(message);
        // Messages that arrive after the activity is destroyed are dropped, so no view is touched.
        if (!this.activity.isDestroyed()) {
            // 1 redraws the flow and 2 runs the number check; any other what is ignored.
            switch (message.what) {
            case 1:
                this.activity.updateFlow();
                break;
            case 2:
                this.activity.handleNumberCheck();
                break;
            }
        }
    }
}
