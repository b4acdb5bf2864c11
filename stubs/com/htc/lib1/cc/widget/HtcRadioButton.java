// Stand-in for the UI control library's radio button: the framework's own RadioButton, holding the
// checked state of a list item. The item takes the taps, so the button neither takes focus nor clicks.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class HtcRadioButton extends RadioButton {

    public HtcRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
        setClickable(false);
    }
}
