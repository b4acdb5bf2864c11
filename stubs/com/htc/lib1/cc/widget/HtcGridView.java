// Stand-in for the UI control library's grid view: the framework's own GridView, whose item
// animations can be switched off.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class HtcGridView extends GridView {

    public HtcGridView(Context context) {
        super(context);
    }

    public HtcGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtcGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** kinds as in HtcListView.enableAnimation. */
    public void enableAnimation(int kinds, boolean enable) {
        HtcListView.enableAnimation(this, kinds, enable);
    }
}
