/*
 * Tests the Wi-Fi scan service. Each test starts it with Wi-Fi off and an intent carrying who
 * launched it and whether it was opened from the icon. Wi-Fi state changes are simulated by
 * broadcasting WIFI_STATE_CHANGED_ACTION and running the main looper. Scans are counted by a
 * receiver for SCAN_RESULTS_AVAILABLE_ACTION while looper time advances. When launched by the
 * wizard the service turns Wi-Fi on and keeps scanning; when launched by another app it stops
 * itself and does not scan.
 */
package com.htc.android.htcsetupwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Wi-Fi scan service the wizard starts: Wi-Fi kept on and rescanned while it runs. */
@RunWith(RobolectricTestRunner.class)
public class WIFIScanAPServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private WifiManager wifi;

    @Before
    public void wifiOff() {
        wifi = context.getSystemService(WifiManager.class);
        // Every test begins with Wi-Fi disabled, so a service turning it on is visible.
        wifi.setWifiEnabled(false);
    }

    private static WIFIScanAPService start(String launchedBy, boolean byIcon) {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                "com.htc.android.htcsetupwizard.WIFIScanAPService")
                .putExtra("LaunchBySetupWizard", byIcon).putExtra("LaunchedBy", launchedBy);
        // Runs onCreate and then onStartCommand with flags 0 and start id 1, so the extras are
        // read at start.
        return Robolectric.buildService(WIFIScanAPService.class, intent).create().startCommand(0, 1).get();
    }

    private void wifiState(int state) {
        // The broadcast only carries the new state. The shadow WifiManager's own state is set
        // separately through setWifiEnabled.
        context.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int scansWithin(Duration time) throws InterruptedException {
        AtomicInteger scans = new AtomicInteger();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                scans.incrementAndGet();
            }
        }, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Advances looper time in 500 ms steps, for example 10 steps for 5 seconds. A short real
        // sleep on each step gives work running off the main thread time to post back.
        for (long ms = 0; ms < time.toMillis(); ms += 500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return scans.get();
    }

    @Test
    public void startedByTheWizardTurnsWifiOnAndRescansOnceEnabled() throws Exception {
        ScanResult ap = new ScanResult();
        ap.SSID = "home";
        // Gives the shadow one access point so that a scan has a result to return.
        shadowOf(wifi).setScanResults(Collections.singletonList(ap));
        start("LaunchedByOOBE", false);
        assertTrue(wifi.isWifiEnabled());

        wifiState(WifiManager.WIFI_STATE_ENABLED);
        // Once Wi-Fi is enabled, the global WIFI_ON setting reads 1. At least two scan broadcasts
        // within five seconds show that scanning repeats.
        assertEquals(1, Settings.Global.getInt(context.getContentResolver(), Settings.Global.WIFI_ON, 0));
        assertTrue(scansWithin(Duration.ofSeconds(5)) >= 2);
    }

    @Test
    public void wifiTurnedOffIsTurnedOnAgainUnlessOpenedFromTheIcon() {
        WIFIScanAPService wizardService = start("LaunchedByOOBE", false);
        // Wi-Fi is switched off behind the service's back, and a wizard-launched service turns it
        // on again when the disabled broadcast arrives.
        wifi.setWifiEnabled(false);
        wifiState(WifiManager.WIFI_STATE_DISABLED);
        assertTrue(wifi.isWifiEnabled());
        // The first service is destroyed so its receiver no longer reacts while the icon-launched
        // instance is tested.
        wizardService.onDestroy();

        // With the icon flag set to true, the service leaves Wi-Fi off.
        start("LaunchedByOOBE", true);
        wifi.setWifiEnabled(false);
        wifiState(WifiManager.WIFI_STATE_DISABLED);
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void startedByAnotherAppStopsListeningAtOnce() throws Exception {
        ScanResult ap = new ScanResult();
        ap.SSID = "home";
        shadowOf(wifi).setScanResults(Collections.singletonList(ap));
        WIFIScanAPService service = start("SomeApp", false);
        // Another launcher makes the service stop itself during start, so the enabled broadcast
        // afterwards triggers no scan.
        assertTrue(shadowOf(service).isStoppedBySelf());
        wifiState(WifiManager.WIFI_STATE_ENABLED);
        assertEquals(0, scansWithin(Duration.ofSeconds(5)));
    }
}
