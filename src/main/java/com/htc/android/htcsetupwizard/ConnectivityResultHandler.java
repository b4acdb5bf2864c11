/*
 * Acts on the outcome of a connectivity check. It either starts the launch saved in
 * MainActivity.connectingDialogTask or moves on with advanceStep. Nothing happens when no launch
 * is saved or the activity is relaunching. Otherwise the saved launch and the dialog reference are
 * both cleared, so each saved launch is acted on once.
 */
package com.htc.android.htcsetupwizard;

import android.util.Log;

class ConnectivityResultHandler extends ConnectResultCallback
{
  final MainActivity activity;

  ConnectivityResultHandler(MainActivity activity)
  {
    this.activity = activity;
  }

  public void onConnectResult(int status, boolean internet)
  {
    // googleLoginDone takes the internet flag even when the rest of the result is ignored.
    this.activity.googleLoginDone = internet;
    Log.d("OOBE_MainActivity", "status = " + status + ", internet = " + internet);
    if (MainActivity.connectingDialogTask == null)
    {
      Log.w("OOBE_MainActivity", "mConnectingDialogParams = null");
    }
    else if (this.activity.relaunching)
    {
      Log.w("OOBE_MainActivity", "activity is re-launched, skip");
    }
    else
    {
      // With no network, showDialog true skips the step, while showDialog false launches anyway.
      // With network, a launch needs showDialog and either requireInternet false or internet true;
      // for example, requireInternet true with internet false skips the step.
      if (!Util.isNetworkConnected("OOBE_MainActivity", this.activity))
      {
        if (MainActivity.connectingDialogTask.showDialog)
          this.activity.advanceStep(!this.activity.goingBack);
        else
          this.activity.startActivityInternal(MainActivity.connectingDialogTask.intent, MainActivity.connectingDialogTask.requestCode, MainActivity.connectingDialogTask.extras);
      }
      else if ((MainActivity.connectingDialogTask.showDialog) && ((!MainActivity.connectingDialogTask.requireInternet) || (internet)))
        this.activity.startActivityInternal(MainActivity.connectingDialogTask.intent, MainActivity.connectingDialogTask.requestCode, MainActivity.connectingDialogTask.extras);
      else
        this.activity.advanceStep(!this.activity.goingBack);
      this.activity.connectingDialog = null;
      MainActivity.connectingDialogTask = null;
    }
  }
}
