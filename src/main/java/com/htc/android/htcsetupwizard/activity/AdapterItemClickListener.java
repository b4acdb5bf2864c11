/*
 * Turns a tap on a list row into the selected index of a radio-list adapter, passing the tapped
 * position as the new selection.
 */
package com.htc.android.htcsetupwizard.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

class AdapterItemClickListener implements AdapterView.OnItemClickListener {

    final CloudNetworkVzwActivity activity;
    final BaseAdapter adapter;

    AdapterItemClickListener(CloudNetworkVzwActivity activity, BaseAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Only RadioListAdapter keeps a selected index; for any other adapter the click changes
        // nothing.
        if (adapter instanceof RadioListAdapter) {
            ((RadioListAdapter) adapter).setSelectedIndex(position);
        }
    }
}
