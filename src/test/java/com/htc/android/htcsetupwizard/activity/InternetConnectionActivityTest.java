/*
 * Checks the internet connection page, which shows two radio preferences and applies the chosen
 * one to mobile data as it closes, by next (RESULT_OK) or back (result code 2). On a first visit
 * with oobe_mobile_data 0 the page starts on Wi-Fi only. Once InternetConnectionHasRun is 1, it
 * starts from the current data state instead. In both tests a radio status of 0 marks the chosen
 * row and 1 the other.
 */
package com.htc.android.htcsetupwizard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.htc.android.htcsetupwizard.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The internet connection page: Wi-Fi and mobile data, or Wi-Fi only, applied when it closes. */
@RunWith(RobolectricTestRunner.class)
public class InternetConnectionActivityTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    /**
     * Set in setUp; the same manager whose data state the page turns on or off.
     */
    private TelephonyManager telephony;

    @Before
    public void setUp() {
        telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        // The manager for the default data subscription, through which the data state is read.
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(-1, telephony);
    }

    private static InternetConnectionActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InternetConnectionActivity.class)
                .putExtra("LaunchBySetupWizard", true);
        return Robolectric.buildActivity(InternetConnectionActivity.class, intent).setup().get();
    }

    /**
     * Rows are AccountPreference items looked up by key on the preference screen.
     */
    private static AccountPreference choice(InternetConnectionActivity page, String key) {
        return (AccountPreference) page.getPreferenceScreen().findPreference(key);
    }

    /**
     * Scans every list position for the preference by identity and clicks that row, so the choice
     * goes through the list's item click handling as a tap would.
     */
    private static void pick(InternetConnectionActivity page, String key) {
        AccountPreference pref = choice(page, key);
        for (int i = 0; i < page.getListView().getCount(); i++) {
            if (page.getListView().getItemAtPosition(i) == pref) {
                page.getListView().performItemClick(null, i, i);
            }
        }
    }

    @Test
    public void choosingWifiAndMobileTurnsMobileDataOnWhenGoingOn() {
        Settings.System.putInt(resolver, "oobe_mobile_data", 0);
        InternetConnectionActivity page = start();
        // 0 marks the chosen row: with oobe_mobile_data 0 the page starts on Wi-Fi only.
        assertEquals(0, choice(page, "select_wifi_only").getRadioBtnStatus());
        assertEquals(1, choice(page, "select_mobile_wifi_both").getRadioBtnStatus());

        pick(page, "select_mobile_wifi_both");
        // Picking one row clears the other, so exactly one reads 0.
        assertEquals(0, choice(page, "select_mobile_wifi_both").getRadioBtnStatus());
        assertEquals(1, choice(page, "select_wifi_only").getRadioBtnStatus());
        page.findViewById(R.id.bt_next).performClick();

        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // Next applied the choice, so data is now on, and InternetConnectionHasRun records the
        // visit as 1.
        assertTrue(telephony.isDataEnabled());
        assertEquals(1, Settings.System.getInt(resolver, "InternetConnectionHasRun", 0));
    }

    @Test
    public void laterVisitStartsFromTheDataStateAndBackAppliesTheChoiceToo() {
        // With the HasRun flag at 1 the page starts from the enabled data state, so the Wi-Fi and
        // mobile row is chosen.
        Settings.System.putInt(resolver, "InternetConnectionHasRun", 1);
        shadowOf(telephony).setDataEnabled(true);
        InternetConnectionActivity page = start();
        assertEquals(0, choice(page, "select_mobile_wifi_both").getRadioBtnStatus());

        pick(page, "select_wifi_only");
        page.findViewById(R.id.bt_back).performClick();

        assertTrue(page.isFinishing());
        assertEquals(2, shadowOf(page).getResultCode());
        // Back applies the choice as well and turns data off.
        assertFalse(telephony.isDataEnabled());
    }
}
