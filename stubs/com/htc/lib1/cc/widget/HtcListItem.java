// Stand-in for the UI control library's list item: a row (the framework's own LinearLayout) of its
// components, the last of which can be pushed to the row's end.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class HtcListItem extends LinearLayout {
    private boolean lastComponentAlign;

    public HtcListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLastComponentAlign(boolean align) {
        lastComponentAlign = align;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int count = getChildCount();
        if (lastComponentAlign && count > 1) {
            View last = getChildAt(count - 1);
            int end = getWidth() - getPaddingRight() - ((LayoutParams) last.getLayoutParams()).rightMargin;
            last.offsetLeftAndRight(end - last.getRight());
        }
    }
}
