/*
 * Drives the connecting dialog's network handling through broadcasts and checks which finishing
 * result, if any, it posts. The setup method builds an activity with no active network, Wi-Fi on
 * and one saved network in scan range. It shows the dialog and swaps the dialog's handler for one
 * that records the arg1 of each CONNECTING_FINISHED message in results instead of delivering it.
 * Each test then sends connectivity or supplicant broadcasts through send, which idles the main
 * looper so the receiver has run before the assertions read results.
 */
package com.htc.android.htcsetupwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The network receiver of the connecting dialog, shown while a saved Wi-Fi network in range
 * connects. The results it hands the dialog are recorded instead of starting the internet probe.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkStateReceiverTest {
    private Activity page;
    private WifiManager wifi;
    private ConnectingDialog dialog;
    /**
     * Filled only by the replaced handler, in posting order; an empty list means the dialog is
     * still waiting.
     */
    private final List<Integer> results = new ArrayList<>();

    @Before
    public void connectingToASavedNetwork() {
        page = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts with no active network, so any connected state the dialog sees comes from the
        // broadcasts the tests send.
        shadowOf(page.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        wifi = page.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        savedNetworkInRange(true);
        // Each test needs a dialog to work on, so a null here fails the setup before any test body
        // runs.
        dialog = ConnectingDialog.showConnectingDialog(page, new ConnectResultCallback() { });
        assertNotNull(dialog);
        // The handler is replaced after the dialog is shown, so only messages posted from here on
        // are captured. Overriding sendMessageAtTime catches the send and post variants alike,
        // since Handler routes them through it.
        dialog.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                if (msg.what == ConnectingDialog.CONNECTING_FINISHED) {
                    results.add(msg.arg1);
                }
                // Returning true without enqueuing swallows every message, so nothing the dialog
                // schedules through this handler actually runs.
                return true;
            }
        };
    }

    /**
     * The saved network is added only once, because the tests call this again to move it out of
     * range and a second addNetwork would add a duplicate configuration; the scan list is replaced
     * on each call.
     */
    private void savedNetworkInRange(boolean inRange) {
        if (wifi.getConfiguredNetworks().isEmpty()) {
            WifiConfiguration saved = new WifiConfiguration();
            // Configured SSIDs carry literal quotes while scan results do not, so "\"home\"" here
            // and "home" below name the same network.
            saved.SSID = "\"home\"";
            saved.status = WifiConfiguration.Status.ENABLED;
            wifi.addNetwork(saved);
        }
        ScanResult ap = new ScanResult();
        ap.SSID = "home";
        shadowOf(wifi).setScanResults(inRange ? Collections.singletonList(ap) : Collections.emptyList());
    }

    private void send(Intent intent) {
        page.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * EXTRA_NO_CONNECTIVITY is the inverse of connected: connectivity(false) puts true.
     */
    private static Intent connectivity(boolean connected) {
        return new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !connected);
    }

    @Test
    public void connectionEndsTheWaitAsConnected() {
        send(connectivity(true));
        assertEquals(Collections.singletonList(2), results);
    }

    @Test
    public void lostConnectionWaitsWhileTheSavedNetworkIsInRangeThenEndsAsFailed() {
        send(connectivity(false));
        assertEquals(Collections.emptyList(), results);
        // Emptying the scan list is what turns the same lost-connection broadcast from waiting
        // into a failed end with result 3.
        savedNetworkInRange(false);
        send(connectivity(false));
        assertEquals(Collections.singletonList(3), results);
    }

    @Test
    public void wrongPasswordEndsTheWaitOtherSupplicantChangesShowTheNetwork() {
        // The connection info names the saved network, so the dialog's message can show its SSID
        // while it associates.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowOf(wifi).setConnectionInfo(info);
        send(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.ASSOCIATING));
        assertEquals(Collections.emptyList(), results);
        assertEquals(page.getString(R.string.connecting_to_wifi, "home"),
                shadowOf(dialog).getMessage().toString());

        // An authentication error in EXTRA_SUPPLICANT_ERROR gives result 4, where the ASSOCIATING
        // state change above gave none.
        send(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
        assertEquals(Collections.singletonList(4), results);
    }
}
