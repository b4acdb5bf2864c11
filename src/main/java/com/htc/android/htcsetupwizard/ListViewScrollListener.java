/*
 * Forwards the list's change to the idle scroll state to ListViewMoreScrollHelper, so the end
 * check runs only after each scroll settles; per-frame onScroll updates are ignored.
 */
package com.htc.android.htcsetupwizard;

import android.widget.AbsListView;

class ListViewScrollListener implements AbsListView.OnScrollListener {
    final ListViewMoreScrollHelper helper;

    ListViewScrollListener(ListViewMoreScrollHelper helper) {
        this.helper = helper;
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {

    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (SCROLL_STATE_IDLE == scrollState) {
            helper.checkScrollPosition();
        }
    }

}
