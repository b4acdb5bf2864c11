package com.htc.android.htcsetupwizard;

import com.htc.android.htcsetupwizard.utils.PreMainUtils;

/**
 * Runs PreMainUtils.process for the activity when posted.
 */
class PreMainActivityTask
    implements Runnable
{
  final PreMainActivity activity;

  PreMainActivityTask(PreMainActivity activity)
  {
    this.activity = activity;
  }

  public void run()
  {
    PreMainUtils.process(this.activity);
  }
}
