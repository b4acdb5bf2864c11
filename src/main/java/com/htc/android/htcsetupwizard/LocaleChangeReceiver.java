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

  LocaleChangeReceiver(Activity activity)
  {
    this.activity = activity;
  }

  public void onReceive(Context context, Intent intent)
  {
    if (this.activity instanceof MainActivity)
      ((MainActivity) this.activity).checkLocaleChanged();
    else if (this.activity instanceof SuwMainActivity)
      SuwMainActivity.checkLocaleChanged((SuwMainActivity) this.activity);
  }
}
