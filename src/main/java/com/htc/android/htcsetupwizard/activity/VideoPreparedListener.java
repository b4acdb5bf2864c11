/*
 * Once the video is prepared, records its pixel size on the activity and rescales the caption
 * font, but only when captions are enabled.
 */
package com.htc.android.htcsetupwizard.activity;

import android.media.MediaPlayer;
import android.util.Log;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

    final PlayVideoActivity activity;

    VideoPreparedListener(PlayVideoActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onPrepared(MediaPlayer player) {
        // A missing captioning manager counts as disabled, and the size fields then stay as they
        // were.
        if ((this.activity.captioningManager == null) || (!this.activity.captioningManager.isEnabled())) {
            Log.w("OOBE_PlayVideoActivity", "caption is disabled");
        } else {
            this.activity.videoWidth = player.getVideoWidth();
            this.activity.videoHeight = player.getVideoHeight();
            Log.i("OOBE_PlayVideoActivity", "width = " + this.activity.videoWidth
                + ", height = " + this.activity.videoHeight);
            this.activity.scaleCaptionFont();
        }
	}

}
