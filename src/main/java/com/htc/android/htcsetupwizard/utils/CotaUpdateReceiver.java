/*
 * Forwards the update broadcast to its COTAHelper, which cancels the timeout, unregisters both
 * receivers, keeps the intent and reports the update as required.
 */
package com.htc.android.htcsetupwizard.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class CotaUpdateReceiver extends BroadcastReceiver {
    final COTAHelper owner;

    CotaUpdateReceiver(COTAHelper owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        owner.onCotaReceive2(context, intent);
    }
}
