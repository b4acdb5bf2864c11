/*
 * Builds the popup's framing layout from three children: a leading arrow ImageView, a FrameLayout
 * that receives the content, and a trailing arrow ImageView. updateEnvironment reads the window's
 * mExpandDirection, shows one arrow with its drawable and picks vertical or horizontal
 * orientation. updateIndicatorOffset then slides that arrow and overlaps it with the content
 * through margins. Except for quick tips, outside touches dismiss the window, as do Back or Menu
 * key releases in every mode. Touches go to the window's interceptor first.
 */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

class PopupBubbleWindow$PopupBubbleViewContainer extends LinearLayout
{
  final PopupBubbleWindow popupWindow;
  private FrameLayout containerView = null;
  private ImageView firstView = null;
  private ImageView lastView = null;
  /**
   * Starts at Integer.MIN_VALUE, which matches no direction, so the first updateEnvironment call
   * always applies a layout.
   */
  @ViewDebug.ExportedProperty(category = "CommonControl", mapping = {@ViewDebug.IntToString(from = 0, to = "EXPAND_DEFAULT"),
      @ViewDebug.IntToString(from = 2, to = "EXPAND_DOWN"), @ViewDebug.IntToString(from = 1, to = "EXPAND_UP"),
      @ViewDebug.IntToString(from = 3, to = "EXPAND_LEFT"), @ViewDebug.IntToString(from = 4, to = "EXPAND_RIGHT")})
  private int previousDirection = Integer.MIN_VALUE;

  public PopupBubbleWindow$PopupBubbleViewContainer(PopupBubbleWindow window, Context context)
  {
    super(context);
    this.popupWindow = window;
    // Required for getChildDrawingOrder to be consulted when drawing.
    setChildrenDrawingOrderEnabled(true);
    this.firstView = new ImageView(context);
    // Visibility 8 is GONE, so both arrows stay hidden until updateEnvironment picks one;
    // LayoutParams -2 is WRAP_CONTENT.
    this.firstView.setVisibility(8);
    this.firstView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
    this.lastView = new ImageView(context);
    this.lastView.setVisibility(8);
    this.lastView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
    this.containerView = new FrameLayout(context);
    this.containerView.setVisibility(8);
    this.containerView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
    // Layout direction 0 is LTR, so in horizontal orientation firstView stays on the left even
    // under a right-to-left locale.
    if (window.isForQuickTips())
      setLayoutDirection(0);
    // The one-argument addView goes through ViewGroup's index-based overloads, not the override
    // below, so these become direct children in the order firstView, container, lastView.
    addView(this.firstView);
    addView(this.containerView);
    addView(this.lastView);
  }

  /**
   * Every view added with explicit params lands inside containerView instead of this layout. It is
   * first detached from any current parent, because ViewGroup rejects a child that already has
   * one; if containerView is null the view is dropped.
   */
  public void addView(View paramView, ViewGroup.LayoutParams paramLayoutParams)
  {
    if (this.containerView != null)
    {
      if (paramView.getParent() != null)
        ((ViewGroup)paramView.getParent()).removeView(paramView);
      this.containerView.addView(paramView, paramLayoutParams);
    }
  }

  public void removeView(View paramView)
  {
    if (this.containerView != null)
      this.containerView.removeView(paramView);
  }

  /**
   * The bubble background is set on the container only, so the arrow views are drawn outside it.
   */
  public void setBackgroundDrawable(Drawable paramDrawable)
  {
    if (this.containerView != null)
      this.containerView.setBackgroundDrawable(paramDrawable);
  }

  public Drawable getBackground()
  {
    if (this.containerView != null)
      return this.containerView.getBackground();
    return null;
  }

