package com.htc.android.htcsetupwizard;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by the wizard activity while its layout follows the system locale; a locale change
 * re-runs the activity's locale check.
 */
class LocaleChangeReceiver extends BroadcastReceiver
{
  final Activity activity;

  LocaleChangeReceiver(Activity paramActivity)
  {
    this.activity = paramActivity;
  }

  public void onReceive(Context paramContext, Intent paramIntent)
  {
    if (this.activity instanceof MainActivity)
      ((MainActivity) this.activity).checkLocaleChanged();
    else if (this.activity instanceof SuwMainActivity)
      SuwMainActivity.checkLocaleChanged((SuwMainActivity) this.activity);
  }
}
