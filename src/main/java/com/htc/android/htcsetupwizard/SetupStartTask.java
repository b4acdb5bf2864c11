/*
 * Startup work for MainActivity that ends in doMainFunc with the saved bundle. It calls
 * disableAddGoogleAccount first. When isSynchronossInstalled is false, it opens the web page for
 * the primary user or enables NonOwnerSetupActivity for non-guest users. When that check is true,
 * it disables the pre and post setup activities and enables a re-send activity instead. Setup
 * start markers are written to Settings.System only when not launched by icon; an icon launch
 * checks FRP status instead.
 */
package com.htc.android.htcsetupwizard;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

class SetupStartTask
  implements Runnable
{
  final Bundle bundle;
  final MainActivity activity;

  SetupStartTask(MainActivity activity, Bundle bundle)
  {
    this.activity = activity;
    this.bundle = bundle;
  }

  public void run()
  {
    MainActivity.disableAddGoogleAccount(this.activity);
    if (!FunctionSupport.isSynchronossInstalled(this.activity))
    {
      if (Util.isPrimaryUser())
        this.activity.launchWebPage();
      else if (!Util.isGuestUser(this.activity))
      {
        Log.w("OOBE_MainActivity", "enable NonOwnerSetupActivity");
        Util.enableComponent(this.activity, NonOwnerSetupActivity.class);
      }
    }
    else
    {
      Log.w("OOBE_MainActivity", "ATT R2G case, disable related SUW component and enable re-send customization activity");
      Util.disableComponent(this.activity, PreMainActivity.class);
      Util.disableComponent(this.activity, PostMainActivity.class);
      Util.enableComponent(this.activity, new ComponentName("com.htc.CustomizationSetup", "com.htc.CustomizationSetup.ResendCustomizationChangeActivity"));
    }
    // Set before doMainFunc runs, so code reached from it sees the activity as started.
    this.activity.activityStarted = true;
    ContentResolver resolver = this.activity.getContentResolver();
    if (!this.activity.launchedByIcon)
    {
      LocationConsentUtils.applyUseLocationForServices(MainActivity.instance, true);
      Settings.System.putInt(resolver, "OOBE_START", 1);
      // -1 means the setting was never written; an existing value is kept, and only a missing one
      // becomes 0.
      if (-1 == Settings.System.getInt(resolver, "OOBE_USER_OPERATED", -1))
      {
        Log.i("OOBE_MainActivity", "set user operated 0");
        Settings.System.putInt(resolver, "OOBE_USER_OPERATED", 0);
      }
      // True only for customer codes 10, 85 or 98, and only when launch_by_oobeenabler is 1.
      this.activity.omadmRelaunch = ProjectConfig.isCustomer10Or85Or98 && (Settings.System.getInt(resolver, "launch_by_oobeenabler", 0) == 1);
      Log.w("OOBE_MainActivity", "mIsOmadmRelaunchCase: " + this.activity.omadmRelaunch);
      if (ProjectConfig.isCustomer31Or79)
        MainActivity.setDefaultKddiMail(this.activity);
    }
    else
    {
      this.activity.checkFrpStatus();
    }
    // Runs last, after the components and settings above are in place.
    this.activity.doMainFunc(this.bundle);
  }
}
