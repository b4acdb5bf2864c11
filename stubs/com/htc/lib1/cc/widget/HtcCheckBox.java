// Stand-in for the UI control library's check box: the framework's own CheckBox, which shows its
// text and holds its checked state.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.widget.CheckBox;

public class HtcCheckBox extends CheckBox {

    public HtcCheckBox(Context context) {
        super(context);
    }
}
