/*
 * Screen on/off receiver that treats the service's enabled flag as the last known screen state, so
 * only a real transition triggers work. Going from off to on clears the OOBE monitor and, when Att
 * is installed, re-arms its status check. Going from on to off starts the OOBE monitor if OOBE is
 * unfinished and clears it otherwise.
 */
package com.htc.android.htcsetupwizard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class ScreenStateReceiver extends BroadcastReceiver
{
    final AutoShutdownService service;

    ScreenStateReceiver(AutoShutdownService service)
    {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent.getAction().equals("android.intent.action.SCREEN_ON"))
        {
            Log.v("AutoShutdownService", "onReceive: Screen_On");
            if (!service.enabled)
            {
                Log.v("AutoShutdownService", "onReceive: clear the monitor OOBE status.");
                service.clearMonitorOobeStatus();
                if (service.isAttInstalled)
                    service.setMonitorAttOobeStatus();
            }
            service.enabled = true;
        }
        else
        {
            // Any action other than SCREEN_ON is treated as screen off, which matches the two
            // actions the receiver is registered for.
            Log.v("AutoShutdownService", "onReceive: Screen_Off");
            if (service.enabled)
            {
                Log.v("AutoShutdownService", "onReceive: Start to check if need to monitor OOBE status.");
                if (!service.isOobeStatusFinished())
                    service.startMonitorOobeStatus();
                else
                    service.clearMonitorOobeStatus();
            }
            service.enabled = false;
        }
    }
}
