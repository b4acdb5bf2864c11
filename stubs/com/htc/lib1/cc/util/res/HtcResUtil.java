// Stand-in for the UI control library's resource helper: tells whether text of the current locale
// can be written in capitals, that is whether all its scripts have letter case.
package com.htc.lib1.cc.util.res;

import android.content.Context;
import android.icu.lang.UScript;

public class HtcResUtil {

    public static boolean isInAllCapsLocale(Context context) {
        for (int script : UScript.getCode(context.getResources().getConfiguration().getLocales().get(0))) {
            if (!UScript.isCased(script)) {
                return false;
            }
        }
        return true;
    }
}
