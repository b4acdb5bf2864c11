package com.htc.android.htcsetupwizard;

import android.content.Intent;

/**
 * Captured arguments of onActivityResult, replayed later when pendingActivityResult is posted
 * through the handler.
 */
class ActivityResultParams
{
  public Intent data;
  final MainActivity activity;
  public int requestCode;
  public int resultCode;

  public ActivityResultParams(MainActivity paramMainActivity, int paramInt1, int paramInt2, Intent paramIntent)
  {
    this.activity = paramMainActivity;
    this.requestCode = paramInt1;
    this.resultCode = paramInt2;
    this.data = paramIntent;
  }
}