  /**
   * Reconfigures the layout only when mExpandDirection differs from the last applied value. For
   * example, DOWN (2) shows firstView with mTriangle above a vertical stack, and LEFT (3) shows
   * lastView with mExpandLeftTriangledDrawable to the right in a horizontal row. Other values
   * leave the arrows as they were but still resize the container and are recorded.
   */
  public void updateEnvironment()
  {
    if (this.popupWindow.mExpandDirection != this.previousDirection)
    {
      this.containerView.setVisibility(8);
      switch (this.popupWindow.mExpandDirection)
      {
      default:
        break;
      case 2:
        this.lastView.setVisibility(8);
        this.firstView.setVisibility(0);
        this.firstView.setBackgroundDrawable(this.popupWindow.mTriangle);
        if (getOrientation() != 1)
          setOrientation(1);
        break;
      case 1:
        this.firstView.setVisibility(8);
        this.lastView.setVisibility(0);
        this.lastView.setBackgroundDrawable(this.popupWindow.mBelowTriangledDrawable);
        if (getOrientation() != 1)
          setOrientation(1);
        break;
      case 4:
        this.lastView.setVisibility(8);
        this.firstView.setVisibility(0);
        this.firstView.setBackgroundDrawable(this.popupWindow.mExpandRightTriangledDrawable);
        if (getOrientation() != 0)
          setOrientation(0);
        break;
      case 3:
        this.firstView.setVisibility(8);
        this.lastView.setVisibility(0);
        this.lastView.setBackgroundDrawable(this.popupWindow.mExpandLeftTriangledDrawable);
        if (getOrientation() != 0)
          setOrientation(0);
        break;
      }
      LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams)this.containerView.getLayoutParams();
      localLayoutParams.weight = 1.0F;
      // With weight 1 and a zero span along the orientation axis, the container takes all the
      // space the visible arrow leaves. Vertical orientation gives width MATCH_PARENT and height
      // 0; horizontal gives the reverse.
      localLayoutParams.width = getOrientation() == 1 ? -1 : 0;
      localLayoutParams.height = getOrientation() == 1 ? 0 : -1;
      this.containerView.setLayoutParams(localLayoutParams);
      this.containerView.setVisibility(0);
      this.previousDirection = this.popupWindow.mExpandDirection;
    }
  }

  /**
   * Applies the same weighted sizing under the current orientation without touching the arrows,
   * the orientation or previousDirection.
   */
  final void updateEnvironmentNoArrow()
  {
    LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams)this.containerView.getLayoutParams();
    localLayoutParams.weight = 1.0F;
    localLayoutParams.width = getOrientation() == 1 ? -1 : 0;
    localLayoutParams.height = getOrientation() == 1 ? 0 : -1;
    this.containerView.setLayoutParams(localLayoutParams);
    this.containerView.setVisibility(0);
  }

  /**
   * Positions the visible arrow along the bubble edge and overlaps it with the content. leftMargin
   * slides the arrow across for UP and DOWN, bottomMargin slides it down for LEFT and RIGHT, and
   * the other value sets the overlap. Example for DOWN with 30 and 4: the arrow sits 30 px from
   * the left, and the container gets topMargin -4, which pulls it 4 px up under the arrow.
   */
  public void updateIndicatorOffset(int leftMargin, int bottomMargin)
  {
    switch (this.popupWindow.mExpandDirection)
    {
    default:
      break;
    case 2:
    {
      LinearLayout.LayoutParams arrowParams = (LinearLayout.LayoutParams)this.firstView.getLayoutParams();
      arrowParams.leftMargin = leftMargin;
      // For quick tips the container keeps its margins. The arrow instead gets equal and opposite
      // margins, which shift it toward the content without changing the space it takes.
      if (this.popupWindow.isForQuickTips())
      {
        arrowParams.topMargin = bottomMargin;
        arrowParams.bottomMargin = (-bottomMargin);
      }
      this.firstView.setLayoutParams(arrowParams);
      if (!this.popupWindow.isForQuickTips())
      {
        LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams)this.containerView.getLayoutParams();
        containerParams.topMargin = (-bottomMargin);
        this.containerView.setLayoutParams(containerParams);
      }
      break;
    }
    case 1:
    {
      LinearLayout.LayoutParams arrowParams = (LinearLayout.LayoutParams)this.lastView.getLayoutParams();
      arrowParams.leftMargin = leftMargin;
      if (this.popupWindow.isForQuickTips())
      {
        arrowParams.bottomMargin = bottomMargin;
        arrowParams.topMargin = (-bottomMargin);
      }
      this.lastView.setLayoutParams(arrowParams);
      if (!this.popupWindow.isForQuickTips())
      {
        LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams)this.containerView.getLayoutParams();
        containerParams.bottomMargin = (-bottomMargin);
        this.containerView.setLayoutParams(containerParams);
      }
      break;
    }
    case 4:
    {
      LinearLayout.LayoutParams arrowParams = (LinearLayout.LayoutParams)this.firstView.getLayoutParams();
      arrowParams.topMargin = bottomMargin;
      if (this.popupWindow.isForQuickTips())
      {
        arrowParams.leftMargin = leftMargin;
        arrowParams.rightMargin = (-leftMargin);
      }
      this.firstView.setLayoutParams(arrowParams);
      if (!this.popupWindow.isForQuickTips())
      {
        LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams)this.containerView.getLayoutParams();
        containerParams.leftMargin = (-leftMargin);
        this.containerView.setLayoutParams(containerParams);
      }
      break;
    }
    case 3:
    {
      LinearLayout.LayoutParams arrowParams = (LinearLayout.LayoutParams)this.lastView.getLayoutParams();
      arrowParams.topMargin = bottomMargin;
      if (this.popupWindow.isForQuickTips())
      {
        arrowParams.rightMargin = leftMargin;
        arrowParams.leftMargin = (-leftMargin);
      }
      this.lastView.setLayoutParams(arrowParams);
      if (!this.popupWindow.isForQuickTips())
      {
        LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams)this.containerView.getLayoutParams();
        containerParams.rightMargin = (-leftMargin);
        this.containerView.setLayoutParams(containerParams);
      }
      break;
    }
    }
  }

  /**
   * Outside quick-tips mode, ACTION_DOWN (0) beyond the view's bounds or ACTION_OUTSIDE (4)
   * dismisses the window and consumes the event; everything else gets default handling.
   */
  public boolean onTouchEvent(MotionEvent paramMotionEvent)
  {
    boolean bool = true;
    if (this.popupWindow.isForQuickTips())
    {
      bool = super.onTouchEvent(paramMotionEvent);
      return bool;
    }
    int x = (int)paramMotionEvent.getX();
    int y = (int)paramMotionEvent.getY();
    if ((paramMotionEvent.getAction() == 0) && ((x < getLeft()) || (x > getRight()) || (y < getTop()) || (y > getBottom())))
      this.popupWindow.dismiss();
    else if (paramMotionEvent.getAction() == 4)
      this.popupWindow.dismiss();
    else
      bool = super.onTouchEvent(paramMotionEvent);
    return bool;
  }

  /**
   * Back (4) and Menu (82) dismiss the window on release. The first down is tracked and consumed,
   * and the matching up dismisses only if it was tracked and not canceled; repeated downs and
   * other keys go to the default dispatch.
   */
  public boolean dispatchKeyEvent(KeyEvent paramKeyEvent)
  {
    if ((paramKeyEvent.getKeyCode() != 4) && (paramKeyEvent.getKeyCode() != 82))
      return super.dispatchKeyEvent(paramKeyEvent);
    if ((paramKeyEvent.getAction() == 0) && (paramKeyEvent.getRepeatCount() == 0))
    {
      KeyEvent.DispatcherState localDispatcherState2 = getKeyDispatcherState();
      if (localDispatcherState2 != null)
        localDispatcherState2.startTracking(paramKeyEvent, this);
      return true;
    }
    if (paramKeyEvent.getAction() == 1)
    {
      KeyEvent.DispatcherState localDispatcherState1 = getKeyDispatcherState();
      if ((localDispatcherState1 != null) && (localDispatcherState1.isTracking(paramKeyEvent)) && (!paramKeyEvent.isCanceled()))
      {
        this.popupWindow.dismiss();
        return true;
      }
    }
    return super.dispatchKeyEvent(paramKeyEvent);
  }

  public boolean dispatchTouchEvent(MotionEvent paramMotionEvent)
  {
    // An interceptor that returns true consumes the event before any child or onTouchEvent sees
    // it.
    if ((this.popupWindow.mTouchInterceptor != null) && (this.popupWindow.mTouchInterceptor.onTouch(this, paramMotionEvent)))
      return true;
    return super.dispatchTouchEvent(paramMotionEvent);
  }

  /**
   * Routes accessibility events through the window's content view when one is set.
   */
  public void sendAccessibilityEvent(int eventType)
  {
    if (this.popupWindow.mContentView != null)
      this.popupWindow.mContentView.sendAccessibilityEvent(eventType);
    else
      super.sendAccessibilityEvent(eventType);
  }

  // Swaps the first two children so the leading arrow is drawn over the container.
  protected int getChildDrawingOrder(int childCount, int drawingIndex)
  {
    // The index swap assumes no more than the three children built in the constructor.
    if (childCount > 3)
      throw new RuntimeException("getChildDrawingOrder():" + childCount);
    // With three children the drawing order becomes container, firstView, lastView: drawing index
    // 0 maps to child 1, and 1 maps to child 0.
    switch (drawingIndex)
    {
    default:
      break;
    case 0:
      drawingIndex = 1;
      break;
    case 1:
      drawingIndex = 0;
      break;
    }
    return drawingIndex;
  }
}
