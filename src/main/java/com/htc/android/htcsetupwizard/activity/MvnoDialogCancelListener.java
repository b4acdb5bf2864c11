/*
 * Cancelling the operator choice drops the dialog and the operator list, then reopens slot
 * selection with selectSlot(2).
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.DialogInterface;

class MvnoDialogCancelListener implements DialogInterface.OnClickListener {
	final ConnectionTestActivity activity;

	MvnoDialogCancelListener(ConnectionTestActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		this.activity.removeDialog(DialogId.SELECT_MVNO.getValue());
		this.activity.mvnoList = null;
		this.activity.selectSlot(2);
	}
}
