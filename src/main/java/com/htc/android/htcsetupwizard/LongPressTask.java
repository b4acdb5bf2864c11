/*
 * Delayed runnable that the detector posts; when it runs, the timeout has elapsed, so it reports
 * the long press.
 */
package com.htc.android.htcsetupwizard;

class LongPressTask
  implements Runnable
{
  final MultitouchLongPressDetector detector;

  LongPressTask(MultitouchLongPressDetector detector)
  {
    this.detector = detector;
  }

  public void run()
  {
    this.detector.onLongPress();
  }
}
