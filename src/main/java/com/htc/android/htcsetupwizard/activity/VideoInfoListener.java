/*
 * Logs each media info event as a warning with its what and extra codes, and returns false to
 * report the event as not handled.
 */
package com.htc.android.htcsetupwizard.activity;

import android.media.MediaPlayer;
import android.util.Log;

class VideoInfoListener implements MediaPlayer.OnInfoListener {

    final PlayVideoActivity activity;

    VideoInfoListener(PlayVideoActivity activity) {
        this.activity = activity;
    }

	@Override
	public boolean onInfo(MediaPlayer player, int what, int extra)
    {
        Log.w("OOBE_PlayVideoActivity", "onInfo: what = " + what + ", extra = " + extra);
        return false;
	}
}
