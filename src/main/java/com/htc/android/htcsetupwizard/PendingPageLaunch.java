/*
 * Deferred launch of a page: sets PageIndex to 0 on the stored intent, starts it through
 * startActivityInternal, then clears hasPendingAction. The intent is changed in place, so every
 * holder of that object sees the extra.
 */
package com.htc.android.htcsetupwizard;

import android.content.Intent;
import android.os.Bundle;

class PendingPageLaunch
  implements Runnable
{
  final Intent intent;
  final int requestCode;
  final Bundle extras;
  final MainActivity activity;

  PendingPageLaunch(MainActivity activity, Intent intent, int requestCode, Bundle extras)
  {
    this.activity = activity;
    this.intent = intent;
    this.requestCode = requestCode;
    this.extras = extras;
  }

  public void run()
  {
    this.intent.putExtra("PageIndex", 0);
    this.activity.startActivityInternal(this.intent, this.requestCode, this.extras);
    this.activity.hasPendingAction = false;
  }
}
