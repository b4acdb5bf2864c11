/*
 * Runnable that queues message 3 on the auto-shutdown service's handler. It removes any pending
 * copy first, so at most one such message waits in the queue.
 */
package com.htc.android.htcsetupwizard;

import android.util.Log;

class AttTimeoutRunnable
    implements Runnable
{
    final AutoShutdownService service;

    AttTimeoutRunnable(AutoShutdownService service)
    {
        this.service = service;
    }

    @Override
    public void run()
    {
        Log.i("AutoShutdownService", "setMonitorATTOOBEStatus: send msg ATT_FINISH_TIMEOUT");
        service.handler.removeMessages(3);
        service.handler.sendEmptyMessage(3);
    }
}
