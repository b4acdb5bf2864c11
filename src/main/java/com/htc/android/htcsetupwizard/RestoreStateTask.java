/*
 * Posted to run the activity's main setup with the saved state. isExist is set true first, so
 * doMainFunc already sees it.
 */
package com.htc.android.htcsetupwizard;

import android.os.Bundle;

class RestoreStateTask
    implements Runnable
{

    final SuwMainActivity activity;
    final Bundle savedState;

    RestoreStateTask(SuwMainActivity activity, Bundle savedState)
    {
        this.activity = activity;
        this.savedState = savedState;
    }

    public void run()
    {
        activity.isExist = true;
        activity.doMainFunc(savedState);
    }
}
