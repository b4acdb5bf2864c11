/*
 * Detects a long press made with at least minPointers fingers held still. A pointer-down that
 * brings the count to minPointers arms a delayed LongPressTask, and lifting, cancelling or moving
 * any finger beyond slop disarms it. When the task runs, onLongPress passes a copy of the arming
 * event to the listener, and releaseLongPress later reports the end of the press. After a cancel,
 * events are ignored until another pointer goes down. The Handler binds to the looper of the
 * thread that constructs the detector, and callbacks run there.
 */
package com.htc.android.htcsetupwizard;

import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;

public class MultitouchLongPressDetector
{
  private final Handler handler = new Handler();
  private final Runnable longPressTask = new LongPressTask(this);
  /**
   * Set only once the task has run, so onLongPressRelease is sent only after onLongPress.
   */
  private boolean longPressFired = false;
  /**
   * Private copy of the event that armed the timer; moves are measured against it.
   */
  private MotionEvent lastEvent;
  private LongPressListener listener;
  private final int timeoutMs;
  private final int minPointers;
  /**
   * A negative slop turns off the movement check in isWithinSlop.
   */
  private final float slop;
  private int pointerCount;
  /**
   * Set after a cancel; every event except a pointer-down is then rejected.
   */
  private boolean ignoringEvents;
  /**
   * True from arming until the gesture ends, and returned from onTouchEvent as the consumed flag.
   */
  private boolean triggered;

  public MultitouchLongPressDetector(int timeoutMs, int minPointers, int slop)
  {
    this.timeoutMs = timeoutMs;
    this.minPointers = minPointers;
    this.slop = slop;
  }

  private static float distance(float x1, float y1, float x2, float y2)
  {
    float dx = x2 - x1;
    float dy = y2 - y1;
    return (float) Math.sqrt(dx * dx + dy * dy);
  }

  private static float pointerDistance(MotionEvent first, MotionEvent second, int pointerIndex)
  {
    return distance(first.getX(pointerIndex), first.getY(pointerIndex), second.getX(pointerIndex), second.getY(pointerIndex));
  }

  private void replaceLastEvent(MotionEvent event)
  {
    if (this.lastEvent != null)
      this.lastEvent.recycle();
    // A copy is kept because the caller's event may be recycled after dispatch; the previous copy
    // is recycled first.
    this.lastEvent = (event != null) ? MotionEvent.obtainNoHistory(event) : event;
  }

  public int getPointerCount()
  {
    return this.pointerCount;
  }

  final void onLongPress()
  {
    Log.i("MultitouchLongPressDetector", "onLongPress");
    this.longPressFired = true;
    if ((this.listener != null) && (this.lastEvent != null))
    {
      // The listener gets its own copy, which is recycled right after the call, so it must not
      // keep the event.
      MotionEvent copy = MotionEvent.obtainNoHistory(this.lastEvent);
      this.listener.onLongPress(copy);
      copy.recycle();
    }
  }

  public void setListener(LongPressListener listener)
  {
    this.listener = listener;
  }

  public boolean onTouchEvent(MotionEvent event)
  {
    this.pointerCount = event.getPointerCount();
    int action = event.getActionMasked();
    // A new finger re-arms detection after a cancel.
    if (action == MotionEvent.ACTION_POINTER_DOWN)
      this.ignoringEvents = false;
    else if (this.ignoringEvents)
      return false;
    switch (action)
    {
    // UP, CANCEL and OUTSIDE end the gesture.
    case MotionEvent.ACTION_UP:
    case MotionEvent.ACTION_CANCEL:
    case MotionEvent.ACTION_OUTSIDE:
      break;
    // MOVE ends it when any pointer leaves slop. A missing last event also counts as out of
    // slop.
    case MotionEvent.ACTION_MOVE:
      // Each pointer index of the move is compared with the same index in lastEvent.
      if (!isWithinSlop(event, this.lastEvent))
        break;
      return this.triggered;
    case MotionEvent.ACTION_POINTER_DOWN:
      replaceLastEvent(event);
      // With minPointers 2, the second finger arms the timer. A third finger re-posts the task, so
      // the full timeout restarts.
      if (this.pointerCount >= this.minPointers)
      {
        this.handler.removeCallbacks(this.longPressTask);
        this.handler.postDelayed(this.longPressTask, this.timeoutMs);
        this.triggered = true;
      }
      return this.triggered;
    // ACTION_DOWN ends up here, so the first finger alone never arms the timer, even with
    // minPointers 1; arming always needs a pointer-down.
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
    // Reports release if a long press fired and cancels the pending task, but leaves triggered,
    // ignoringEvents and lastEvent unchanged.
    releaseLongPress();
  }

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

  private boolean isWithinSlop(MotionEvent event, MotionEvent downEvent)
  {
    boolean within = false;
    if ((downEvent != null) && (event != null))
    {
      if (this.slop >= 0.0F)
      {
        for (int pointerIndex = 0; pointerIndex < event.getPointerCount(); pointerIndex++)
        {
          // With slop 10, a pointer moved 6 and 8 is 10 away and still within slop, while one
          // moved 7 and 8 is about 10.6 away and ends the gesture.
          if (pointerDistance(event, downEvent, pointerIndex) > this.slop)
            return within;
        }
      }
      within = true;
    }
    return within;
  }
}
