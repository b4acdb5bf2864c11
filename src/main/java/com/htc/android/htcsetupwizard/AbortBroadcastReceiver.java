/*
 * Aborts each ordered broadcast it receives, so no receiver of lower priority gets that broadcast.
 */
package com.htc.android.htcsetupwizard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AbortBroadcastReceiver extends BroadcastReceiver
{
  final MainActivity activity;

  AbortBroadcastReceiver(MainActivity activity)
  {
    this.activity = activity;
  }

  public void onReceive(Context context, Intent intent)
  {
    abortBroadcast();
  }
}
