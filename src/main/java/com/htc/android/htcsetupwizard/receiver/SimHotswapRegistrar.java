/*
 * Holds at most one SimHotswapReceiver registered on the given context for SIM state changes.
 * registerReceiver does nothing while a receiver is held; unregisterReceiver releases it, logging
 * instead of throwing if the platform rejects the call, and then drops the reference so a later
 * register creates a fresh receiver.
 */
package com.htc.android.htcsetupwizard.receiver;

import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

public class SimHotswapRegistrar {

    private Context context;
    private SimHotswapReceiver receiver = null;

    public SimHotswapRegistrar(Context context) {
        this.context = context;
    }

    public void registerReceiver() {
        if (receiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(SimHotswapReceiver.ACTION_SIM_STATE_CHANGED);
            receiver = new SimHotswapReceiver();
            context.registerReceiver(receiver, intentFilter);
            Log.w(SimHotswapReceiver.TAG_RECEIVER, "registerSimHotswapReceiver");
        }
    }

    public void unregisterReceiver() {
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                Log.w(SimHotswapReceiver.TAG_RECEIVER, "unregisterSimHotswapReceiver", e);
            }
            receiver = null;
        }
    }
}
