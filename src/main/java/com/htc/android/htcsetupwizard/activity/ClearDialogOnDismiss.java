/*
 * Clears the activity's htcSkipDialog reference when that dialog is dismissed, so a later check
 * sees no dialog open.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.DialogInterface;

class ClearDialogOnDismiss implements DialogInterface.OnDismissListener {
    final ProtectionActivity activity;

    ClearDialogOnDismiss(final ProtectionActivity activity) {
        this.activity = activity;
    }

    public void onDismiss(final DialogInterface dialogInterface) {
        this.activity.htcSkipDialog = null;
    }
}
