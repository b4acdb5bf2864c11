/*
 * Handler on a supplied looper that drives the auto-shutdown service through three message codes.
 * Message 1 either starts watching for the OOBE timeout broadcast and for screen on/off changes
 * or, if OOBE already finished, stops the service. Message 2 shuts the device down only when OOBE
 * is unfinished and has already launched, then stops the service. Message 3 checks the Att OOBE
 * status: it records the status as operated or re-arms the check while the screen is on.
 */
package com.htc.android.htcsetupwizard;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

final class AutoShutdownHandler extends Handler
{
    final AutoShutdownService service;

    public AutoShutdownHandler(AutoShutdownService service, Looper looper)
    {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg)
    {
        IntentFilter timeoutFilter;
        IntentFilter screenFilter;
        switch (msg.what)
        {
            case 1:
                Log.v("AutoShutdownService", "handleMessage: MSG_OOBE_STATUS_FINIED");
                if (!service.isOobeStatusFinished())
                {
                    Log.v("AutoShutdownService", "handleMessage: set to monitor the screen status.");
                    timeoutFilter = new IntentFilter();
                    timeoutFilter.addAction("com.htc.oobe.OOBE_TIMEOUT");
                    service.oobeTimeoutReceiver = new OobeTimeoutReceiver(service);
                    // Passing service.handler makes onReceive run on this handler's thread.
                    // RECEIVER_NOT_EXPORTED keeps other apps from delivering the timeout
                    // broadcast.
                    service.context.registerReceiver(service.oobeTimeoutReceiver, timeoutFilter, null, service.handler, Context.RECEIVER_NOT_EXPORTED);
                    PowerManager powerManager = (PowerManager)service.getSystemService("power");
                    // Seeds enabled with the current interactive state, so the screen receiver
                    // compares its first ON or OFF against the real screen state.
                    service.enabled = powerManager.isInteractive();
                    screenFilter = new IntentFilter("android.intent.action.SCREEN_ON");
                    screenFilter.addAction("android.intent.action.SCREEN_OFF");
                    service.screenStateReceiver = new ScreenStateReceiver(service);
                    service.context.registerReceiver(service.screenStateReceiver, screenFilter, null, service.handler);
                    if (service.isAttInstalled)
                        service.setMonitorAttOobeStatus();
                    break;
                }
                Log.w("AutoShutdownService", "handleMessage: OOBE has been operated, no need to monitor anymore.");
                service.stopSelf();
                break;
            case 2:
                Log.w("AutoShutdownService", "handleMessage: MSG_OOBE_STATUS_FINIED_TIMEOUT");
                if ((!service.isOobeStatusFinished()) && (!service.isBeforeOobeLaunch()))
                {
                    Log.w("AutoShutdownService", "handleMessage: startShutdownDevice.");
                    service.startShutdownDevice();
                }
                // Stops the service whether or not shutdown ran, because message 2 ends monitoring
                // either way.
                service.stopSelf();
                break;
            case 3:
                Log.v("AutoShutdownService", "handleMessage: MSG_ATT_OOBE_STATUS_FINIED_TIMEOUT");
                service.clearMonitorAttOobeStatus();
                // When operated, any pending message 3 is dropped and the setting is persisted as
                // 1. Otherwise the check repeats only while enabled is true, so turning the screen
                // off ends the loop until the screen receiver re-arms it.
                if (service.isAttOobeOperated())
                {
                    service.handler.removeMessages(3);
                    service.settingsAccess.setInt("autoshutdown.oobe.operated", 1);
                }
                else if (service.enabled)
                {
                    service.setMonitorAttOobeStatus();
                }
                break;
            default:
                Log.e("AutoShutdownService", "handleMessage: No this message support.");
                break;
        }
    }
}
