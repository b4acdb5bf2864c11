/*
 * Finishes the login activity when it receives message 302. Messages with any other what value are
 * ignored.
 */
package com.htc.android.htcsetupwizard.activity;

import android.os.Handler;
import android.os.Message;

class GoogleLoginHandler extends Handler {

    final GoogleLoginActivity activity;

    GoogleLoginHandler(GoogleLoginActivity activity)  
    {
        this.activity = activity;
    }

    public void handleMessage(Message message) {
        switch (message.what)
        {
        default:
            return;

        case 302:
            this.activity.finish();
        }
    }
}
