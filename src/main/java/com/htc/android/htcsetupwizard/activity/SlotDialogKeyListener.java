/*
 * Back on the slot dialog removes it, the same as the cancel button, and the key is consumed.
 * Every other key returns false so the dialog handles it normally.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

class SlotDialogKeyListener implements DialogInterface.OnKeyListener {
	final ConnectionTestActivity activity;

	SlotDialogKeyListener(ConnectionTestActivity activity) {
		this.activity = activity;
	}

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Log.d("OOBE_ConnectionTestActivity", "slot onKey: " + keyCode);
			this.activity.removeDialog(DialogId.SELECT_SLOT.getValue());
			return true;
		}
		return false;
	}
}
