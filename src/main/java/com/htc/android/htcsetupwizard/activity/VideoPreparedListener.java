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
        // Caption scaling runs only when a captioning manager exists and captions are enabled.
        if ((this.activity.captioningManager == null) || (!this.activity.captioningManager.isEnabled())) {
            Log.w("OOBE_PlayVideoActivity", "caption is disabled");
        } else {
            // The fields named duration and position receive the video width and height, as the
            // log line below shows.
            this.activity.duration = player.getVideoWidth();
            this.activity.position = player.getVideoHeight();
            Log.i("OOBE_PlayVideoActivity", "width = " + this.activity.duration
                + ", height = " + this.activity.position);
            this.activity.scaleCaptionFont();
        }
	}

}
