/*
 * Keeps a showing bubble popup attached to its anchor on every layout pass. If the anchor from
 * mParent is missing or not shown, the popup is dismissed. Otherwise it is repositioned only when
 * the anchor's window location has changed: direction 5 shows it again centered, and any other
 * direction updates it in place.
 */
package com.htc.lib1.cc.widget;

import android.view.View;
import android.view.ViewTreeObserver;

class PopupBubbleWindow$2
  implements ViewTreeObserver.OnGlobalLayoutListener
{
  final PopupBubbleWindow popupWindow;

  PopupBubbleWindow$2(PopupBubbleWindow window)
  {
    this.popupWindow = window;
  }

  public void onGlobalLayout()
  {
    View localView;
    if (this.popupWindow.mParent != null)
      localView = (View)this.popupWindow.mParent.get();
    else
      localView = null;
    if (!this.popupWindow.isShowing())
      return;
    if ((localView == null) || (!localView.isShown()))
    {
      this.popupWindow.dismiss();
      return;
    }
    // The old coordinates are saved first because the call below overwrites mDrawingLocation in
    // place.
    int previousX = this.popupWindow.mDrawingLocation[0];
    int previousY = this.popupWindow.mDrawingLocation[1];
    localView.getLocationInWindow(this.popupWindow.mDrawingLocation);
    if ((this.popupWindow.mDrawingLocation[0] == previousX) && (this.popupWindow.mDrawingLocation[1] == previousY))
      return;
    if (this.popupWindow.mExpandDirection == 5)
    {
      this.popupWindow.dismiss();
      // Gravity 17 is CENTER; for this direction the popup is dismissed and shown again instead of
      // updated.
      this.popupWindow.showAtLocation(localView, 17, this.popupWindow.mXoff, this.popupWindow.mYoff);
      return;
    }
    this.popupWindow.update(localView, true, this.popupWindow.mXoff, this.popupWindow.mYoff, true, this.popupWindow.getWidth(), this.popupWindow.getHeight());
  }
}
