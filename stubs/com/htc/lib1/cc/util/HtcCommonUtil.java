// Stand-in for the UI control library's theme helper: reads the common theme colours from the
// context's theme, filling in the device default theme's values for those the app's style leaves unset.
package com.htc.lib1.cc.util;

import android.content.Context;
import android.content.res.TypedArray;

public class HtcCommonUtil {

    /**
     * Adds the device default theme under the context's theme without overriding what is set.
     * Only category 0, the default, is used; any other is taken as 0.
     */
    public static void initTheme(Context context, int category) {
        context.getTheme().applyStyle(android.R.style.Theme_DeviceDefault, false);
    }

    /** index 8 is the primary colour, 6 the secondary (the primary's dark shade), 22 the accent. */
    public static int getCommonThemeColor(Context context, int index) {
        int attr;
        switch (index) {
            case 6:
                attr = android.R.attr.colorPrimaryDark;
                break;
            case 8:
                attr = android.R.attr.colorPrimary;
                break;
            case 22:
                attr = android.R.attr.colorAccent;
                break;
            default:
                throw new IllegalArgumentException("no common theme color " + index);
        }
        TypedArray a = context.obtainStyledAttributes(new int[] {attr});
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }
}
