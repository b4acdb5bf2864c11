// Stand-in for the UI control library's rimmed button: the framework's own Button, showing its text
// and calling its click listener.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class HtcRimButton extends Button {

    public HtcRimButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
