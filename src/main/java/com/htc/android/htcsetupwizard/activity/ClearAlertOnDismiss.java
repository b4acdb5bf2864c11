/*
 * Clears the activity's learnMoreDialog reference when that dialog is dismissed, so a later check
 * sees no dialog open.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.DialogInterface;

class ClearAlertOnDismiss implements DialogInterface.OnDismissListener {
    final ProtectionActivity activity;

    ClearAlertOnDismiss(final ProtectionActivity activity) {
        this.activity = activity;
    }

    public void onDismiss(final DialogInterface dialogInterface) {
        this.activity.learnMoreDialog = null;
    }
}
