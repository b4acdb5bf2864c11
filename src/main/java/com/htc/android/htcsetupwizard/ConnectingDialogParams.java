/*
 * Carries a step launch (intent, request code, extras) that waits while the connecting dialog is
 * up. ConnectivityResultHandler reads these same fields through MainActivity.connectingDialogTask.
 */
package com.htc.android.htcsetupwizard;

import android.content.Intent;
import android.os.Bundle;

class ConnectingDialogParams
{
  final MainActivity activity;
  public Bundle extras;
  public Intent intent;
  public boolean requireInternet;
  public int requestCode;
  public boolean showDialog;

  public ConnectingDialogParams(MainActivity activity, Intent intent, int requestCode, Bundle extras)
  {
    this.activity = activity;
    // Defaults: launch once connected, and do not insist on internet access.
    this.showDialog = true;
    this.requireInternet = false;
    this.intent = intent;
    this.requestCode = requestCode;
    this.extras = extras;
  }
}
