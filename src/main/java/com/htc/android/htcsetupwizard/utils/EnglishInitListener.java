/*
 * Init callback for TalkBackNoticeHelper's English TextToSpeech engine. On success it sets English
 * and stores the sprint_talkback_voice_notification string, resolved for English, in
 * englishNotice. On failure it only logs, so englishNotice stays unset.
 */
package com.htc.android.htcsetupwizard.utils;

import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Locale;

class EnglishInitListener implements android.speech.tts.TextToSpeech.OnInitListener {

    final TalkBackNoticeHelper owner;

    EnglishInitListener(TalkBackNoticeHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            Locale english = Locale.ENGLISH;
            Log.d("OOBE_SprintTalkBackHelper", "onInit: " + english);
            owner.englishTts.setLanguage(english);
            owner.englishNotice = owner.localizeNotice(english);
        } else {
            Log.d("OOBE_SprintTalkBackHelper", "tts init failed");
        }
    }
}
