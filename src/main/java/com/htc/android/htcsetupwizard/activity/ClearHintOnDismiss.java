/*
 * Clears the activity's skipDialog reference when that dialog is dismissed, so a later check sees
 * no dialog open.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.DialogInterface;

class ClearHintOnDismiss implements DialogInterface.OnDismissListener {
    final ProtectionActivity activity;

    ClearHintOnDismiss(final ProtectionActivity activity) {
        this.activity = activity;
    }

    public void onDismiss(final DialogInterface dialogInterface) {
        this.activity.skipDialog = null;
    }
}
