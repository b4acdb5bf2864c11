package com.htc.android.htcsetupwizard.activity;

import android.graphics.Rect;
import android.view.TouchDelegate;

class CaptionTouchDelegateRunnable implements Runnable {

    final PlayVideoActivity activity;

    CaptionTouchDelegateRunnable(PlayVideoActivity activity) {
        this.activity = activity;
    }

	@Override
	public void run()
    {
        // Reads videoHolder's hit rect at run time. Touches within it are then forwarded to
        // videoView.
        Rect bounds = new Rect();
        this.activity.videoHolder.getHitRect(bounds);
        this.activity.videoHolder.setTouchDelegate(new TouchDelegate(bounds, this.activity.videoView));
    }
}
