/*
 * Clears the activity's googleSkipDialog reference when that dialog is dismissed, so a later check
 * sees no dialog open.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.DialogInterface;

class ClearPromptOnDismiss implements DialogInterface.OnDismissListener {
    final ProtectionActivity activity;

    ClearPromptOnDismiss(final ProtectionActivity activity) {
        this.activity = activity;
    }

    public void onDismiss(final DialogInterface dialogInterface) {
        this.activity.googleSkipDialog = null;
    }
}
