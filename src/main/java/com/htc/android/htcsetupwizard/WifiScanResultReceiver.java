/*
 * Receiver that routes Wi-Fi broadcasts to the scan service. Scan results go to
 * handleScanResultsAvailable, and state changes go to handleWifiStateChanged with the wifi_state
 * extra, which defaults to WIFI_STATE_UNKNOWN when absent. Broadcasts that arrive after the
 * service's destroyed flag is set are dropped.
 */
package com.htc.android.htcsetupwizard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

class WifiScanResultReceiver extends BroadcastReceiver
{
    final WIFIScanAPService service;

    WifiScanResultReceiver(WIFIScanAPService service)
    {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (!service.destroyed.get())
        {
            if (intent.getAction().equals("android.net.wifi.SCAN_RESULTS"))
                service.handleScanResultsAvailable();
            else if (intent.getAction().equals("android.net.wifi.WIFI_STATE_CHANGED"))
                service.handleWifiStateChanged(intent.getIntExtra("wifi_state", WifiManager.WIFI_STATE_UNKNOWN));
        }
    }
}
