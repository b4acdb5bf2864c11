/*
 * Tests the two dual-SIM pages, each started by its request code through WizardPages. The device
 * comes from twoSims: two ready slots mapped to subscriptions 11 and 12, with data defaulting to
 * 11. Helpers read a row's radio button by building that row's view from the adapter, tap rows,
 * and read the description text. The tests check which row starts checked, what a tap writes to
 * Settings.System and shows, which rows can be picked, how a SIM state broadcast re-reads the data
 * slot, and the result codes of next and back.
 */
package com.htc.android.htcsetupwizard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.htc.android.htcsetupwizard.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

/** The two dual-SIM pages of the wizard: primary SIM (51) and primary SIM with smart switch (65). */
@RunWith(RobolectricTestRunner.class)
public class SetPrimarySimPagesTest {
    /**
     * Content resolver of the test application, used to read what the pages write to
     * Settings.System.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    /**
     * Kept as a field so a test can change a slot's SIM state before starting a page.
     */
    private TelephonyManager telephony;

    @Before
    public void twoSims() {
        telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(telephony).setPhoneCount(2);
        shadowOf(telephony).setSimState(0, TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimState(1, TelephonyManager.SIM_STATE_READY);
        // Both subscription ids resolve to the same shadowed TelephonyManager, so per-subscription
        // lookups see the SIM states set above.
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(11, telephony);
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(12, telephony);
        SubscriptionManager subscriptions =
                RuntimeEnvironment.getApplication().getSystemService(SubscriptionManager.class);
        shadowOf(subscriptions).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(11).setSimSlotIndex(0).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(12).setSimSlotIndex(1).buildSubscriptionInfo());
        // Subscription 11 sits in slot 0, so the first row is the expected data slot unless a test
        // moves the default.
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(11);
    }

    private static <T extends Activity> T start(Class<T> page, int code) {
        return WizardPages.start(page, WizardPages.intent(page, code)).get();
    }

    private static boolean rowChecked(Activity page, int row) {
        ListView list = page.findViewById(android.R.id.list);
        // The adapter builds a new view for the row with no recycled view, so the radio state
        // reflects the adapter's current data rather than what is on screen.
        return ((RadioButton) list.getAdapter().getView(row, null, list).findViewById(R.id.radio)).isChecked();
    }

    private static void tapRow(Activity page, int row) {
        ListView list = page.findViewById(android.R.id.list);
        // The click goes through the list's item click listener with the row index as both
        // position and id, and WizardPages.idle is called before any check.
        list.performItemClick(null, row, row);
        WizardPages.idle();
    }

    private static String description(Activity page) {
        return ((TextView) page.findViewById(R.id.desc)).getText().toString();
    }

    @Test
    public void smartSwitchPageAppliesTheSlotTheUserPicksAndGoesOn() {
        SetPrimaryAndSmartSwitchSIMActivity page = start(SetPrimaryAndSmartSwitchSIMActivity.class, 65);
        assertTrue(rowChecked(page, 0));
        assertEquals("SIM 1 is used for mobile data.", description(page));

        tapRow(page, 1);

        // Picking slot 1 writes the slot index 1 under both keys.
        assertEquals(1, Settings.System.getInt(resolver, "user_preferred_network", -1));
        assertEquals(1, Settings.System.getInt(resolver, "prefer network", -1));
        assertTrue(rowChecked(page, 1));
        assertFalse(rowChecked(page, 0));
        assertEquals("SIM 2 is used for mobile data.", description(page));

        page.findViewById(R.id.suw_navbar_next).performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void smartSwitchRowsApplyOnlyAChangeAndOnlyForAPresentSim() {
        // Slot 1 is made absent before the page starts, so its row is built as not enabled.
        shadowOf(telephony).setSimState(1, TelephonyManager.SIM_STATE_ABSENT);
        SetPrimaryAndSmartSwitchSIMActivity page = start(SetPrimaryAndSmartSwitchSIMActivity.class, 65);
        ListView list = page.findViewById(android.R.id.list);

        // The checked row again: nothing is written.
        tapRow(page, 0);
        assertNull(Settings.System.getString(resolver, "prefer network"));
        // An empty slot's row cannot be picked.
        assertTrue(list.getAdapter().isEnabled(0));
        assertFalse(list.getAdapter().isEnabled(1));
    }

    @Test
    public void primarySimPageChecksTheDataSlotAndFollowsSimChanges() {
        // Default data moves to subscription 12 in slot 1 before the start, so the second row
        // starts checked and the text names slot 2.
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(12);
        SetPrimarySIMActivity page = start(SetPrimarySIMActivity.class, 51);
        assertTrue(rowChecked(page, 1));
        assertEquals("Slot 2 is your primary SIM card for mobile data.", description(page));

        ShadowSubscriptionManager.setDefaultDataSubscriptionId(11);
        // The broadcast with extra ss set to LOADED makes the page read the default data
        // subscription again, now 11, so row 0 and the slot 1 text follow.
        page.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "LOADED"));
        WizardPages.idle();
        assertTrue(rowChecked(page, 0));
        assertEquals("Slot 1 is your primary SIM card for mobile data.", description(page));

        // Back on this page finishes with result code 2.
        page.findViewById(R.id.suw_navbar_back).performClick();
        assertTrue(page.isFinishing());
        assertEquals(2, shadowOf(page).getResultCode());
    }
}
