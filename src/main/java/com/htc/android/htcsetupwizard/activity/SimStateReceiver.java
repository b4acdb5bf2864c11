package com.htc.android.htcsetupwizard.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class SimStateReceiver extends BroadcastReceiver {
	final ConnectionTestActivity activity;

	SimStateReceiver(ConnectionTestActivity activity) {
		this.activity = activity;
	}

	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			// The sticky replay of the last SIM state is ignored, so only changes after
			// registration act.
			if (isInitialStickyBroadcast()) // ignore sticky intent.
				return;

			String action = intent.getAction();
			if (action.equals("android.intent.action.SIM_STATE_CHANGED")) {
				String simState = intent
						.getStringExtra("ss");
				Log.i("OOBE_ConnectionTestActivity", "SIM state: " + simState);

				// On SIM removal the state is re-read; the test stops and the activity closes only
				// if simAbsent holds afterwards.
				if ("ABSENT".equals(simState)) {
					activity.readSimState();
					if (activity.simAbsent) {
						Log.d("OOBE_ConnectionTestActivity", "no SIM and exit");
						activity.stopNetworkTest();
						activity.finish();
					}
				}
			}
		}
	}
}
