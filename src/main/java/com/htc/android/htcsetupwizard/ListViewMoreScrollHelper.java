/*
 * Decides whether a list still has to be scrolled to its end, and reports the result through
 * MoreScrollCallback. The constructor sets the need from ScrollPolicy, reading a per-screen flag
 * from SharedPreferences for ONCE. attachTo hooks a ListViewScrollListener, which calls
 * checkScrollPosition whenever scrolling stops. Once the last item's bottom is on screen the need
 * clears, onMoreScrollDone fires and, for ONCE, the flag is saved so later constructions skip the
 * check.
 */
package com.htc.android.htcsetupwizard;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

public class ListViewMoreScrollHelper {
    private static final String LOG_TAG = "OOBE_ListViewMoreScrollHelper";
    private static final String PREF_NAME_MORE_SCROLL_DONE = "MoreScrollDone";

    private Context context;
    private MoreScrollCallback callback;
    private ListView listView;
    private ScrollPolicy mode;
    private boolean needsMoreScroll = false;

    public ListViewMoreScrollHelper(Context con, MoreScrollCallback callback, ScrollPolicy mode) {
        this.context = con;
        this.callback = callback;
        this.mode = mode;

        if (ScrollPolicy.ALWAYS == this.mode) {
            needsMoreScroll = true;
        } else if (ScrollPolicy.ONCE == this.mode) {
            // The key is the context's simple class name, so all screens of one class share a
            // single flag.
            String classname = this.context.getClass().getSimpleName();
            Log.d(LOG_TAG, "key: " + classname);
            SharedPreferences sp = this.context.getSharedPreferences(PREF_NAME_MORE_SCROLL_DONE, 0);
            boolean done = sp.getBoolean(classname, false);
            Log.w(LOG_TAG, "done: " + done);
            if (!done) {
                needsMoreScroll = true;
            }
        }
    }

    /**
     * Stores the list only when more scrolling is needed, so listView stays null otherwise;
     * scrollBy assumes it was stored.
     */
    public void attachTo(ListView view) {
        if (needsMoreScroll) {
            listView = view;
            listView.setOnScrollListener(new ListViewScrollListener(this));
        }
    }

    /**
     * Does nothing once the need has cleared. If the last adapter item is not visible yet, the
     * need stays set and onMoreScrollRequired fires; a missing last child returns without any
     * callback.
     */
    public void checkScrollPosition() {
        if (isNeeded()) {

            final int lastVisiblePosition = listView.getLastVisiblePosition();
            final int itemCount = listView.getCount();

            Log.i(LOG_TAG, "lastVisiblePosition/count = " + lastVisiblePosition + "/" + itemCount);
            if (lastVisiblePosition == itemCount - 1) {
                View lastView = listView.getChildAt(listView.getChildCount() - 1);
                if (lastView == null) {
                    Log.w(LOG_TAG, "lastView = null");
                    return;
                }
                // get last item bottom Y and then check if it's possible to scroll down more
                final int[] locA = new int[2];
                lastView.getLocationOnScreen(locA);
                int itemLastY = locA[1] + lastView.getHeight();

                // get listView bottom Y and compare it with the last item position
                listView.getLocationOnScreen(locA);
                final int listViewHeight = listView.getHeight();
                final int listViewLastY = locA[1] + listViewHeight;

                Log.i(LOG_TAG, "lastY/listY = " + itemLastY + "/" + listViewLastY);
                // more scroll is needed while the last item extends below the list view
                needsMoreScroll = (((itemLastY - listViewLastY) > 0) ? true : false);

                // Example: an item bottom of 1750 against a list bottom of 1800 gives -50, so the
                // need clears and the list settles on the last item. 1900 against 1800 gives 100
                // and keeps the need. Equal values clear it without scrolling.
                if(itemLastY - listViewLastY < 0) {
                	listView.smoothScrollToPosition(lastVisiblePosition);
                }
            }
            notifyCallback();
        }
    }
    
    /**
     * Scrolls the list view by the distance from the given Y position to its bottom.
     * 
     * @param scrollLimit	Y position subtracted from the list view's bottom Y.
     */
    public void scrollBy(int scrollLimit){
    	// Example: a list top of 200 and height of 1600 give a bottom of 1800, so a limit of 1200
    	// scrolls by 600 px over 500 ms.
    	final int[] locA = new int[2];
        listView.getLocationOnScreen(locA);
    	int listViewLastY = locA[1] + listView.getHeight();
    	listView.smoothScrollBy(listViewLastY - scrollLimit, 500);
    }

    private void notifyCallback() {
        if (needsMoreScroll) {
            callback.onMoreScrollRequired();
        } else {
            callback.onMoreScrollDone();
            markDone();
        }
    }

    /**
     * Writes only for ONCE, so ALWAYS screens check again each time a helper is built.
     */
    private void markDone() {
        if (ScrollPolicy.ONCE == mode) {
            String classname = context.getClass().getSimpleName();
            SharedPreferences.Editor sp = context.getSharedPreferences(
                    PREF_NAME_MORE_SCROLL_DONE, 0).edit();
            sp.putBoolean(classname, true);
            sp.apply();
        }
    }

    public boolean isNeeded() {
        return needsMoreScroll;
    }
}
