package com.htc.android.htcsetupwizard;

/**
 * Runnable that passes a specific page index to doPostSetupAndFinish.
 */
class IndexedPostMainTask implements Runnable
{
    final PostMainActivity activity;
    final int index;

    IndexedPostMainTask(PostMainActivity postmainactivity, int i)
    {
        activity = postmainactivity;
        index = i;
    }

    public void run()
    {
        activity.doPostSetupAndFinish(index);
    }
}
