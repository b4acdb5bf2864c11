/*
 * Confirming a slot records the selected row as the chosen slot, sets that slot as the preferred
 * SIM and closes the dialog. It then moves on to network-mode or operator selection.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.DialogInterface;
import android.util.Log;

import com.htc.android.htcsetupwizard.Util;

class SlotSelectClickListener implements DialogInterface.OnClickListener {
	final ConnectionTestActivity activity;
	final ListItemAdapter adapter;

	SlotSelectClickListener(ConnectionTestActivity activity,
			ListItemAdapter adapter) {
		this.activity = activity;
		this.adapter = adapter;
	}

	public void onClick(DialogInterface dialog, int which) {
		this.activity.selectedSlot = this.adapter.getSelectedPosition();
		Log.d("OOBE_ConnectionTestActivity", "position: "
				+ this.activity.selectedSlot);

		// Any row other than 0 maps to slot 1, so a position of 2 or -1 still gives 1.
		// selectedSlot keeps the raw position.
		int slot = this.activity.selectedSlot == 0 ? 0 : 1;
		Util.setPreferredSim(this.activity, slot);

		this.activity.removeDialog(DialogId.SELECT_SLOT.getValue());

		// Operator selection waits for the network-mode selector's result (onActivityResult)
		// when the slot supports 3G/4G and the selector opens.
		if ((this.activity.simSupport != null)
				&& (this.activity.simSupport.isSim3g4gSupported(slot))
				&& (this.activity.simSupport.openNetworkModeSelector(slot))) {
			return;
		}
		this.activity.selectOperator(slot);
	}
}
