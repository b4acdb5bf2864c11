package com.htc.android.htcsetupwizard.activity;

import android.view.View;

/**
 * Refreshes the subtitle touch area each time the video holder is laid out again.
 */
class LayoutListener implements View.OnLayoutChangeListener {
    final PlayVideoActivity activity;

    LayoutListener(final PlayVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        this.activity.refreshSubtitleLayout();
    }
}
