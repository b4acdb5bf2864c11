/*
 * Turns OTA activation status messages into changes on OtaVzwActivity. In-progress statuses show
 * the progress dialog and end statuses clear the in-progress state. Success may also set up a
 * demo-mode tap listener.
 */
package com.htc.android.htcsetupwizard.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.utils.VzwDemoModeHelper;

class OtaVzwHandler extends Handler {

    final OtaVzwActivity activity;

    OtaVzwHandler(OtaVzwActivity activity) {
        this.activity = activity;
    }

	@Override
	public void handleMessage(Message message) {
        super.handleMessage(message);
        // Messages that arrive after the activity is destroyed are dropped, so no views or dialogs
        // are touched.
        if (this.activity.destroyed)
            return;
        switch (message.what)
        {
        default:
            break;

        case -3:
            Log.d("OOBE_OtaVzwActivity", "Handler:TIMEOUT");
            this.activity.setInProgress(false);
            break;

        case -11:
            Log.d("OOBE_OtaVzwActivity", "Handler:OTA_TIMEOUT");
            // Clears every pending message and callback on this handler before reporting status
            // -3, so nothing queued earlier runs afterwards.
            removeCallbacksAndMessages(null);
            this.activity.handleStatus(-3);
            break;

        // Message 1 is sent by PoaCheckRunnable when the POA state changes.
        case 1:
            this.activity.showProgressDialog();
            break;

        case 3:
            Log.d("OOBE_OtaVzwActivity", "Handler:INITIAL");
            this.activity.showProgressDialog();
            break;

        case -1:
            Log.d("OOBE_OtaVzwActivity", "Handler:FAILED");
            this.activity.setInProgress(false);
            break;

        case -2:
            Log.d("OOBE_OtaVzwActivity", "Handler:COLD_SIM");
            this.activity.setInProgress(false);
            break;

        case 0:
            Log.d("OOBE_OtaVzwActivity", "Handler:SUCCESS");
            this.activity.setInProgress(false);
            // Success goes on to set up the demo-mode helper only when neither launchByIcon nor
            // launchedNotByOobe is set.
            if ((this.activity.launchByIcon) || (this.activity.launchedNotByOobe)) {
                break;
            }
            this.activity.otaHelper = new VzwDemoModeHelper(this.activity);
            if (this.activity.otaHelper.hasTriesLeft()) {
                Log.d("OOBE_OtaVzwActivity", "set DemoModeClickListener");
                this.activity.findViewById(R.id.information_text).setOnClickListener(this.activity.otaHelper.getTapListener());
            }
            break;
        }
    }
}
