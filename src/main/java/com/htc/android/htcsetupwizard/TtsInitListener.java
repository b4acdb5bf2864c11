/*
 * Chooses the speech language once the TextToSpeech engine finishes starting. The device's default
 * locale is used when the engine supports it at country level, and US English otherwise.
 * helper.tts must already be assigned when onInit runs.
 */
package com.htc.android.htcsetupwizard;

import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Locale;

class TtsInitListener implements TextToSpeech.OnInitListener {

    final AccessibilityGestureHelper helper;

    TtsInitListener(AccessibilityGestureHelper helper) {
        this.helper = helper;
    }

    /**
     * Locale.US is used when the default locale lacks country-level support (language-only
     * availability is not enough) or when setLanguage reports missing data or no support.
     */
    public void onInit(int status) {
        // On a failed start no language is set, and only a debug line is logged.
        if (status == TextToSpeech.SUCCESS) {
            int result;
            Locale locale = Locale.getDefault();
            Log.d("OOBE_AccessibilityGestureHelper", "onInit: " + locale);
            result = helper.tts.isLanguageAvailable(locale);
            if (result != TextToSpeech.LANG_COUNTRY_AVAILABLE && result != TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) {
                Log.i("OOBE_AccessibilityGestureHelper", "default US set for TextToSpeech");
                helper.tts.setLanguage(Locale.US);
            } else {
                Log.d("OOBE_AccessibilityGestureHelper", locale + "is Available");
                result = helper.tts.setLanguage(locale);
                // Passing isLanguageAvailable does not ensure setLanguage succeeds, so its result
                // is checked again.
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Log.i("OOBE_AccessibilityGestureHelper", locale + " not available.");
                    helper.tts.setLanguage(Locale.US);
                }
            }
        } else
            Log.d("OOBE_AccessibilityGestureHelper", "tts init failed");
    }
}
