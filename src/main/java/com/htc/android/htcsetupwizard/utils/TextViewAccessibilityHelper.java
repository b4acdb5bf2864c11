/*
 * Exposes each ClickableSpan inside a TextView as a separate accessibility node through
 * ExploreByTouchHelper. A span's virtual view id is its start offset in the text, and getSpanAt
 * maps an id back by looking for spans that cover that offset. Hit testing, listing, event and
 * node population, and click handling all rely on this mapping, while node bounds come from the
 * text layout. Listing the visible views also, once, clears focusability on every ancestor's
 * children.
 */
package com.htc.android.htcsetupwizard.utils;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v4.widget.ExploreByTouchHelper;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import java.util.List;

public class TextViewAccessibilityHelper
extends ExploreByTouchHelper
{
    private TextView textView;
    private Rect textBounds = new Rect();
    
    public TextViewAccessibilityHelper(TextView t)
    {
        super(t);
        this.textView = t;
    }
    
    // Returns the start offset of the single clickable span under the point, or Integer.MIN_VALUE if none
    @Override
    protected int getVirtualViewAt(float x, float y)
    {
        // Integer.MIN_VALUE is ExploreByTouchHelper's invalid id. A point covered by several spans
        // also yields it, because only a single match is accepted.
        int result = Integer.MIN_VALUE;
        try {
            CharSequence text = this.textView.getText();
            if (text instanceof Spanned) {
                Spanned spanned = (Spanned) text;
                // For example, touching the third character of a link spanning offsets 10 to 20
                // gives offset 12, whose span yields id 10.
                int offset = this.textView.getOffsetForPosition(x, y);
                ClickableSpan[] spans = spanned.getSpans(offset, offset, ClickableSpan.class);
                if (spans.length == 1) {
                    result = spanned.getSpanStart(spans[0]);
                }
            }
            
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return result;
    }

    @Override
    protected void getVisibleVirtualViews(List<Integer> virtualViewIds)
    {
        try {
            // Runs every time the host lists its virtual views, but the flag limits the sibling
            // pass to the first call.
            hideSiblingsFromFocus();
            CharSequence text = this.textView.getText();
            if (text instanceof Spanned) {
                Spanned spanned = (Spanned) text;
                ClickableSpan[] spans = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
                for (int i=0; i<spans.length; i++) {
                    // Ids are start offsets, so two spans that start at the same offset share one
                    // id.
                    virtualViewIds.add(spanned.getSpanStart(spans[i]));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPopulateEventForVirtualView(int virtualViewId, AccessibilityEvent event)
    {
        try {
            // An id that no longer matches exactly one span falls back to the whole text.
            ClickableSpan span = getSpanAt(virtualViewId);
            if (span != null) {
                event.setContentDescription(getSpanText(span));
            } else {
                event.setContentDescription(this.textView.getText());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle arguments)
    {
        if (action == AccessibilityNodeInfoCompat.ACTION_CLICK) {
            try {
                ClickableSpan span = getSpanAt(virtualViewId);
                if (span != null) {
                    span.onClick(this.textView);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return false;
    }

    @Override
    protected void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat node)
    {
        try {
            ClickableSpan span = getSpanAt(virtualViewId);
            if (span != null) {
                node.setContentDescription(getSpanText(span));
                getSpanBounds(span, this.textBounds);
                // The click action and span bounds are set only when the span's rectangle is
                // non-empty; otherwise the node falls through to the whole-text fallback.
                if (!this.textBounds.isEmpty()) {
                    node.addAction(AccessibilityNodeInfoCompat.ACTION_CLICK);
                    node.setBoundsInParent(this.textBounds);
                    return;
                }
            }
            // Fall back to the whole text with minimal non-empty bounds
            node.setContentDescription(this.textView.getText());
            // ExploreByTouchHelper rejects a node whose parent bounds are not set, so a 1x1 box is
            // given even when no span matches.
            this.textBounds.set(0, 0, 1, 1);
            node.setBoundsInParent(this.textBounds);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Computes the span's box in view coordinates. It starts from the line bounds of the first
     * offset's line and narrows them to the two offsets' x positions when both offsets fall on the
     * same line.
     */
    private Rect getSpanBounds(ClickableSpan span, Rect rect)
    {
        CharSequence text = this.textView.getText();
        rect.setEmpty();
        if (text instanceof Spanned) {
            Spanned spanned = (Spanned) text;
            Configuration configuration = this.textView.getResources().getConfiguration();
            int rightPosition = -1;
            int leftPosition = -1;
            // Despite the names, rightPosition is the offset whose x becomes rect.left: the span
            // start in left-to-right layouts and the span end in right-to-left ones.
            if (configuration.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                rightPosition = spanned.getSpanEnd(span);
                leftPosition = spanned.getSpanStart(span);
            } else {
                rightPosition = spanned.getSpanStart(span);
                leftPosition = spanned.getSpanEnd(span);
            }
            // getLayout returns null before the first layout pass; the resulting exception is
            // caught by the calling methods.
            Layout layout = this.textView.getLayout();
            float rightX = layout.getPrimaryHorizontal(rightPosition);
            float leftX = layout.getPrimaryHorizontal(leftPosition);
            int topPosition = layout.getLineForOffset(rightPosition);
            int bottomPosition = layout.getLineForOffset(leftPosition);
            layout.getLineBounds(topPosition, rect);
            rect.left = (int) rightX;
            // For a span that wraps, the right edge stays at the line's right bound, so the box
            // runs from the span's x to the end of its first line.
            if (bottomPosition == topPosition) {
                rect.right = (int) leftX;
            }
            
            // In right-to-left layouts a reversed box is replaced by the full width of the first
            // line.
            if (configuration.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL && (rect.left > rect.right || leftX > rightX)) {
                layout.getLineBounds(topPosition, rect);
                rect.left = 0;
                rect.right = layout.getWidth();
            }
            // Layout coordinates exclude padding and compound drawables, so the total padding
            // shifts the box into view coordinates.
            rect.offset(this.textView.getTotalPaddingLeft(), this.textView.getTotalPaddingTop());
        }
        
        return rect;
    }

    /**
     * Returns null unless exactly one ClickableSpan covers the offset.
     */
    private ClickableSpan getSpanAt(int index)
    {
        CharSequence text = this.textView.getText();
        if (text instanceof Spanned) {
            Spanned spanned = (Spanned) text;
            ClickableSpan[] spans = spanned.getSpans(index, index, ClickableSpan.class);
            if (spans.length == 1) {
                return spans[0];
            }
        }
        return null;
    }
    
    /**
     * Returns only the span's characters, or the full text when it is not Spanned.
     */
    private CharSequence getSpanText(ClickableSpan span) {
        CharSequence result = this.textView.getText();
        if (result instanceof Spanned) {
            Spanned spanned = (Spanned) result;
            result = spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span));
        }
        
        return result;
    }
    
    /**
     * Once true, hideSiblingsFromFocus does nothing, and no code here restores focusability.
     */
    private boolean focusableDisabled = false;
    /**
     * Walks every ancestor up to the root and clears focusable on each direct child of each,
     * including the text view itself. Only views that report focusable are changed.
     */
    public void hideSiblingsFromFocus() {
        if (!focusableDisabled) {
            ViewParent rootView = this.textView.getParent();
            while (rootView != null) {
                if ((rootView instanceof ViewGroup)) {
                    ViewGroup siblings = (ViewGroup) rootView;
                    for (int i = 0; i < siblings.getChildCount(); i++) {
                        View v = siblings.getChildAt(i);
                        if (v.isFocusable()) {
                            v.setFocusable(false);
                        }
                    }
                }
                rootView = rootView.getParent();
            }
            focusableDisabled = true;
        }
    }
}
