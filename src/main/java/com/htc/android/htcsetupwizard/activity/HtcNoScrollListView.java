package com.htc.android.htcsetupwizard.activity;

import android.content.Context;
import android.util.AttributeSet;

import com.htc.lib1.cc.widget.HtcListView;

public class HtcNoScrollListView extends HtcListView {
	// Do not scroll HtcListView
	public HtcNoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// reset the HtcListView height, show the full item on screen
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The mode uses the top two bits of a MeasureSpec. Integer.MAX_VALUE >> 2 is 536870911,
		// which fits in the remaining size bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
