/*
 * Broadcast receiver that routes SIM state changes and customization-service broadcasts to the
 * customization activity. SIM changes from any slot other than index 1 reach onSimStateChanged,
 * after the private broadcast is checked against TelephonyManager. The customization-change, CSL
 * and picker actions each cancel the pending message 15 timeout first, then continue setup through
 * handleMultiSim, launchCslSelection or launchCustomizationPicker. The reset-RIL action restarts
 * that timeout at 240000 ms instead of cancelling it.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

class CustomizationStateReceiver extends BroadcastReceiver
{
    final CustomizationActivity activity;

    CustomizationStateReceiver(CustomizationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();

        if (("android.intent.action.SIM_STATE_CHANGED".equals(action)) || ("com.htc.oobe.sim_state_changed".equals(action))) {
            // A missing phone extra defaults to 0, so such broadcasts are treated as coming from
            // the first slot.
            int slotPosition = intent.getIntExtra("phone", 0);
            String state = null;
            int simStateInt = 0;

            // Only index 1 is dropped here; every other index goes on, including values above 1.
            if (slotPosition == 1) {
                Log.i("OOBE_CustomizationActivity", "slot2 SIM state passed!");
                return;
            }

            // state is null when the ss extra is absent; null matches none of the checks below and
            // is passed to onSimStateChanged as is.
            state = intent.getStringExtra("ss");

            // The private broadcast is dropped when it disagrees with TelephonyManager. ABSENT
            // needs SIM_STATE_ABSENT, LOADED needs SIM_STATE_READY, and LOCKED needs PIN_REQUIRED,
            // PUK_REQUIRED or NETWORK_LOCKED. Other state strings pass.
            if ("com.htc.oobe.sim_state_changed".equals(action))
            {
                TelephonyManager teleMgr = TelephonyManager.from(context);
                simStateInt = teleMgr.getSimState(slotPosition);
                if (((("ABSENT".equals(state)) && (TelephonyManager.SIM_STATE_ABSENT != simStateInt)) || (("LOADED".equals(state)) && (TelephonyManager.SIM_STATE_READY != simStateInt))) || ((("LOCKED".equals(state)) && (TelephonyManager.SIM_STATE_PIN_REQUIRED != simStateInt) && (TelephonyManager.SIM_STATE_PUK_REQUIRED != simStateInt)) && (TelephonyManager.SIM_STATE_NETWORK_LOCKED != simStateInt)))
                {
                    Log.w("OOBE_CustomizationActivity", "drop oobe sim_state_changed[" + slotPosition + "] " + state + " (" + simStateInt + ")");

                    return;
                }
            }
            this.activity.onSimStateChanged(state);
        } else if ("com.htc.intent.action.CUSTOMIZATION_CHANGE".equals(action)) {
            // Cancelling the timeout before moving on keeps message 15 from later calling
            // handleMultiSim a second time.
            if (this.activity.handler.hasMessages(15)) {
                Log.i("OOBE_CustomizationActivity", "remove timeout message!");
                this.activity.handler.removeMessages(15);
            }
	    this.activity.handleMultiSim();
        } else if ("com.htc.action.CSL".equals(action)) {
            if (this.activity.handler.hasMessages(15)) {
                Log.i("OOBE_CustomizationActivity", "remove timeout message!");
                this.activity.handler.removeMessages(15);
            }
	    this.activity.launchCslSelection();
        } else if ("com.htc.action.CustomizationPicker".equals(action)) {
            if (this.activity.handler.hasMessages(15)) {
                Log.i("OOBE_CustomizationActivity", "remove timeout message!");
                this.activity.handler.removeMessages(15);
            }
	    this.activity.launchCustomizationPicker();
        } else if ("com.htc.CustomizationSetup.action.resetril".equals(action)) {
            // Removing before sending keeps at most one pending timeout, so a second reset pushes
            // the deadline out instead of queuing another message.
            if (this.activity.handler.hasMessages(15)) {
                Log.i("OOBE_CustomizationActivity", "remove timer");
                this.activity.handler.removeMessages(15);
            }
            Log.i("OOBE_CustomizationActivity", "reset timer by reset ril");
            this.activity.handler.sendEmptyMessageDelayed(15, 240000L);
        }
    }
}
