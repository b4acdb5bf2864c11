// Stand-in for the UI control library's overlap layout: the framework's own FrameLayout, padded at
// the bottom by the system bars' inset unless told not to be.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.FrameLayout;

public class HtcOverlapLayout extends FrameLayout {
    private boolean insetBottom = true;
    private final int paddingBottom;

    public HtcOverlapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paddingBottom = getPaddingBottom();
    }

    public void setInsetBottomSystemWindow(boolean inset) {
        insetBottom = inset;
        requestApplyInsets();
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        int inset = insetBottom ? insets.getInsets(WindowInsets.Type.systemBars()).bottom : 0;
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), paddingBottom + inset);
        return insets;
    }
}
