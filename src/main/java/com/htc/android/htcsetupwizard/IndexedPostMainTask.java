package com.htc.android.htcsetupwizard;

/**
 * Runnable that passes a specific page index to doPostSetupAndFinish.
 */
class IndexedPostMainTask implements Runnable
{
    final PostMainActivity activity;
    final int index;

    IndexedPostMainTask(PostMainActivity activity, int index)
    {
        this.activity = activity;
        this.index = index;
    }

    public void run()
    {
        activity.doPostSetupAndFinish(index);
    }
}
