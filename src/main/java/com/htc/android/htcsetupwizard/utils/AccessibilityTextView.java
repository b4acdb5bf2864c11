/*
 * A TextView that installs a TextViewAccessibilityHelper as its accessibility delegate, so each
 * hover event goes to that helper first.
 */
package com.htc.android.htcsetupwizard.utils;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class AccessibilityTextView extends TextView {
    private TextViewAccessibilityHelper hoverHelper;
    
    public AccessibilityTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.hoverHelper = new TextViewAccessibilityHelper(this);
        ViewCompat.setAccessibilityDelegate(this, this.hoverHelper);
    }

    public AccessibilityTextView(Context context) {
        this(context, null);
    }

    @Override
    protected boolean dispatchHoverEvent(MotionEvent event) {
        // The helper goes first; super.dispatchHoverEvent runs only when the helper is missing or
        // does not consume the event.
        return ((this.hoverHelper != null) && (this.hoverHelper.dispatchHoverEvent(event))) || super.dispatchHoverEvent(event);
    }
}
