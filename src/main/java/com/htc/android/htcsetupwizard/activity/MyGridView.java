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
        if((0x40000000 & heightMeasureSpec) == 0)
            heightSpec = android.view.View.MeasureSpec.makeMeasureSpec(0x1fffffff, 0x80000000);
        super.onMeasure(widthMeasureSpec, heightSpec);
    }
}
