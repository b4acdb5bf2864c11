/*
 * Callback fired once a scroll view's offset stops changing between checks.
 */
package com.htc.android.htcsetupwizard.activity;

public abstract interface OnScrollSettledListener
{
  public abstract void onScrollSettled();
}
