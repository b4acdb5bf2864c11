/*
 * Tracks whether a scroll view still hides content below its visible bottom and tells a callback
 * that more scrolling is required or done. The listeners added by setScrollView lead back to
 * updateMoreScroll, which compares screen positions. Once done is reported, moreContent stays
 * false and later updates return early. With ScrollPolicy.ONCE, done is saved in shared
 * preferences under the context's class name, so that screen never asks again.
 */
package com.htc.android.htcsetupwizard;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.htc.android.htcsetupwizard.activity.HtcScrollView;

public class MoreScrollHelper {

	private static int scrollOffset = 0;

	private ScrollPolicy mode;
	private boolean moreContent;

	private Context context;

	HtcScrollView scrollView;
	private MoreScrollCallback callback;

	public MoreScrollHelper(Context context, MoreScrollCallback callback, ScrollPolicy mode) {
		this.context = context;
		this.callback = callback;
		this.mode = mode;
		// ALWAYS starts with scrolling required. ONCE does so only if no done flag is saved for
		// this context class. Any other policy starts false, so setScrollView attaches nothing.
		if(ScrollPolicy.ALWAYS == mode) {
			moreContent = true;
		}
		else if(ScrollPolicy.ONCE == mode) {
			SharedPreferences prefs = context.getSharedPreferences("MoreScrollDone", Context.MODE_PRIVATE);
			moreContent = !prefs.getBoolean(context.getClass().getSimpleName(), false);
		}
	}

	public void setScrollView(HtcScrollView scrollView) {
		if(moreContent) {
			this.scrollView = scrollView;
			this.scrollView.setOnScrollStoppedListener(new MoreScrollStopListener(this));
			this.scrollView.setOnTouchListener(new MoreScrollTouchListener(this));
		}
	}

	public void updateMoreScroll(boolean useOffset) {
		if(!isMoreContent() || scrollView == null) {
			return;
		}

		// Example: a last child at screen y 1500 that is 200 tall gives lastY 1700. A scroll view
		// at y 100 that is 1400 tall gives scrollY 1500. Since 1700 > 1500, more scrolling is
		// still required.
		ViewGroup vg = (ViewGroup) scrollView.getChildAt(0);
		View lastView = vg.getChildAt(vg.getChildCount() - 1);
		if(lastView == null) {
			Log.w("OOBE_ScrollViewMoreScrollHelper", "lastView = null");
			return;
		}

		int[] location = new int[2];
		lastView.getLocationOnScreen(location);
		int lastViewHeight = lastView.getHeight();
		int lastY = location[1] + lastViewHeight;

		scrollView.getLocationOnScreen(location);
		int scrollY = scrollView.getHeight() + location[1];
		Log.i("OOBE_ScrollViewMoreScrollHelper", "lastY/scrollY = " + lastY + "/" + scrollY);
		moreContent = lastY > (useOffset ? (scrollY + scrollOffset) : scrollY);

		updateCallback();
	}

	/**
	 * Requires a view attached by setScrollView. checkScrollStopped lets the settle listener
	 * re-evaluate once the smooth scroll ends.
	 */
	public void scrollToBottom() {
		int[] location = new int[2];
		scrollView.getLocationOnScreen(location);
		int scrollY = scrollView.getHeight() + location[1];
		scrollView.smoothScrollBy(0, scrollY);
		scrollView.checkScrollStopped();
	}

	private void updateCallback() {
		if(moreContent) {
			callback.onMoreScrollRequired();
		}
		else {
			callback.onMoreScrollDone();
			markMoreScrollDone();
		}
	}

	private void markMoreScrollDone() {
		if(ScrollPolicy.ONCE == mode) {
			String tag = context.getClass().getSimpleName();
			SharedPreferences prefs = context.getSharedPreferences("MoreScrollDone", Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = prefs.edit();
			ed.putBoolean(tag, true);
			ed.apply();
		}
	}

	public boolean isMoreContent() {
		return moreContent;
	}

}
