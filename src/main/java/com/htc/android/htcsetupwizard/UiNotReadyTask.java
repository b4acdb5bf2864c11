/*
 * Fallback when the UI cannot be processed. It logs a warning, calls advanceStep with the inverse
 * of goingBack, then clears cloudPending.
 */
package com.htc.android.htcsetupwizard;

import android.util.Log;

class UiNotReadyTask
    implements Runnable
{

    final SuwMainActivity activity;

    UiNotReadyTask(SuwMainActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        Log.w(activity.logTag, "cannot process UI");
        activity.advanceStep(!activity.goingBack);
        activity.cloudPending = false;
    }
}
