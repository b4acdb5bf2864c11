/*
 * Handler bound to the given looper that runs queryCloudState on that looper's thread for message
 * 200, the same code SettingsChangeObserver posts to queryHandler; other codes are ignored.
 */
package com.htc.android.htcsetupwizard.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class SummaryMessageHandler extends Handler {
    final SummaryVzwActivity activity;

    SummaryMessageHandler(final SummaryVzwActivity m, final Looper looper) {
        super(looper);
        this.activity = m;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 200: {
                this.activity.queryCloudState();
                break;
            }
            default: {
                break;
            }
        }
    }
}
