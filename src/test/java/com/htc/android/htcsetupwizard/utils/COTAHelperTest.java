/*
 * Drives COTAHelper.startCotaCheck with COTA switched on through the ro.config.htc.enableCOTA
 * override and a connected Wi-Fi network as the active network. A check sends a CHECKIN broadcast
 * and then waits. The answer comes back as a COTA_UPDATE or COTA_CANCEL broadcast sent with the
 * APP_PLATFORM permission. In the cases shown, an answer, 10 seconds of silence, or a call with
 * false as the first argument each run the callback once. Both counters add up across the helpers
 * within a test, so each later assertion builds on the earlier ones.
 */
package com.htc.android.htcsetupwizard.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;

/** The carrier update check: the COTA client answers with an update or a cancel, through their receivers. */
@RunWith(RobolectricTestRunner.class)
public class COTAHelperTest {
    /**
     * Every answer these tests send carries this permission.
     */
    private static final String PERMISSION = "com.htc.permission.APP_PLATFORM";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The callback bumps this shared counter, so totals such as 2 and 3 count callback runs across
     * several helpers in one test.
     */
    private final AtomicInteger checked = new AtomicInteger();

    @Before
    public void cotaEnabledOnWifi() {
        ShadowSystemProperties.override("ro.config.htc.enableCOTA", "1");
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * This counts every CHECKIN broadcast the application has sent so far in the test, not just
     * those since the last call.
     */
    private int checkIns() {
        int count = 0;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            count += "com.htc.cota.CHECKIN".equals(sent.getAction()) ? 1 : 0;
        }
        return count;
    }

    private void send(Intent intent) {
        context.sendBroadcast(intent, PERMISSION);
        // Idling delivers the broadcast to the helper's receivers on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void offeredUpdateIsHandedOnOnceAndRemembered() {
        COTAHelper cota = new COTAHelper(context);
        cota.startCotaCheck(true, null, checked::incrementAndGet);
        assertEquals(1, checkIns());
        // After the check-in the callback has not run yet, and the helper is still waiting for an
        // answer.
        assertTrue(cota.isRunning());

        Intent update = new Intent("com.htc.cota.COTA_UPDATE", Uri.parse("http://cota.example/update"));
        send(update);
        assertEquals(1, checked.get());
        assertFalse(cota.isRunning());
        // The active task is the update intent itself. After getResult it becomes null, which
        // shows that getResult hands the update on inside a CotaIntent extra and clears the task.
        assertEquals(update.getData(), cota.getActiveTask().getData());
        Intent result = cota.getResult();
        assertEquals(update.getData(), ((Intent) result.getParcelableExtra("CotaIntent")).getData());
        assertNull(cota.getActiveTask());

        // A later check uses the answer, without asking again.
        cota.startCotaCheck(true, null, checked::incrementAndGet);
        // The callback runs at once with the remembered answer, and the check-in count stays at 1.
        assertEquals(2, checked.get());
        assertEquals(1, checkIns());
    }

    @Test
    public void cancelSilenceOrNoWifiMeanNoUpdate() {
        COTAHelper cota = new COTAHelper(context);
        cota.startCotaCheck(true, null, checked::incrementAndGet);
        send(new Intent("com.htc.cota.COTA_CANCEL"));
        assertEquals(1, checked.get());
        // A cancel runs the callback and leaves no task to hand on.
        assertNull(cota.getActiveTask());
        // Replies after the answer are not heard.
        send(new Intent("com.htc.cota.COTA_UPDATE", Uri.parse("http://cota.example/update")));
        assertEquals(1, checked.get());

        COTAHelper silent = new COTAHelper(context);
        silent.startCotaCheck(true, null, checked::incrementAndGet);
        // With no answer for 10 seconds the wait ends: the count goes from 1 to 2 and the helper
        // stops running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(2, checked.get());
        assertFalse(silent.isRunning());

        new COTAHelper(context).startCotaCheck(false, null, checked::incrementAndGet);
        // With false as the first argument the callback runs at once, taking the count to 3. No
        // check-in is sent, so the total stays at 2: one from the cancelled check and one from the
        // silent check.
        assertEquals(3, checked.get());
        assertEquals(2, checkIns());
    }
}
