/*
 * Ends the OTA wait started by OtaProgressController. A timeout, or an ota_required value that has
 * been decided, dismisses the dialog and cancels the other pending message.
 */
package com.htc.android.htcsetupwizard.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class OtaReadyHandler extends Handler {

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 100:
                Log.d("OOBE_OtaActivity", "OTA ready check timeout!");
                // Removing the queued poll keeps it from reporting ready after the timeout has
                // already fired.
                if (OtaProgressController.handler.hasMessages(101)) {
                    OtaProgressController.handler.removeMessages(101);
                }
                OtaProgressController.dismissProgressDialog();
                if (OtaProgressController.listener != null) {
                    OtaProgressController.listener.onTimeout();
                }
                break;
            case 101:
                if (OtaProgressController.getOtaRequired() == -1) {
                    // Still -1, so it polls again in 1 s, until the 10 s timeout fires.
                    OtaProgressController.handler.sendEmptyMessageDelayed(101, 1000L);
                } else {
                    if (OtaProgressController.handler.hasMessages(100)) {
                        OtaProgressController.handler.removeMessages(100);
                    }
                    OtaProgressController.dismissProgressDialog();
                    // The setting is read again here. For example, 0 calls onReady, while 1
                    // dismisses the dialog without any callback.
                    if (OtaProgressController.getOtaRequired() != 1 && OtaProgressController.listener != null) {
                        OtaProgressController.listener.onReady();
                    }
                }
                break;
        }
    }
}
