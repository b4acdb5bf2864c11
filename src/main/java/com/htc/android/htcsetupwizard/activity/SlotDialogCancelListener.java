/*
 * Cancelling slot selection only removes the dialog; unlike the operator cancel, nothing is reset
 * or reopened.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.DialogInterface;

class SlotDialogCancelListener implements DialogInterface.OnClickListener {
	final ConnectionTestActivity activity;

	SlotDialogCancelListener(ConnectionTestActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		this.activity.removeDialog(DialogId.SELECT_SLOT.getValue());
	}
}
