/*
 * On each checkScrollStopped call, records the current scroll offset and reschedules a
 * ScrollSettleRunnable for scrollStopDelay ms later. A new call cancels the pending one, so only
 * the last call in a burst runs.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class HtcScrollView extends ScrollView {
    private Runnable scrollStopRunnable;
    /**
     * In milliseconds, shared by every instance.
     */
    static int scrollStopDelay = 100; 
    int lastScrollY;
    OnScrollSettledListener scrollStoppedListener;

    public HtcScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollStopRunnable = new ScrollSettleRunnable(this);
    }

    public void checkScrollStopped() {
        HtcScrollView.this.removeCallbacks(scrollStopRunnable);
        lastScrollY = getScrollY();
        HtcScrollView.this.postDelayed(scrollStopRunnable, scrollStopDelay);
    }


    public void setOnScrollStoppedListener(OnScrollSettledListener listener) {
        scrollStoppedListener = listener;
    }

}
