// Stand-in for the UI control library's list view: the framework's own ListView, whose item
// animations can be switched off.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.ListView;

public class HtcListView extends ListView {

    public HtcListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtcListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void enableAnimation(int kinds, boolean enable) {
        enableAnimation(this, kinds, enable);
    }

    /**
     * kinds is a mask: 1 is the items' fade-in as they are laid out, 4 the glow when scrolled past
     * an end.
     */
    static void enableAnimation(AbsListView view, int kinds, boolean enable) {
        if ((kinds & 1) != 0) {
            view.setLayoutAnimation(enable ? new LayoutAnimationController(
                    AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in)) : null);
        }
        if ((kinds & 4) != 0) {
            view.setOverScrollMode(enable ? OVER_SCROLL_IF_CONTENT_SCROLLS : OVER_SCROLL_NEVER);
        }
    }
}
