/*
 * Broadcast receiver that turns the OOBE timeout broadcast into message 2 on the auto-shutdown
 * service's handler, where the shutdown decision is made. A null intent or null action is logged
 * and ignored. Other actions get only the exit log.
 */
package com.htc.android.htcsetupwizard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class OobeTimeoutReceiver extends BroadcastReceiver
{
    final AutoShutdownService service;

    OobeTimeoutReceiver(AutoShutdownService service)
    {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.v("AutoShutdownService", "OOBETimeoutReceiver::onReceive ++");
        if (intent == null)
        {
            Log.e("AutoShutdownService", "OOBETimeoutReceiver::onReceive intent is null");
            return;
        }
        String action = intent.getAction();
        if (action == null)
        {
            Log.e("AutoShutdownService", "OOBETimeoutReceiver::onReceive action is null");
            return;
        }
        if (action.equals("com.htc.oobe.OOBE_TIMEOUT"))
        {
            // Removing first keeps at most one message 2 queued, even if the broadcast arrives
            // repeatedly.
            service.handler.removeMessages(2);
            service.handler.sendEmptyMessage(2);
            Log.v("AutoShutdownService", "OOBETimeoutReceiver::onReceive sent timeout message.");
        }
        Log.v("AutoShutdownService", "OOBETimeoutReceiver::onReceive --");
    }
}
