/*
 * Overlay callback that passes overlay events to the accessibility gesture helper. A dismiss
 * speaks the activation prompt and then marks the tutorial done. A state change records the new
 * talkBackEnabled value and sets the helper's overlay-started state back to false.
 */
package com.htc.android.htcsetupwizard;

import android.util.Log;

class AccessibilityOverlayCallback
    implements OverlayCallback
{
    final AccessibilityGestureHelper helper;

    AccessibilityOverlayCallback(AccessibilityGestureHelper helper)
    {
        this.helper = helper;
    }

    @Override
    public void onDismiss()
    {
        Log.w("OOBE_AccessibilityGestureHelper", "on tutorial detected");
        helper.speakActivationPrompt();
        helper.markTutorialDone();
    }

    @Override
    public void onStateChanged(boolean enabled)
    {
        Log.i("OOBE_AccessibilityGestureHelper", "onOverlayResult: " + enabled);
        helper.talkBackEnabled = enabled;
        helper.setOverlayServiceStarted(false);
    }
}
