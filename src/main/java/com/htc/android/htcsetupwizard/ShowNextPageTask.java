package com.htc.android.htcsetupwizard;

class ShowNextPageTask
    implements Runnable
{

    final SuwMainActivity activity;

    ShowNextPageTask(SuwMainActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Posted to advance the wizard with advanceStep(true).
     */
    public void run()
    {
        activity.advanceStep(true);
    }
}
