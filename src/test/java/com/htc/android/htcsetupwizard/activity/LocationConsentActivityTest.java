/*
 * Drives LocationConsentActivity under Robolectric and checks which boxes it ticks, what it saves
 * and how it leaves. Every test shares the application's content resolver and shadowed
 * LocationManager, so a setting written by one page is what the next start() of the page reads;
 * that is how the tests prove a choice was kept. The wifi scan choice is saved off the main
 * thread, so reads of it go through savedWifiScan rather than straight to Settings.
 */
package com.htc.android.htcsetupwizard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.preference.CheckBoxPreference;
import android.provider.Settings;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;
import com.htc.android.htcsetupwizard.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The location consent page, started as the wizard's page 9. */
@RunWith(RobolectricTestRunner.class)
public class LocationConsentActivityTest {
    /**
     * Settings written here and by the page live in the Robolectric application, so they persist
     * only for the current test.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final LocationManager location = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);

    /**
     * Launches a fresh instance with the wizard's page number 9 and returns the created activity;
     * calling it again after a finish is how tests read back what was saved.
     */
    private static LocationConsentActivity start() {
        return WizardPages.start(LocationConsentActivity.class, WizardPages.intent(LocationConsentActivity.class, 9)).get();
    }

    /**
     * Looks up a box by its preference key; a missing key gives null, so a wrong key shows up as a
     * NullPointerException at the first isChecked.
     */
    private static CheckBoxPreference box(LocationConsentActivity page, String key) {
        return (CheckBoxPreference) page.getPreferenceScreen().findPreference(key);
    }

    /** The page saves its choices on a thread of its own once it finishes. */
    private int savedWifiScan() throws InterruptedException {
        // Polls at most 100 times, 50 ms apart, so a save that never lands stops after about 5 s
        // instead of hanging the test.
        for (int wait = 0; wait < 100 && Settings.Global.getString(resolver, "wifi_scan_always_enabled") == null; wait++) {
            Thread.sleep(50);
        }
        // If the value never appeared the default -1 is returned, which makes the caller's
        // assertEquals fail with a readable number.
        return Settings.Global.getInt(resolver, "wifi_scan_always_enabled", -1);
    }

    @Test
    public void nextWithBothAllowedFinishesWithOkAndSavesTheConsent() throws Exception {
        // Location starts off while the network provider is on, so the final isLocationEnabled
        // check proves the page turned location on.
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(location).setLocationEnabled(false);
        LocationConsentActivity page = start();
        assertTrue(box(page, "allow_location").isChecked());
        assertTrue(box(page, "allow_wifi_scan_always").isChecked());
        WizardPages.next(page);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(1, savedWifiScan());
        assertEquals(1, Settings.System.getInt(resolver, "LocationConsentHasRun", 0));
        assertTrue(location.isLocationEnabled());
        // A new page started after the save still shows location ticked, which reads the stored
        // choice back.
        assertTrue(box(start(), "allow_location").isChecked());
    }

    @Test
    public void theStoredSetupChoicesAreShown() {
        // With no LocationConsentHasRun flag this is a first visit, and the boxes follow these two
        // System settings from earlier in setup; 0 unticks both.
        Settings.System.putInt(resolver, "network", 0);
        Settings.System.putInt(resolver, "oobe_allow_wifi_scan_always", 0);
        LocationConsentActivity page = start();
        assertFalse(box(page, "allow_location").isChecked());
        assertFalse(box(page, "allow_wifi_scan_always").isChecked());
    }

    @Test
    public void onALaterVisitTheLiveWifiScanSettingIsShown() {
        // Once the has-run flag is 1 the wifi box follows the Global wifi_scan_always_enabled
        // value instead of the setup one, so 0 here leaves it unticked.
        Settings.System.putInt(resolver, "LocationConsentHasRun", 1);
        Settings.Global.putInt(resolver, "wifi_scan_always_enabled", 0);
        assertFalse(box(start(), "allow_wifi_scan_always").isChecked());
    }

    @Test
    public void theLocationRowsDetailsLinkExplainsLocationSharing() {
        LocationConsentActivity page = start();
        Spanned summary = (Spanned) box(page, "allow_location").getSummary();
        // Only the first URLSpan is checked; its URL is the key the page answers by opening the
        // details dialog.
        URLSpan[] links = summary.getSpans(0, summary.length(), URLSpan.class);
        assertEquals("location_details", links[0].getURL());
        TextView shown = WizardPages.row(page, "allow_location").findViewById(android.R.id.summary);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertTrue(shown.getMovementMethod() instanceof LinkMovementMethod);
        // The wifi row has no summary to show, so its summary view is hidden.
        assertEquals(View.GONE, WizardPages.row(page, "allow_wifi_scan_always")
                .findViewById(android.R.id.summary).getVisibility());
        links[0].onClick(shown);
        // Runs the main looper so the dialog posted by the click is shown before it is fetched.
        WizardPages.idle();
        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(details.isShowing());
        assertEquals(page.getString(R.string.google_location_sharing_dialog_desc), shadowOf(details).getMessage().toString());
    }

    @Test
    public void leavingWithLocationOffIsConfirmedFirst() throws Exception {
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        LocationConsentActivity page = start();
        // Both boxes start ticked, so one click on each unticks them.
        WizardPages.clickPreference(page, "allow_location");
        WizardPages.clickPreference(page, "allow_wifi_scan_always");
        assertFalse(box(page, "allow_location").isChecked());

        // Leaving with location off does not finish at once; a warning dialog comes up first.
        WizardPages.next(page);
        assertFalse(page.isFinishing());
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(page.getString(R.string.location_enable_warning_title), shadowOf(warning).getTitle().toString());
        // The negative button keeps the user on the page and ticks location again.
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        WizardPages.idle();
        assertFalse(page.isFinishing());
        assertTrue(box(page, "allow_location").isChecked());

        WizardPages.clickPreference(page, "allow_location");
        // Back goes through the same warning, and its positive button accepts leaving with
        // location off.
        WizardPages.back(page);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WizardPages.idle();
        assertTrue(page.isFinishing());
        // Back leaves with result code 2 rather than RESULT_OK, yet the choices are still saved:
        // wifi scan 0 and location disabled.
        assertEquals(2, shadowOf(page).getResultCode());
        assertEquals(0, savedWifiScan());
        assertFalse(location.isLocationEnabled());
        assertFalse(box(start(), "allow_location").isChecked());
    }

    @Test
    @Config(qualifiers = "w320dp-h300dp")
    public void moreOnAShortScreenScrollsWithoutAskingAboutLocation() {
        LocationConsentActivity page = start();
        // The w320dp-h300dp qualifiers make the screen short enough that the more button is shown.
        assertEquals(View.VISIBLE, page.findViewById(R.id.suw_navbar_more).getVisibility());
        WizardPages.clickPreference(page, "allow_location");
        // With location unticked, more only scrolls: no warning dialog appears and the page stays
        // open.
        page.findViewById(R.id.suw_navbar_more).performClick();
        WizardPages.idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(page.isFinishing());
    }
}
