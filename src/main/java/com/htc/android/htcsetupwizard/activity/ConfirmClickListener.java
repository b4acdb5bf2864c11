/*
 * Dialog button handler that ends the setup wizard through finishWizard; the which argument is
 * ignored, so any button it is attached to does the same.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final ProtectionActivity activity;

    ConfirmClickListener(final ProtectionActivity activity) {
        this.activity = activity;
    }

    public void onClick(final DialogInterface dialogInterface, final int which) {
        this.activity.finishWizard();
    }
}
