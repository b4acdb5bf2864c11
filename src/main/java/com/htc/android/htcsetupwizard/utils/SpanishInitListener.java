/*
 * Init callback for the Spanish TextToSpeech engine. On success it tries Spanish and falls back to
 * English when the voice data is missing or unsupported. It then stores the notice string
 * localized for the chosen locale in spanishNotice.
 */
package com.htc.android.htcsetupwizard.utils;

import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Locale;

class SpanishInitListener implements android.speech.tts.TextToSpeech.OnInitListener {

    final TalkBackNoticeHelper owner;

    SpanishInitListener(TalkBackNoticeHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onInit(int status)
    {
        if (status == TextToSpeech.SUCCESS) {
            Locale spanish = new Locale("es");
            Log.d("OOBE_SprintTalkBackHelper", "onInit: " + spanish);
            int result = owner.spanishTts.setLanguage(spanish);
            if ((result == TextToSpeech.LANG_MISSING_DATA) || (result == TextToSpeech.LANG_NOT_SUPPORTED)) {
                Log.i("OOBE_SprintTalkBackHelper", spanish + " not available.");
                // After this fallback the Spanish engine speaks the English notice, so both
                // announcements end up in English.
                spanish = Locale.ENGLISH;
                owner.spanishTts.setLanguage(spanish);
            }
            owner.spanishNotice = owner.localizeNotice(spanish);
        } else {
            Log.d("OOBE_SprintTalkBackHelper", "tts init failed");
        }
    }

}
