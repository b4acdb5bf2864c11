/*
 * Checks for, and waits on, the sticky extra SIM state broadcast. hasExtraSimStateSent and
 * isSupportedSim pass a null receiver to registerReceiver, which only returns the current sticky
 * intent. waitForExtraSimState registers ExtraSimStateReceiver and posts ExtraSimTimeoutRunnable
 * 60 seconds out. Whichever comes first calls release, which unregisters, removes the timeout and
 * runs the callback.
 */
package com.htc.android.htcsetupwizard.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.htc.lib3.phonecontacts.telephony.IccCardConstantsValues;
import com.htc.lib3.phonecontacts.telephony.TelephonyIntentsValues;

public class ExtraSimStateHelper {
    private static final IntentFilter simStateFilter = new IntentFilter(
            TelephonyIntentsValues.actionExtraSimStateChanged);
    private Context context;
    private BroadcastReceiver simStateReceiver;
    /**
     * Bound to the looper of the thread that builds this helper, which is where the timeout runs.
     */
    private Handler timeoutHandler = new Handler();
    private final Runnable timeoutRunnable = new ExtraSimTimeoutRunnable(this);
    private Runnable onDoneCallback;

    public ExtraSimStateHelper(Context context) {
        this.context = context;
    }

    public boolean hasExtraSimStateSent() {
        final Intent stickyIntent = context.registerReceiver(null, simStateFilter);
        boolean hasSent = stickyIntent != null && TelephonyIntentsValues.actionExtraSimStateChanged.equals(stickyIntent.getAction());
        Log.i("OOBE_ExtraSimStateHelper", "hasExtraSimStateSent: " + hasSent);
        return hasSent;
    }

    public void waitForExtraSimState(Runnable callBack) {
        onDoneCallback = callBack;
        simStateReceiver = new ExtraSimStateReceiver(this);
        // A receiver registered for a sticky broadcast gets the current sticky intent at once, so
        // if the state was already sent the wait ends right away.
        context.registerReceiver(simStateReceiver, simStateFilter, Context.RECEIVER_EXPORTED);
        timeoutHandler.postDelayed(timeoutRunnable, 60000);
    }


    public static boolean isSupportedSim(Context context) {
        final Intent stickyIntent = context.registerReceiver(null, simStateFilter);
        // Defaults to supported. A missing sticky intent, or a missing type extra that reads as
        // -1, keeps true. Only the two UICC type values give false.
        boolean supported = true;
        if (stickyIntent != null && TelephonyIntentsValues.actionExtraSimStateChanged.equals(stickyIntent.getAction())) {
            int simCardType = stickyIntent.getIntExtra(IccCardConstantsValues.intentKeyIccType, -1);
            Log.w("OOBE_ExtraSimStateHelper", "simCardType = " + simCardType);
            if (IccCardConstantsValues.uicc2gType == simCardType || IccCardConstantsValues.uicc3gType == simCardType) {
                supported = false;
            }
        } else {
            Log.w("OOBE_ExtraSimStateHelper", "isSupportedSim: no stickyIntent");
        }
        return supported;
    }

    final void release() {
        if (simStateReceiver != null) {
            context.unregisterReceiver(simStateReceiver);
            simStateReceiver = null;
        }
        timeoutHandler.removeCallbacksAndMessages(null);
        // The callback is cleared after it runs, so a second release finds nothing to unregister
        // or run.
        if (onDoneCallback != null) {
            onDoneCallback.run();
            onDoneCallback = null;
        }
    }
}
