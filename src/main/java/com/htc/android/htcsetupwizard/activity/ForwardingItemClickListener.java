/*
 * Routes list item clicks first to the adapter, when the adapter is itself an item click listener,
 * and then to the activity's own listener.
 */
package com.htc.android.htcsetupwizard.activity;

import android.view.View;
import android.widget.AdapterView;

class ForwardingItemClickListener implements AdapterView.OnItemClickListener {

    final RadioListActivity activity;

    ForwardingItemClickListener(RadioListActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        // A click on mDefaultIndex is dropped, and so is any click when the adapter is not a
        // listener. In both cases the activity's extra listener is not called either.
        if (((this.activity.mAdapter instanceof AdapterView.OnItemClickListener)) &&
                (position != this.activity.mDefaultIndex)) {
            ((AdapterView.OnItemClickListener)this.activity.mAdapter).onItemClick(parent, view, position, id);
            if (this.activity.mOnItemClickListener != null)
                this.activity.mOnItemClickListener.onItemClick(parent, view, position, id);
        }
    }
}
