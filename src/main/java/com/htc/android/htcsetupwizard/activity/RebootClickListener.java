/*
 * Button listener for SIMRebootDialogActivity's dialog: onClick restarts the device through
 * Util.rebootDevice with that activity as context, and never checks which button was pressed.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.DialogInterface;

import com.htc.android.htcsetupwizard.Util;

class RebootClickListener implements DialogInterface.OnClickListener {
    final SIMRebootDialogActivity activity;

    RebootClickListener(SIMRebootDialogActivity activity) {
        this.activity = activity;
    }

    /**
     * The restart button reboots the device through Util.
     */
    public void onClick(DialogInterface dialog, int which) {
        Util.rebootDevice(this.activity);
    }
}
