/*
 * Finishes setup through startNextHomeAndFinish, passing the setup helper's result for the primary
 * user and null for any other user.
 */
package com.htc.android.htcsetupwizard;

class ProgressUpdateTask
  implements Runnable
{
  final MainActivity activity;

  ProgressUpdateTask(MainActivity activity)
  {
    this.activity = activity;
  }

  public void run()
  {
    this.activity.startNextHomeAndFinish(Util.isPrimaryUser() ? this.activity.saveRestoreHelper.setupHelper.getResult() : null);
  }
}
