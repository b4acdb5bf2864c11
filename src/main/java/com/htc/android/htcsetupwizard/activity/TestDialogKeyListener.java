/*
 * Back on the test dialog stops the network test and removes the dialog, as its cancel button
 * does. Back is consumed, and other keys fall through with false.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

class TestDialogKeyListener implements DialogInterface.OnKeyListener {
	final ConnectionTestActivity activity;

	TestDialogKeyListener(ConnectionTestActivity activity) {
		this.activity = activity;
	}

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.activity.stopNetworkTest();
			this.activity.removeDialog(DialogId.TEST_CONNECTION.getValue());
			return true;
		}
		return false;
	}
}
