/*
 * Reads the status from FrpHelper.getStatus into MainActivity.frpStatus and logs it. Code that
 * reads frpStatus sees the new value only after this has run.
 */
package com.htc.android.htcsetupwizard;

import android.util.Log;

import com.htc.android.htcsetupwizard.utils.FrpHelper;

class FrpStatusTask
  implements Runnable
{
  final MainActivity activity;

  FrpStatusTask(MainActivity activity)
  {
    this.activity = activity;
  }

  public void run()
  {
    this.activity.frpStatus = FrpHelper.getStatus(this.activity);
    Log.w("OOBE_MainActivity", "FRP: " + String.valueOf(this.activity.frpStatus));
  }
}
