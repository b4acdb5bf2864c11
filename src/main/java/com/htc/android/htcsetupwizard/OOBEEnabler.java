/*
 * Performs no enabling: enableOOBE only logs a skip message and always returns true.
 */
package com.htc.android.htcsetupwizard;

import android.content.Context;
import android.util.Log;

public class OOBEEnabler {
    public static boolean enableOOBE(Context context) {
        Log.i("OOBE_Enabler", "skip enableOOBE");
        return true;
    }
}
