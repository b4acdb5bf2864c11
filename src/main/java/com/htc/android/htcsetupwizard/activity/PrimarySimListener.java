package com.htc.android.htcsetupwizard.activity;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.util.Log;

/**
 * Listens to one slot's subscription; each service state change reloads the SIM info and refills
 * the list, so the operator names follow the network.
 */
class PrimarySimListener extends PhoneStateListener {
    final SetPrimarySIMActivity activity;
    private final int slotId;
    /** The subscription listened to: the activity listens through a manager made for it. */
    final int subId;

    PrimarySimListener(SetPrimarySIMActivity activity, int slotId, int subId) {
        this.subId = subId;
        this.activity = activity;
        this.slotId = slotId;
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        Log.i("OOBE_SetPrimarySIMActivity", "onServiceStateChanged slot " + slotId + ": " + serviceState.getState());
        activity.loadSimInfo();
        activity.rebuildLayout();
    }
}
