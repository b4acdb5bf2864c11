package com.htc.android.htcsetupwizard;

import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;

/**
 * Fires a long press when at least minPointers fingers stay within slop of their positions at the
 * latest pointer-down for timeoutMs. Release is reported once the gesture ends or moves too far.
 */
public class MultitouchLongPressDetector
{
  private final Handler handler = new Handler();
  private final Runnable longPressTask = new LongPressTask(this);
  private boolean longPressFired = false;
  private MotionEvent lastEvent;
  private LongPressListener listener;
  private final int timeoutMs;
  private final int minPointers;
  private final float slop;
  private int pointerCount;
  private boolean ignoringEvents;
  private boolean triggered;

  /**
   * Arguments are the timeout in ms, the minimum pointer count and the movement slop in pixels. A
   * negative slop disables the movement check.
   */
  public MultitouchLongPressDetector(int paramInt1, int paramInt2, int paramInt3)
  {
    this.timeoutMs = paramInt1;
    this.minPointers = paramInt2;
    this.slop = paramInt3;
  }

  private static float distance(float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4)
  {
    float f1 = paramFloat3 - paramFloat1;
    float f2 = paramFloat4 - paramFloat2;
    return (float) Math.sqrt(f1 * f1 + f2 * f2);
  }

  private static float pointerDistance(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, int paramInt)
  {
    return distance(paramMotionEvent1.getX(paramInt), paramMotionEvent1.getY(paramInt), paramMotionEvent2.getX(paramInt), paramMotionEvent2.getY(paramInt));
  }

  private void replaceLastEvent(MotionEvent paramMotionEvent)
  {
    if (this.lastEvent != null)
      this.lastEvent.recycle();
    // Keeps its own copy, because the caller's event may be recycled after dispatch. Null clears
    // the stored event.
    this.lastEvent = (paramMotionEvent != null) ? MotionEvent.obtainNoHistory(paramMotionEvent) : paramMotionEvent;
  }

  public int getPointerCount()
  {
    return this.pointerCount;
  }

  final void onLongPress()
  {
    Log.i("MultitouchLongPressDetector", "onLongPress");
    this.longPressFired = true;
    // The listener gets its own copy, which is recycled right after the callback, so it must not
    // keep the event.
    if ((this.listener != null) && (this.lastEvent != null))
    {
      MotionEvent localMotionEvent = MotionEvent.obtainNoHistory(this.lastEvent);
      this.listener.onLongPress(localMotionEvent);
      localMotionEvent.recycle();
    }
  }

  public void setListener(LongPressListener paramLongPressListener)
  {
    this.listener = paramLongPressListener;
  }

  public boolean onTouchEvent(MotionEvent paramMotionEvent)
  {
    this.pointerCount = paramMotionEvent.getPointerCount();
    int i = paramMotionEvent.getActionMasked();
    // Action 5 is ACTION_POINTER_DOWN. A new finger re-arms detection after a cancel.
    if (i == 5)
      this.ignoringEvents = false;
    else if (this.ignoringEvents)
      return false;
    switch (i)
    {
    // UP (1), CANCEL (3) and OUTSIDE (4) end the gesture.
    case 1:
    case 3:
    case 4:
      break;
    // MOVE (2) ends it when any pointer leaves slop. A missing last event also counts as out of
    // slop.
    case 2:
      if (!isWithinSlop(paramMotionEvent, this.lastEvent))
        break;
      return this.triggered;
    case 5:
      replaceLastEvent(paramMotionEvent);
      // Each qualifying pointer-down restarts the timer, so the timeout counts from the latest
      // finger.
      if (this.pointerCount >= this.minPointers)
      {
        this.handler.removeCallbacks(this.longPressTask);
        this.handler.postDelayed(this.longPressTask, this.timeoutMs);
        this.triggered = true;
      }
      return this.triggered;
    default:
      return this.triggered;
    }
    // Gesture ended or moved too far: cancel and ignore events until another pointer goes down.
    releaseLongPress();
    this.ignoringEvents = true;
    this.triggered = false;
    replaceLastEvent(null);
    return this.triggered;
  }

  public void reset()
  {
    releaseLongPress();
  }

  /**
   * Reports release only if the long press actually fired. The pending timer is cancelled either
   * way.
   */
  private void releaseLongPress()
  {
    if (this.longPressFired)
    {
      Log.i("MultitouchLongPressDetector", "onLongPressRelease");
      this.longPressFired = false;
      if (this.listener != null)
        this.listener.onLongPressRelease();
    }
    this.handler.removeCallbacks(this.longPressTask);
  }

  /**
   * Example: with slop 10, a pointer that moved 6 px right and 8 px down is at distance 10, still
   * within slop.
   */
  private boolean isWithinSlop(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2)
  {
    boolean bool = false;
    if ((paramMotionEvent2 != null) && (paramMotionEvent1 != null))
    {
      if (this.slop >= 0.0F)
      {
        for (int j = 0; j < paramMotionEvent1.getPointerCount(); j++)
        {
          if (pointerDistance(paramMotionEvent1, paramMotionEvent2, j) > this.slop)
            return bool;
        }
      }
      bool = true;
    }
    return bool;
  }
}
