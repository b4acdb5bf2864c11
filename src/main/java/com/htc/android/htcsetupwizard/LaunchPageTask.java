/*
 * Deferred page launch. On run it puts PageIndex 0 into the stored intent, which changes that
 * intent, starts it through startActivitySafely with the saved request code and extras, then
 * clears cloudPending.
 */
package com.htc.android.htcsetupwizard;

import android.content.Intent;
import android.os.Bundle;

class LaunchPageTask implements Runnable
{
    final SuwMainActivity activity;
    final Intent intent;
    final int requestCode;
    final Bundle extras;

    LaunchPageTask(SuwMainActivity activity, Intent intent, int requestCode, Bundle extras)
    {
        this.activity = activity;
        this.intent = intent;
        this.requestCode = requestCode;
        this.extras = extras;
    }

    public void run()
    {
        intent.putExtra("PageIndex", 0);
        activity.startActivitySafely(intent, requestCode, extras);
        activity.cloudPending = false;
    }
}
