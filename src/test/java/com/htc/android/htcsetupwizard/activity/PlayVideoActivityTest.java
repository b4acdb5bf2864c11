/*
 * Runs the video player activity through Robolectric with the same path extra the activity reads,
 * then reads the VideoView shadow to see which path it was given and whether playback was started.
 * The tests call the completion and prepared listeners that the activity registered on the view
 * themselves, so finishing and caption scaling can be checked without media. Caption size lives in
 * secure settings, which the last test both writes and reads.
 */
package com.htc.android.htcsetupwizard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.widget.VideoView;
import com.htc.android.htcsetupwizard.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

/** The tour video player, started as Util.playVideo starts it. */
@RunWith(RobolectricTestRunner.class)
public class PlayVideoActivityTest {
    private static final String PATH = "/system/customize/resource/Basics_Final.mp4";

    /**
     * setup() runs create, start and resume, so the page is fully shown before any assertion; a
     * null path simply puts a null extra.
     */
    private static ActivityController<PlayVideoActivity> start(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class);
        intent.putExtra("play_video_path", path);
        return Robolectric.buildActivity(PlayVideoActivity.class, intent).setup();
    }

    @Test
    public void playsTheVideoAndClosesAtItsEnd() {
        PlayVideoActivity page = start(PATH).get();
        // Casting to VideoView lets shadowOf return the ShadowVideoView that recorded the
        // setVideoPath and start calls.
        ShadowVideoView video = shadowOf((VideoView) page.findViewById(R.id.surface_view));
        assertEquals(PATH, video.getVideoPath());
        // START means start() was already called during setup, before any listener fired.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertFalse(page.isFinishing());
        // The listener gets a null player, so the finish it triggers cannot depend on that
        // argument.
        video.getOnCompletionListener().onCompletion(null);
        assertTrue(page.isFinishing());
    }

    @Test
    public void withoutAVideoItClosesAtOnce() {
        // With no path the activity finishes inside setup itself, before any playback.
        assertTrue(start(null).get().isFinishing());
    }

    @Test
    public void captionsShrinkForAPortraitVideoUntilThePlayerPauses() {
        // Captioning must be on for the font scale to be changed at all.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ACCESSIBILITY_CAPTIONING_ENABLED, 1);
        ActivityController<PlayVideoActivity> controller = start(PATH);
        PlayVideoActivity page = controller.get();
        ShadowVideoView video = shadowOf((VideoView) page.findViewById(R.id.surface_view));
        // The overridden sizes make a portrait video of 720 by 1280.
        video.getOnPreparedListener().onPrepared(new MediaPlayer() {
            @Override
            public int getVideoWidth() {
                return 720;
            }

            @Override
            public int getVideoHeight() {
                return 1280;
            }
        });
        // 0.5625 is width over height: 720 / 1280 = 0.5625.
        assertEquals(0.5625f, fontScale(page), 0.0001f);
        // Pausing puts the scale back to 1.0.
        controller.pause();
        assertEquals(1.0f, fontScale(page), 0.0001f);
    }

    private static float fontScale(PlayVideoActivity page) {
        // The -1 default tells an unwritten setting apart from any scale the activity stores.
        return Settings.Secure.getFloat(page.getContentResolver(),
                Settings.Secure.ACCESSIBILITY_CAPTIONING_FONT_SCALE, -1f);
    }
}
