/*
 * Runs SIM hot-swap work for its SimHotswapReceiver on the handler's thread, dispatching on the
 * message codes that receiver defines and using the context stored by its latest onReceive.
 * Unknown codes are ignored.
 */
package com.htc.android.htcsetupwizard.receiver;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.htc.android.htcsetupwizard.activity.ProcessingDialogActivity;

class SimHotswapHandler extends Handler {
    final SimHotswapReceiver receiver;

    SimHotswapHandler(SimHotswapReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void handleMessage(Message msg) {
        Intent intent = null;
        switch (msg.what) {
        // msg.obj is the SIM_STATE_CHANGED intent; a missing phone extra falls back to slot 0, and
        // a missing state string is passed on as null.
        case SimHotswapReceiver.MSG_RECEIVER_LAUNCH_OOBE:
            intent = (Intent) msg.obj;
            String state = intent.getStringExtra(SimHotswapReceiver.EXTRA_SIM_STATE);
            int slot = intent.getIntExtra(SimHotswapReceiver.EXTRA_PHONE, 0);
            receiver.handleSimState(receiver.context, slot, state);
            break;
        // Finishes a live processing dialog if there is one, and clears the show flag even when no
        // instance exists.
        case SimHotswapReceiver.MSG_RECEIVER_DISMISS_PROCESSING_DIALOG:
            ProcessingDialogActivity dialog = ProcessingDialogActivity.getInstance();
            if (dialog != null) {
                Log.i(SimHotswapReceiver.TAG_RECEIVER, "dismiss dialog");
                dialog.finish();
            }
            ProcessingDialogActivity.setShouldShow(false);
            break;
        // Sets the show flag before starting the dialog activity, the reverse order of the dismiss
        // case.
        case SimHotswapReceiver.MSG_RECEIVER_SHOW_PROCESSING_DIALOG:
            ProcessingDialogActivity.setShouldShow(true);
            receiver.showProcessingDialog(receiver.context);
            break;
        case SimHotswapReceiver.MSG_RECEIVER_RELAUNCH_OOBE:
            receiver.launchOOBE(receiver.context);
            break;
        case SimHotswapReceiver.MSG_RECEIVER_SHOW_REBOOT_DIALOG:
            receiver.showRebootDialog(receiver.context);
            break;
        }
    }
}
