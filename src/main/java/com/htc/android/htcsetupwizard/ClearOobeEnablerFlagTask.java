/*
 * Resets the system setting launch_by_oobeenabler from 1 to 0 and logs the change. Any other
 * value, including an absent setting, which reads as 0, is left untouched.
 */
package com.htc.android.htcsetupwizard;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

final class ClearOobeEnablerFlagTask
  implements Runnable
{
  final Context context;

  ClearOobeEnablerFlagTask(Context context)
  {
    this.context = context;
  }

  public void run()
  {
    if (Settings.System.getInt(this.context.getContentResolver(), "launch_by_oobeenabler", 0) == 1)
    {
      Settings.System.putInt(this.context.getContentResolver(), "launch_by_oobeenabler", 0);
      Log.w("OOBE_MainActivity", "clear launch_by_oobeenabler");
    }
  }
}
