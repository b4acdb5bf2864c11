// Stand-in for the UI control library's two-line list item text: the framework's own LinearLayout
// showing a primary text above a secondary one.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds both lines as plain TextViews in Material subhead and body styles; each setter passes
 * straight to one line, and the secondary starts single-line.
 */
public class HtcListItem2LineText extends LinearLayout {
    private final TextView primary;
    private final TextView secondary;

    public HtcListItem2LineText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        primary = new TextView(context);
        primary.setTextAppearance(android.R.style.TextAppearance_Material_Subhead);
        addView(primary);
        secondary = new TextView(context);
        secondary.setTextAppearance(android.R.style.TextAppearance_Material_Body1);
        secondary.setSingleLine(true);
        addView(secondary);
    }

    public void setPrimaryText(CharSequence text) {
        primary.setText(text);
    }

    public void setPrimaryText(int resId) {
        primary.setText(resId);
    }

    public void setSecondaryText(CharSequence text) {
        secondary.setText(text);
    }

    public void setSecondaryText(int resId) {
        secondary.setText(resId);
    }

    public void setSecondaryTextVisibility(int visibility) {
        secondary.setVisibility(visibility);
    }

    public void setSecondaryTextSingleLine(boolean singleLine) {
        secondary.setSingleLine(singleLine);
    }
}
