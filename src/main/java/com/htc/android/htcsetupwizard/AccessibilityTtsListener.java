/*
 * Text-to-speech progress listener that acts only when an utterance completes. When the utterance
 * tagged continueToEnable finishes and the helper has not flagged speech as interrupted, it
 * schedules the helper's after-warning runnable 4000 ms later. Start and error events are ignored.
 */
package com.htc.android.htcsetupwizard;

import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

class AccessibilityTtsListener extends UtteranceProgressListener
{
    final AccessibilityGestureHelper helper;

    AccessibilityTtsListener(AccessibilityGestureHelper helper)
    {
        this.helper = helper;
    }

    @Override
    public void onDone(String utteranceId)
    {
        if (("continueToEnable".equals(utteranceId)) && (!helper.ttsInterrupted))
        {
            Log.w("OOBE_AccessibilityGestureHelper", "onWarningSpoken");
            // Posting through the helper's handler runs the follow-up on that handler's thread,
            // not on the thread delivering this callback.
            helper.handler.postDelayed(helper.afterWarningDelayRunnable, 4000L);
        }
    }

    @Override
    public void onError(String utteranceId)
    {
    }

    @Override
    public void onStart(String utteranceId)
    {
    }
}
