/*
 * Handles the delayed message 206 that COTAHelper posts with its check-in broadcast. If no reply
 * removed it in time, it unregisters the receivers and reports that no update is needed. Other
 * message codes are ignored.
 */
package com.htc.android.htcsetupwizard.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class CotaTimeoutHandler extends Handler{
    final COTAHelper owner;
    CotaTimeoutHandler(COTAHelper owner){
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 206:
                owner.unregisterCotaReceivers();
                Log.w("OOBE_COTAHelper", "wait for COTA client TIMEOUT!!!");
                owner.processAfterCotaCheck(false);
                break;
        }
    }
}
