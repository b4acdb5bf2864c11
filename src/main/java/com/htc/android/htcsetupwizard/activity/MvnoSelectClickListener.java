/*
 * Confirming an operator stores the selected row's title as the operator for the current slot and
 * passes it to the operator list. It then closes the dialog and starts the connection test.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.DialogInterface;

class MvnoSelectClickListener implements DialogInterface.OnClickListener {
	final ConnectionTestActivity activity;
	final ListItemAdapter adapter;

	MvnoSelectClickListener(ConnectionTestActivity activity,
			ListItemAdapter adapter) {
		this.activity = activity;
		this.adapter = adapter;
	}

	public void onClick(DialogInterface dialog, int which) {
		// A row must be selected here, since getItemData indexes the list directly. With no
		// operator list, nothing is stored but the test still runs.
		if (this.activity.mvnoList != null) {
			this.activity.selectedOperators[this.activity.selectedSlot] = (String) this.adapter
					.getItemData(this.adapter.getSelectedPosition()).title;
			this.activity.mvnoList
					.setMvnoOperator(this.activity.selectedOperators[this.activity.selectedSlot]);
		}
		this.activity.mvnoList = null;
		this.activity.removeDialog(DialogId.SELECT_MVNO.getValue());
		this.activity.runConnectionTest();
	}
}
