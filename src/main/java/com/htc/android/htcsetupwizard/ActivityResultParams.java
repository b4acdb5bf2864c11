/*
 * Holds the arguments of an onActivityResult call so that ActivityHandler can replay them later on
 * message 211. Its fields are public and mutable.
 */
package com.htc.android.htcsetupwizard;

import android.content.Intent;

class ActivityResultParams
{
  public Intent data;
  final MainActivity activity;
  public int requestCode;
  public int resultCode;

  public ActivityResultParams(MainActivity activity, int requestCode, int resultCode, Intent data)
  {
    this.activity = activity;
    this.requestCode = requestCode;
    this.resultCode = resultCode;
    this.data = data;
  }
}
