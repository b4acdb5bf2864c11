/*
 * Runnable that logs and then has the accessibility gesture helper speak its activation prompt, so
 * each run speaks the prompt once.
 */
package com.htc.android.htcsetupwizard;

import android.util.Log;

class AccessibilitySpeakRunnable
    implements Runnable
{
    final AccessibilityGestureHelper helper;

    AccessibilitySpeakRunnable(AccessibilityGestureHelper helper)
    {
        this.helper = helper;
    }

    @Override
    public void run()
    {
        Log.w("OOBE_AccessibilityGestureHelper", "speakActivated");
        helper.speakActivationPrompt();
    }
}
