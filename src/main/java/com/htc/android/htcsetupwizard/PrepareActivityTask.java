/*
 * Runnable whose only work is calling OmaDmFeature.getLockState for the activity; any value
 * returned is not kept.
 */
package com.htc.android.htcsetupwizard;

import com.htc.android.htcsetupwizard.utils.OmaDmFeature;

class PrepareActivityTask
  implements Runnable
{
  final MainActivity activity;

  PrepareActivityTask(MainActivity activity)
  {
    this.activity = activity;
  }

  public void run()
  {
    OmaDmFeature.getLockState(this.activity);
  }
}
