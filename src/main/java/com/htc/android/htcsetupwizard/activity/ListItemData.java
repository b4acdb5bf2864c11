/*
 * Holds one dialog row: a title, a summary, and a test status that starts at NONE.
 */
package com.htc.android.htcsetupwizard.activity;

class ListItemData {
	public CharSequence title = null;

	public CharSequence summary = null;

	public ConnectionTestResult status = ConnectionTestResult.NONE;

	public ListItemData(CharSequence title, CharSequence summary) {
		this.title = title;
		this.summary = summary;
	}
}
