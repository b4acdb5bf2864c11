/*
 * Robolectric tests that drive the connection test page through its preference rows and check the
 * intents it starts, the dialogs it shows and each row's result. Each test builds the page with
 * start and taps rows through tap, which clicks the ListView position holding the preference and
 * then drains the main looper. Telephony state is set through shadows of TelephonyManager and
 * SubscriptionManager before the page starts. Timeouts are reached by advancing the paused main
 * looper's clock with idleFor. The browser test instead polls with real sleeps, because the page
 * reads on its own thread.
 */
package com.htc.android.htcsetupwizard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

/** The connection test page: call, browser and the automatic network and data test. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTestActivityTest {
    /**
     * The application's TelephonyManager, whose shadow holds the SIM and data state the page
     * reads; oneSimInSlot0 also registers it for subscription 11.
     */
    private TelephonyManager telephony;

    @Before
    public void setUp() {
        // Loaded once per process; each test starts without it.
        ConnectionTestActivity.browserUrl = null;
        telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
    }

    /**
     * Builds the page as the wizard would launch it and runs it through setup, so it is created,
     * started and resumed before a test taps anything.
     */
    private static ConnectionTestActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConnectionTestActivity.class)
                .putExtra("LaunchBySetupWizard", true);
        return Robolectric.buildActivity(ConnectionTestActivity.class, intent).setup().get();
    }

    /**
     * Clicks only a list position whose item is the very Preference object found by key, so
     * nothing is clicked unless a row holds that object.
     */
    private static void tap(ConnectionTestActivity page, String key) {
        Preference pref = page.getPreferenceScreen().findPreference(key);
        ListView list = page.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) == pref) {
                list.performItemClick(null, i, i);
            }
        }
        // Runs the work the click posted to the main looper, such as showing a dialog, so the
        // caller can assert on it at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets both the device-wide and the slot 0 SIM state, maps subscription id 11 to the same
     * TelephonyManager and publishes one active subscription 11 in slot 0, so lookups by slot or
     * by id reach the same shadowed state.
     */
    private void oneSimInSlot0(int state) {
        shadowOf(telephony).setSimState(state);
        shadowOf(telephony).setSimState(0, state);
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(11, telephony);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SubscriptionManager.class))
                .setActiveSubscriptionInfos(SubscriptionInfoBuilder.newBuilder().setId(11).setSimSlotIndex(0)
                        .buildSubscriptionInfo());
    }

    @Test
    public void callRowOpensTheDialer() {
        ConnectionTestActivity page = start();
        tap(page, "dialer");
        assertEquals(Intent.ACTION_DIAL, shadowOf(page).getNextStartedActivity().getAction());
    }

    @Test
    public void browserRowShowsProgressWhileLoadingThenOpensTheBrowser() throws Exception {
        ConnectionTestActivity page = start();
        tap(page, "browser");
        // A progress dialog, not the emergency dialer, covers the loading.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The homepage read runs on browserThread, which the looper clock cannot advance; the loop
        // polls up to 500 times at 10 ms, about 5 s of real time, until the field is cleared, then
        // idles so the posted result runs.
        for (int i = 0; i < 500 && page.browserThread != null; i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();

        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, browser.getAction());
        assertTrue(browser.hasCategory(Intent.CATEGORY_APP_BROWSER));
        // A second started activity would mean the browser was opened twice.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void browserOpensOnceWhenTheHomepageReadOutlastsTheTimeout() {
        ConnectionTestActivity page = start();
        // The read takes longer than the 10 s limit, so the timeout opens the browser first.
        page.testHandler.sendEmptyMessageDelayed(201, 10000L);
        // Advancing 11 s delivers the message queued for 10 s first; the finisher then runs late,
        // and the assertions require exactly one browser start between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        new ConnectionTestFinisher(page).run();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Intent.ACTION_MAIN, shadowOf(page).getNextStartedActivity().getAction());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void automaticTestWithoutSimFailsBothRowsAtOnce() {
        // With the SIM absent the automatic test has nothing to wait for, so both rows are
        // expected to fail at once and the dialog to show its final button.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        ConnectionTestActivity page = start();
        tap(page, "automatic");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(ConnectionTestResult.FAIL, page.connectionAdapter.getItemData(0).status);
        assertEquals(ConnectionTestResult.FAIL, page.connectionAdapter.getItemData(1).status);
        assertEquals("Done", ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL)
                .getText().toString());
    }

    @Test
    public void automaticTestReportsTheNetworkWhenInServiceAndFailsDataWhenOff() {
        oneSimInSlot0(TelephonyManager.SIM_STATE_READY);
        // Mobile data off makes the data row fail immediately while the network row stays WAITING
        // for a service state.
        shadowOf(telephony).setDataEnabled(false);
        ConnectionTestActivity page = start();
        tap(page, "automatic");

        assertEquals(ConnectionTestResult.WAITING, page.connectionAdapter.getItemData(0).status);
        assertEquals(ConnectionTestResult.FAIL, page.connectionAdapter.getItemData(1).status);
        ServiceState inService = new ServiceState();
        inService.setState(ServiceState.STATE_IN_SERVICE);
        PhoneStateListener listener = page.signalListener;
        // Calls the listener the page registered directly with an in-service state, as telephony
        // would; the network row must turn SUCCESS at once.
        listener.onServiceStateChanged(inService);
        assertEquals(ConnectionTestResult.SUCCESS, page.connectionAdapter.getItemData(0).status);
        // No timeout marks it failed afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // At 11 s, past the 10 s limit, the row must still read SUCCESS, so a pending timeout may
        // not overwrite a result already reached.
        assertEquals(ConnectionTestResult.SUCCESS, page.connectionAdapter.getItemData(0).status);
    }

    @Test
    public void cancelledTestLeavesNoTimeoutForTheNextRun() {
        oneSimInSlot0(TelephonyManager.SIM_STATE_READY);
        ConnectionTestActivity page = start();
        tap(page, "automatic");
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL)
                .performClick();
        // Cancel with the neutral button, then let 5 s pass before the second run starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        tap(page, "automatic");
        // Now 11 s after the first run but only 6 s into the second, the row must still be
        // WAITING; a leftover 10 s timeout from the first run would have marked it FAIL.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(ConnectionTestResult.WAITING, page.connectionAdapter.getItemData(0).status);
    }

    @Test
    public void networkRowFailsAfterTenSecondsWithoutServiceAndSimRemovalClosesThePage() {
        oneSimInSlot0(TelephonyManager.SIM_STATE_READY);
        ConnectionTestActivity page = start();
        tap(page, "automatic");
        // Nothing reports service, so after 11 s the 10 s timeout marks the network row FAIL while
        // the page stays open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(ConnectionTestResult.FAIL, page.connectionAdapter.getItemData(0).status);
        assertFalse(page.isFinishing());

        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        // The shadow is set to absent and the broadcast carries the ss extra the page reads;
        // together they make the page finish.
        page.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "ABSENT"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void withTwoSimsTheTestRunsOnTheSlotPicked() {
        // Two ready SIMs with subscriptions 11 and 12; only 12, the one in slot 1, is mapped to
        // the shadowed TelephonyManager, and slot 1 is the one picked below.
        shadowOf(telephony).setPhoneCount(2);
        shadowOf(telephony).setSimState(0, TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimState(1, TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(12, telephony);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SubscriptionManager.class))
                .setActiveSubscriptionInfos(
                        SubscriptionInfoBuilder.newBuilder().setId(11).setSimSlotIndex(0).buildSubscriptionInfo(),
                        SubscriptionInfoBuilder.newBuilder().setId(12).setSimSlotIndex(1).buildSubscriptionInfo());
        ConnectionTestActivity page = start();
        tap(page, "automatic");

        // With two SIMs, tapping the automatic row first shows a slot chooser whose ListView is
        // found inside the dialog's decor view.
        android.app.AlertDialog slots = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = WizardPages.find(slots.getWindow().getDecorView(), ListView.class);
        // Picks position 1, the second slot, then confirms with the positive button.
        list.performItemClick(null, 1, 1);
        slots.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The pick is stored both as the user_preferred_network system setting and in
        // selectedSlot, and the test then runs with its dialog shown and the network row waiting.
        assertEquals(1, Settings.System.getInt(page.getContentResolver(), "user_preferred_network", -1));
        assertEquals(1, page.selectedSlot);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(ConnectionTestResult.WAITING, page.connectionAdapter.getItemData(0).status);
    }
}
