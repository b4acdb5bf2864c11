/*
 * Runnable that re-enters MainActivity's step sequence by calling advanceStep(true) when it is
 * run.
 */
package com.htc.android.htcsetupwizard;

class ActivityRestartTask
  implements Runnable
{
  final MainActivity activity;

  ActivityRestartTask(MainActivity activity)
  {
    this.activity = activity;
  }

  public void run()
  {
    this.activity.advanceStep(true);
  }
}
