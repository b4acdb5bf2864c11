/*
 * Runnable that requests a Wi-Fi scan. If the request is refused while the scan receiver is still
 * set, it schedules another attempt.
 */
package com.htc.android.htcsetupwizard;

class WifiScanRunnable
    implements Runnable
{
    final WIFIScanAPService service;

    WifiScanRunnable(WIFIScanAPService service)
    {
        this.service = service;
    }

    @Override
    public void run()
    {
        if ((!service.wifiManager.startScan()) && (service.scanReceiver != null))
            service.scheduleScan();
    }
}
