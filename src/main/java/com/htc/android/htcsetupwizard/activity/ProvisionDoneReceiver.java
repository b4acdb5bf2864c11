package com.htc.android.htcsetupwizard.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ProvisionDoneReceiver extends BroadcastReceiver {
    final SummaryVzwActivity activity;

    ProvisionDoneReceiver(final SummaryVzwActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Contact provisioning ended: the contacts row is enabled again and the receiver dropped.
        this.activity.updateContactsPref();
    }
}
