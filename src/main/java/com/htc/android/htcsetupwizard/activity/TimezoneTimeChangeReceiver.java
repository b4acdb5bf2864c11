/*
 * Broadcast receiver that refreshes the activity's summaries for any intent it receives. The
 * registered filter decides which broadcasts arrive.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class TimezoneTimeChangeReceiver extends BroadcastReceiver {
    final TimezoneActivity activity;

    TimezoneTimeChangeReceiver(final TimezoneActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("OOBE_TimezoneActivity", "Receive broadcast");
        this.activity.updateSummaries();
    }
}
