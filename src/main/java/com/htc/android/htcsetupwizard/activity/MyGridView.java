package com.htc.android.htcsetupwizard.activity;

import android.content.Context;
import android.util.AttributeSet;

import com.htc.lib1.cc.widget.HtcGridView;

class MyGridView extends HtcGridView
{

    public MyGridView(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
    }

    public MyGridView(Context context)
    {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attributeset, int i)
    {
        super(context, attributeset, i);
    }

    public void onMeasure(int i, int j)
    {
        int k = j;
        // Without an exact height, measure tall enough to show every row
        if((0x40000000 & j) == 0)
            k = android.view.View.MeasureSpec.makeMeasureSpec(0x1fffffff, 0x80000000);
        super.onMeasure(i, k);
    }
}
