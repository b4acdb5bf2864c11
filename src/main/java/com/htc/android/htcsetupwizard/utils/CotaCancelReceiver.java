/*
 * Forwards the cancel broadcast to its COTAHelper, where onCotaReceive2 stops the timeout,
 * unregisters both receivers and reports that no update is needed.
 */
package com.htc.android.htcsetupwizard.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class CotaCancelReceiver extends BroadcastReceiver {
    final COTAHelper owner;

    CotaCancelReceiver(COTAHelper owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        owner.onCotaReceive2(context, intent);
    }

}
