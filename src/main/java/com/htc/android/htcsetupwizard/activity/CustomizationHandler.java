/*
 * Handler on the customization activity that turns numbered messages into UI actions. Messages 13
 * and 12 show the loading or unlocking dialog unless the activity is finishing. Messages 16 and 17
 * poll the second SIM slot. Message 15 is the setup-service timeout: while the SIM is locked it
 * re-arms itself every 240000 ms (four minutes), and otherwise it goes on to handleMultiSim.
 */
package com.htc.android.htcsetupwizard.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class CustomizationHandler extends Handler
{
    final CustomizationActivity activity;

    CustomizationHandler(CustomizationActivity activity) {
	this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
	switch (msg.what) {
	case 13:
	    if (!(this.activity.isFinishing()))
		this.activity.showLoadingDialog();
	    break;
	case 12:
	    if (!(this.activity.isFinishing()))
		this.activity.showUnlockingDialog();
	    break;
	case 16:
	    // Message 16 retries every 1000 ms until the activity is resumed. Message 17 polls at
	    // once.
	    if (this.activity.resumed)
		this.activity.pollSlot2SimState();
	    else
		this.activity.handler.sendEmptyMessageDelayed(16, 1000L);
	    break;
	case 17:
	    this.activity.pollSlot2SimState();
	    break;
	case 15:
	    Log.w("OOBE_CustomizationActivity", "Setup service timeout!!!");
	    if (this.activity.simLocked)
		this.activity.handler.sendEmptyMessageDelayed(15, 240000L);
	    else
		this.activity.handleMultiSim();
	}
    }
}
