/*
 * Queries the POA state over and over and asks OtaVzwHandler to show progress when the state
 * changes. It keeps looping while new change signals arrive, then clears activateThread.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.ContentResolver;
import android.util.Log;

import com.htc.android.htcsetupwizard.utils.PoaHelper;
import com.htc.android.htcsetupwizard.utils.PoaState;

class PoaCheckRunnable
    implements Runnable
{
    final OtaVzwActivity activity;
    final ContentResolver resolver;

    PoaCheckRunnable(OtaVzwActivity activity, ContentResolver contentResolver) {
        this.activity = activity;
        this.resolver = contentResolver;
    }

    public void run() {
        do {
            // Cleared before the query, so a change flagged during the query sets the flag again
            // and forces one more pass.
            this.activity.otaFlag.set(false);
            PoaState poaState = PoaHelper.queryPoaState(this.resolver);
            if (poaState == null) {
                Log.w("OOBE_OtaVzwActivity", "POA is unsupported");
                OtaVzwActivity.poaSupported = false;
            }
            // A null state clears poaSupported first, so the short-circuit skips equalsState.
            // poaValues then becomes null.
            if ((!OtaVzwActivity.poaSupported) || (!poaState.equalsState(this.activity.poaValues))) {
                this.activity.poaValues = poaState;
                // Skipped when message 1 is already queued, so a burst of changes shows the dialog
                // once.
                if (!this.activity.otaHandler.hasMessages(1))
                    this.activity.otaHandler.sendEmptyMessage(1);
            }
            // Query again if another change arrived while this one was handled
            synchronized (this.activity.otaFlag) {
                if ((OtaVzwActivity.poaSupported) && (this.activity.otaFlag.get()))
                    continue;
                this.activity.activateThread = null;
                break;
            }
        }
        while (true);
    }


}
