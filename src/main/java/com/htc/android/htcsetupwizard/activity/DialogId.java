/*
 * Maps each dialog to the fixed int ID that is passed to removeDialog.
 */
package com.htc.android.htcsetupwizard.activity;

enum DialogId {
	SELECT_SLOT(1), SELECT_MVNO(2), TEST_CONNECTION(3);

	private final int value;

	private DialogId(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}
}
