/*
 * Marker type for popup dismissal listeners; it adds nothing to PopupWindow.OnDismissListener.
 */
package com.htc.lib1.cc.widget;

import android.widget.PopupWindow;

public abstract interface PopupBubbleWindow$OnUserDismissListener extends PopupWindow.OnDismissListener
{
}
