/*
 * Grid view that, when not given an exact height, measures itself against a very large AT_MOST
 * limit instead of the parent's constraint.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.Context;
import android.util.AttributeSet;

import com.htc.lib1.cc.widget.HtcGridView;

class MyGridView extends HtcGridView
{

    public MyGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MyGridView(Context context)
    {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int heightSpec = heightMeasureSpec;
        // Without an exact height, measure tall enough to show every row
        if((MeasureSpec.EXACTLY & heightMeasureSpec) == 0)
            heightSpec = MeasureSpec.makeMeasureSpec(0x1fffffff, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightSpec);
    }
}
