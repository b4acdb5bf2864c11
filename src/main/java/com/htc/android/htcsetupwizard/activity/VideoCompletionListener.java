/*
 * Closes the video screen as soon as playback reaches the end, with no result set here.
 */
package com.htc.android.htcsetupwizard.activity;

import android.media.MediaPlayer;

class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

    final PlayVideoActivity activity;

    VideoCompletionListener(PlayVideoActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onCompletion(MediaPlayer player) {
        this.activity.finish();
	}
}
