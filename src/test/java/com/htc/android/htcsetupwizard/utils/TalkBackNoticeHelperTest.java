/*
 * Drives TalkBackNoticeHelper on Robolectric's main looper, moving virtual time forward to check
 * when its English and Spanish TextToSpeech engines speak. Both engines are reported as
 * initialised before the notice is scheduled. Nothing may be spoken through 14 seconds, the
 * English notice must be spoken by 16 seconds, and the Spanish engine must have spoken within the
 * next 60. After stopSpeaking, no new utterances may appear during 120 further seconds, and
 * shutdown must shut the English engine down.
 */
package com.htc.android.htcsetupwizard.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import com.htc.android.htcsetupwizard.R;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The spoken TalkBack notice of the welcome page on the carriers that have it. */
@RunWith(RobolectricTestRunner.class)
public class TalkBackNoticeHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Moves the main looper's clock forward and runs every message that falls due in that span, so
     * the helper's delayed speech runs without real waiting.
     */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void theNoticeIsSpokenAfterQuietSecondsAndStopsWhenStopped() {
        TalkBackNoticeHelper helper = new TalkBackNoticeHelper(context);
        ShadowTextToSpeech english = shadowOf(helper.englishTts);
        ShadowTextToSpeech spanish = shadowOf(helper.spanishTts);
        english.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        spanish.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        helper.scheduleNotice();
        idleFor(14);
        assertTrue(english.getSpokenTextList().isEmpty());
        idleFor(2);
        assertEquals(context.getString(R.string.sprint_talkback_voice_notification), english.getLastSpokenText());
        idleFor(60);
        assertTrue(spanish.getSpokenTextList().size() > 0);

        helper.stopSpeaking();
        // This count, taken right after stopSpeaking, is the baseline that must not grow while 120
        // more seconds pass.
        int spoken = english.getSpokenTextList().size() + spanish.getSpokenTextList().size();
        idleFor(120);
        assertEquals(spoken, english.getSpokenTextList().size() + spanish.getSpokenTextList().size());
        helper.shutdown();
        assertTrue(english.isShutdown());
    }
}
