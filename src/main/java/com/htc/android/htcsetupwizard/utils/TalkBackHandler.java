/*
 * Handles TalkBackNoticeHelper's delayed speech messages: what 201 speaks the English notice and
 * 202 the Spanish one, each on its own engine.
 */
package com.htc.android.htcsetupwizard.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class TalkBackHandler extends Handler {

    final TalkBackNoticeHelper owner;

    TalkBackHandler(TalkBackNoticeHelper helper) {
        owner = helper;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other what value is ignored.
        switch (msg.what) {
            case 201:
                // shutdown sets the engine fields to null, so a message handled afterwards only
                // logs instead of throwing.
                if (owner.englishTts == null) {
                    Log.w("OOBE_SprintTalkBackHelper", "mEnglishTts is null");
                } else {
                    // QUEUE_FLUSH drops anything still queued on this engine before the notice is
                    // spoken.
                    owner.englishTts.speak(owner.englishNotice, android.speech.tts.TextToSpeech.QUEUE_FLUSH, null, "notifyEnglish");
                    Log.w("OOBE_SprintTalkBackHelper", "speak English");
                }
                break;
            case 202:
                if (owner.spanishTts == null) {
                    Log.w("OOBE_SprintTalkBackHelper", "mSpanishTts is null");
                } else {
                    owner.spanishTts.speak(owner.spanishNotice, android.speech.tts.TextToSpeech.QUEUE_FLUSH, null, "notifySpanish");
                    Log.w("OOBE_SprintTalkBackHelper", "speak Spanish");
                }
                break;
        }
    }
}
