/*
 * Handler on the creating thread's looper that calls the scan service's scanWifi for message 101
 * and ignores every other message code.
 */
package com.htc.android.htcsetupwizard;

import android.os.Handler;
import android.os.Message;

class WifiScanHandler extends Handler
{
    final WIFIScanAPService service;

    WifiScanHandler(WIFIScanAPService service)
    {
        super();
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 101:
                service.scanWifi();
                break;
            default:
                break;
        }
    }
}
