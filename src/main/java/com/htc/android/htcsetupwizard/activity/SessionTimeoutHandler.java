/*
 * Handler for the restore picker's session timeout.
 */
package com.htc.android.htcsetupwizard.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class SessionTimeoutHandler extends Handler {
    final RestorePickerActivity activity;

    SessionTimeoutHandler(final RestorePickerActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(final Message message) {
        switch (message.what) {
        // Message 100 ends the restore session before cancelling the activity; other message codes
        // are ignored.
        case 100:
            Log.w("OOBE_RestorePickerActivity", "session timeout!");
            this.activity.endRestoreSession();
            this.activity.finishCancel();
            break;
        }
    }
}
