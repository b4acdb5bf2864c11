/*
 * Back on the operator dialog does what its cancel button does: the dialog and operator list are
 * dropped and slot selection reopens with selectSlot(2). Back is consumed, and other keys return
 * false for default handling.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

class MvnoDialogKeyListener implements DialogInterface.OnKeyListener {
	final ConnectionTestActivity activity;

	MvnoDialogKeyListener(ConnectionTestActivity activity) {
		this.activity = activity;
	}

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Log.d("OOBE_ConnectionTestActivity", "mvno onKey: " + keyCode);
			this.activity.removeDialog(DialogId.SELECT_MVNO.getValue());
			this.activity.mvnoList = null;
			this.activity.selectSlot(2);
			return true;
		}
		return false;
	}
}
