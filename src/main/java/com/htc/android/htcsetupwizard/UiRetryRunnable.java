/*
 * Fallback used when the UI cannot be processed. It passes !goingBack to advanceStep, as
 * ConnectivityResultHandler does, and clears hasPendingAction.
 */
package com.htc.android.htcsetupwizard;

import android.util.Log;

class UiRetryRunnable
  implements Runnable
{
  final MainActivity activity;

  UiRetryRunnable(MainActivity activity)
  {
    this.activity = activity;
  }

  public void run()
  {
    Log.w("OOBE_MainActivity", "cannot process UI");
    this.activity.advanceStep(!this.activity.goingBack);
    this.activity.hasPendingAction = false;
  }
}
