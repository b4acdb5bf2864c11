/*
 * Handler that the smart-switch SIM listeners queue message 100 to. It reloads the SIM state, then
 * rebuilds the list, in that order, and ignores any other message code.
 */
package com.htc.android.htcsetupwizard.activity;

import android.os.Handler;
import android.os.Message;

class SmartSwitchHandler extends Handler {
    final SetPrimaryAndSmartSwitchSIMActivity activity;

    SmartSwitchHandler(SetPrimaryAndSmartSwitchSIMActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
        // MSG_UPDATE: reload the SIM state, then refill the list.
        case 100:
            activity.initSimState();
            activity.rebuildLayout();
            break;
        }
    }
}
