package com.htc.android.htcsetupwizard;

import com.htc.android.htcsetupwizard.utils.OmaDmFeature;

/**
 * Reads the OMA DM lock state for the activity when posted; the value is not used.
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
    OmaDmFeature.getLockState(this.activity);
  }
}
