/*
 * Speaks the sprint_talkback_voice_notification string in English and Spanish after a delay. The
 * constructor starts two TextToSpeech engines whose init listeners fill englishNotice and
 * spanishNotice, and both engines report progress to one shared utterance listener. scheduleNotice
 * posts message 201 to TalkBackHandler 15 seconds later. notificationScheduled acts as a gate
 * where true means nothing is pending, so scheduleNotice and stopSpeaking each act only on their
 * own transition. shutdown stops speech and releases both engines.
 */
package com.htc.android.htcsetupwizard.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.htc.android.htcsetupwizard.R;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class TalkBackNoticeHelper {

    private Context context;

    /**
     * Starts true, so only the first scheduleNotice posts a message until stopSpeaking resets the
     * gate.
     */
    AtomicBoolean notificationScheduled = new AtomicBoolean(true);
    boolean ready = true;
    Handler handler = new TalkBackHandler(this);

    TextToSpeech englishTts;
    TextToSpeech spanishTts;
    String englishNotice;
    String spanishNotice;


    public TalkBackNoticeHelper(Context context) {
        this.context = context;
        englishTts = new TextToSpeech(this.context, new EnglishInitListener(this));
        englishTts.setOnUtteranceProgressListener(utteranceListener);
        spanishTts = new TextToSpeech(this.context, new SpanishInitListener(this));
        spanishTts.setOnUtteranceProgressListener(utteranceListener);
    }

    /**
     * Copies the current configuration with the target locale, so the string resolves in that
     * language without changing the context's own configuration.
     */
    final String localizeNotice(Locale target) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.locale = target;
        Context localized = context.createConfigurationContext(config);
        return localized.getString(R.string.sprint_talkback_voice_notification);
    }

    public void scheduleNotice() {
        if (notificationScheduled.compareAndSet(true, false)) {
            handler.sendEmptyMessageDelayed(201, 15000L);
        }
    }

    public void stopSpeaking() {
        if (notificationScheduled.compareAndSet(false, true)) {
            // Removes the pending 201 and any other queued message before stopping whichever
            // engine is speaking.
            handler.removeCallbacksAndMessages(null);
            if ((englishTts != null) && englishTts.isSpeaking()) {
                englishTts.stop();
            }
            if ((spanishTts != null) && spanishTts.isSpeaking()) {
                spanishTts.stop();
            }
        }
    }

    public void shutdown() {
        stopSpeaking();
        if (englishTts != null) {
            englishTts.shutdown();
            englishTts = null;
        }
        if (spanishTts != null) {
            spanishTts.shutdown();
            spanishTts = null;
        }
    }

    /**
     * Although declared after the constructor, this field initializer runs before the constructor
     * body, so both engines receive a non-null listener.
     */
    private final UtteranceProgressListener utteranceListener = new SprintTalkBackListener(this);
}
