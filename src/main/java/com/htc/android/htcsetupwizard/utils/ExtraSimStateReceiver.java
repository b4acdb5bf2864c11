/*
 * Ends the wait on any extra SIM state broadcast, without reading the intent, by calling release,
 * which also cancels the timeout and runs the done callback.
 */
package com.htc.android.htcsetupwizard.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class ExtraSimStateReceiver extends BroadcastReceiver {
    final ExtraSimStateHelper owner;

    ExtraSimStateReceiver(ExtraSimStateHelper owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("OOBE_ExtraSimStateHelper", "onReceive");
        owner.release();
    }
}
