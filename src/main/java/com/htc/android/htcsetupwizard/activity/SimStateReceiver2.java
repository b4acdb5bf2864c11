/*
 * Finishes the PoaVzwActivity it holds when a broadcast reports the SIM state extra "ss" as
 * ABSENT; the page stays open for any other state.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Closes the POA page opened outside OOBE once its SIM is removed.
 */
class SimStateReceiver2 extends BroadcastReceiver {
    final PoaVzwActivity activity;

    SimStateReceiver2(PoaVzwActivity activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        // The sticky replay sent at registration is skipped, so only a later SIM change can close
        // the page.
        if (intent == null || isInitialStickyBroadcast()) {
            return;
        }
        String simState = intent.getStringExtra("ss");
        Log.i("OOBE_PoaVzwActivity", "SIM state: " + simState);
        // The constant comes first so that a missing extra gives false rather than throwing.
        if ("ABSENT".equals(simState)) {
            activity.finish();
        }
    }
}
