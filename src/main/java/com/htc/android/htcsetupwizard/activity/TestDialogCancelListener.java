/*
 * Cancelling the connection test dialog stops the network test first, then removes the dialog.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.DialogInterface;

class TestDialogCancelListener implements DialogInterface.OnClickListener {
	final ConnectionTestActivity activity;

	TestDialogCancelListener(ConnectionTestActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		this.activity.stopNetworkTest();
		this.activity.removeDialog(DialogId.TEST_CONNECTION.getValue());
	}
}
