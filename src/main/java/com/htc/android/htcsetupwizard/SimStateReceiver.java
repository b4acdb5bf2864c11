package com.htc.android.htcsetupwizard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * With the SIM gone no cellular network can come, so HipriConnectionHelper's timeout step runs at
 * once (arg1 0, not the scheduled -1) and reports the failure.
 */
class SimStateReceiver extends BroadcastReceiver {
    final HipriConnectionHelper owner;

    SimStateReceiver(HipriConnectionHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && "ABSENT".equals(intent.getStringExtra("ss")) && owner.handler != null) {
            Log.d(HipriConnectionHelper.TAG, "SIM absent");
            owner.handler.sendEmptyMessage(HipriConnectionHelper.MSG_TIME_OUT);
        }
    }
}
