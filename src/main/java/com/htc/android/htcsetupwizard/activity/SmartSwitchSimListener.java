package com.htc.android.htcsetupwizard.activity;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.util.Log;

/**
 * Listens to one slot's subscription and queues an update (MSG_UPDATE, 100) on each service state
 * change, unless one is already pending.
 */
class SmartSwitchSimListener extends PhoneStateListener {
    final SetPrimaryAndSmartSwitchSIMActivity activity;
    private final int slotId;
    /** The subscription listened to: the activity listens through a manager made for it. */
    final int subId;

    SmartSwitchSimListener(SetPrimaryAndSmartSwitchSIMActivity activity, int slotId, int subId) {
        this.subId = subId;
        this.activity = activity;
        this.slotId = slotId;
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        Log.i("OOBE_SetPrimaryAndSmartSwitchSIMActivity", "onServiceStateChanged slot " + slotId + ": " + serviceState.getState());
        if (!activity.mHandler.hasMessages(100)) {
            activity.mHandler.sendEmptyMessage(100);
        }
    }
}
