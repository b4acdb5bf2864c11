package com.htc.android.htcsetupwizard.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Refreshes the primary SIM page when a SIM state changes.
 */
class SimStateReceiver3 extends BroadcastReceiver {
    final SetPrimarySIMActivity activity;

    SimStateReceiver3(SetPrimarySIMActivity activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        // The sticky replay on registration is ignored; onResume has just loaded the same state.
        if (intent == null || isInitialStickyBroadcast()) {
            return;
        }
        Log.i("OOBE_SetPrimarySIMActivity", "SIM state: " + intent.getStringExtra("ss"));
        activity.selectPrimarySlot();
        activity.rebuildLayout();
    }
}
