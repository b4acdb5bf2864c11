/*
 * Drives WiFiNetworksDetectedActivity under Robolectric the way the setup wizard launches it. Each
 * test then checks the check box state, the result the page returns and the system settings it
 * writes. Every test builds a fresh page through start and reads the box by its resource id, so
 * the box state always comes from the page's own startup logic. The first test covers pressing
 * next. The second test shows that the box's first state comes from the carrier default setting,
 * that a stored WifiDetected value overrides it later, and that back returns result code 2.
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
import android.widget.CheckBox;

import com.htc.android.htcsetupwizard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Wi-Fi networks detected page: one check box, returned and saved when the page closes. */
@RunWith(RobolectricTestRunner.class)
public class WiFiNetworksDetectedActivityTest {
    /**
     * Both tests use this resolver to seed and read Settings.System values.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static WiFiNetworksDetectedActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WiFiNetworksDetectedActivity.class)
                .putExtra("LaunchBySetupWizard", true);
        // setup() takes the page through create, start, resume and visible, so its views are ready
        // before any test touches them.
        return Robolectric.buildActivity(WiFiNetworksDetectedActivity.class, intent).setup().get();
    }

    private static CheckBox box(Activity page) {
        return page.findViewById(R.id.detected_check);
    }

    @Test
    public void nextReturnsAndSavesTheChoice() {
        WiFiNetworksDetectedActivity page = start();
        // With no carrier default and no saved choice, the box starts checked.
        assertTrue(box(page).isChecked());
        box(page).setChecked(false);
        page.findViewById(R.id.bt_next).performClick();

        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The fallback of true means this passes only if the page really stored false in the
        // WifiDetected extra.
        assertFalse(shadowOf(page).getResultIntent().getBooleanExtra("WifiDetected", true));
        // The -1 fallbacks separate a missing setting from a stored value: the unchecked box is
        // saved as 0, and WifiDectectHasRun is set to 1.
        assertEquals(0, Settings.System.getInt(resolver, "WifiDetected", -1));
        assertEquals(1, Settings.System.getInt(resolver, "WifiDectectHasRun", -1));
    }

    @Test
    public void firstVisitReadsTheCarrierDefaultLaterOnesTheSavedChoice() {
        // A carrier default of 0 makes the first visit show the box unchecked.
        Settings.System.putInt(resolver, "oobe_show_wifi_setting", 0);
        WiFiNetworksDetectedActivity page = start();
        assertFalse(box(page).isChecked());
        page.findViewById(R.id.bt_back).performClick();
        // Back also finishes the page, with result code 2 rather than RESULT_OK.
        assertEquals(2, shadowOf(page).getResultCode());

        // The carrier default is still 0, so the checked box on this new page shows that the saved
        // WifiDetected value of 1 wins.
        Settings.System.putInt(resolver, "WifiDetected", 1);
        assertTrue(box(start()).isChecked());
    }
}
