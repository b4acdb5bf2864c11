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

  /**
   * Defaults are showDialog true and requireInternet false, so the target launches once the
   * network connects, even without internet access.
   */
  public ConnectingDialogParams(MainActivity paramMainActivity, Intent paramIntent, int paramInt, Bundle paramBundle)
  {
    this.activity = paramMainActivity;
    this.showDialog = true;
    this.requireInternet = false;
    this.intent = paramIntent;
    this.requestCode = paramInt;
    this.extras = paramBundle;
  }
}
