// Stand-in for the UI control library's action bar helper: the height of an action bar in the
// context's theme (the framework's actionBarSize).
package com.htc.lib1.cc.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public class ActionBarUtil {

    /** With withStatusBar, the status bar's height is added. */
    public static int getActionBarHeight(Context context, boolean withStatusBar) {
        TypedValue value = new TypedValue();
        int height = 0;
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            height = TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        if (withStatusBar) {
            Resources res = context.getResources();
            int id = res.getIdentifier("status_bar_height", "dimen", "android");
            if (id != 0) {
                height += res.getDimensionPixelSize(id);
            }
        }
        return height;
    }
}
