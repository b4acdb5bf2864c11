/*
 * On finger lift, while content is still hidden, asks the scroll view to watch for scrolling to
 * stop. That leads to the settle listener's re-check.
 */
package com.htc.android.htcsetupwizard;

import android.view.MotionEvent;
import android.view.View;

class MoreScrollTouchListener
    implements android.view.View.OnTouchListener
{
    final MoreScrollHelper helper;

    MoreScrollTouchListener(MoreScrollHelper helper)
    {
        this.helper = helper;
    }

    /**
     * Returning false leaves the touch unconsumed, so the view still scrolls.
     */
    public boolean onTouch(View view, MotionEvent event)
    {
        if(event.getAction() == MotionEvent.ACTION_UP && helper.isMoreContent())
            helper.scrollView.checkScrollStopped();
        return false;
    }
}
