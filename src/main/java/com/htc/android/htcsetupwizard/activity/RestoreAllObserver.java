/*
 * Observes the restore session opened for the restore itself. When sets arrive, it starts
 * restoring the picker's selectedToken; when the restore ends, it closes the session and finishes
 * the picker.
 */
package com.htc.android.htcsetupwizard.activity;

import android.app.backup.RestoreObserver;
import android.app.backup.RestoreSet;
import android.util.Log;

class RestoreAllObserver extends RestoreObserver {
    final RestorePickerActivity activity;

    RestoreAllObserver(final RestorePickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void restoreSetsAvailable(final RestoreSet[] result) {
        // The new session is ready: restore the set chosen in the picker.
        this.activity.startRestore(this.activity.selectedToken);
    }

    @Override
    public void restoreFinished(final int error) {
        // The error code is only logged, so the page finishes through finishOk whether the restore
        // worked or not.
        Log.w("OOBE_RestorePickerActivity", "restore finished: " + error);
        this.activity.endRestoreSession();
        this.activity.finishOk();
    }
}
