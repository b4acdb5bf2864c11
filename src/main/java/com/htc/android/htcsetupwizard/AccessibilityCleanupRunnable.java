/*
 * Runnable that, when run, tells the accessibility gesture helper that its post-warning delay has
 * elapsed by calling onWarningDelayElapsed.
 */
package com.htc.android.htcsetupwizard;

class AccessibilityCleanupRunnable
    implements Runnable
{
    final AccessibilityGestureHelper helper;

    AccessibilityCleanupRunnable(AccessibilityGestureHelper helper)
    {
        this.helper = helper;
    }

    @Override
    public void run()
    {
        helper.onWarningDelayElapsed();
    }
}
