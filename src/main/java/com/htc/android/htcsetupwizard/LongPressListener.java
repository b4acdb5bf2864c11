/*
 * Callbacks from MultitouchLongPressDetector: one when a long press fires, and one when the press
 * that fired it ends.
 */
package com.htc.android.htcsetupwizard;

import android.view.MotionEvent;

public abstract interface LongPressListener
{
  public abstract void onLongPress(MotionEvent event);

  public abstract void onLongPressRelease();
}
