/*
 * Reacts to the multi-finger long press reported by the detector. When TalkBack is off, a long
 * press shows the overlay and starts the spoken continue prompt. Release hides the overlay,
 * cancels the delayed follow-up and stops any speech still playing. ttsInterrupted records whether
 * that speech was cut short.
 */
package com.htc.android.htcsetupwizard;

import android.util.Log;
import android.view.MotionEvent;

class AccessibilityLongPressListener
  implements LongPressListener
{
  final AccessibilityGestureHelper helper;

  AccessibilityLongPressListener(AccessibilityGestureHelper helper)
  {
    this.helper = helper;
  }

  public void onLongPress(MotionEvent event)
  {
    Log.w("OOBE_AccessibilityGestureHelper", "onLongPress");
    if (!this.helper.talkBackEnabled)
    {
      Log.w("OOBE_AccessibilityGestureHelper", "speakWarning");
      this.helper.overlayManager.show();
      // Reset here so that only a stop made by the release below marks this prompt as interrupted.
      this.helper.ttsInterrupted = false;
      this.helper.speakContinuePrompt();
    }
  }

  public void onLongPressRelease()
  {
    Log.w("OOBE_AccessibilityGestureHelper", "onLongPressRelease");
    // The overlay is hidden even when TalkBack is on, unlike the speech handling that follows.
    this.helper.overlayManager.dismiss();
    if (!this.helper.talkBackEnabled)
    {
      // Cancels the delayed follow-up in case the fingers lift before it has run.
      this.helper.handler.removeCallbacks(this.helper.afterWarningDelayRunnable);
      if (this.helper.tts.isSpeaking())
      {
        this.helper.ttsInterrupted = true;
        this.helper.tts.stop();
      }
    }
  }
}
