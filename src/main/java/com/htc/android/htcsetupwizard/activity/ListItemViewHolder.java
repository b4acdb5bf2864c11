/*
 * Caches a row's views. A row fills title plus either radio or button and leaves the other null,
 * which the adapter checks before use.
 */
package com.htc.android.htcsetupwizard.activity;

import com.htc.lib1.cc.widget.HtcImageButton;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcRadioButton;

class ListItemViewHolder {
	final ListItemAdapter adapter;

	HtcImageButton button;

	HtcListItem2LineText title;

	HtcRadioButton radio;

	ListItemViewHolder(ListItemAdapter listItemAdapter) {
		this.adapter = listItemAdapter;
		this.title = null;
		this.radio = null;
		this.button = null;
	}
}
