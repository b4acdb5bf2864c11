/*
 * Checks LocationConsentVzwActivity, whose two plain CheckBox views are not preferences: next and
 * back finish with different codes, ticking either box needs a confirming dialog, and the device's
 * location switch follows the boxes. State carries through the shadowed LocationManager and stored
 * settings, so a second start() of the page shows whether a choice was kept.
 */
package com.htc.android.htcsetupwizard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.widget.CheckBox;
import com.htc.android.htcsetupwizard.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The carrier build's location page with its carrier and GPS location boxes. */
@RunWith(RobolectricTestRunner.class)
public class LocationConsentVzwActivityVzwTest {
    /**
     * Launches with page number 0 and returns the created activity; each call gives a new instance
     * that reads the stored state.
     */
    private static LocationConsentVzwActivity start() {
        return WizardPages.start(LocationConsentVzwActivity.class,
                WizardPages.intent(LocationConsentVzwActivity.class, 0)).get();
    }

    @Test
    public void nextFinishesWithOkAndBackWithTwo() {
        LocationConsentVzwActivity page = start();
        page.findViewById(R.id.next).performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The first instance has already finished, so back is tried on a fresh one.
        page = start();
        page.findViewById(R.id.bt_back).performClick();
        assertTrue(page.isFinishing());
        assertEquals(2, shadowOf(page).getResultCode());
    }

    @Test
    public void tickingALocationBoxAsksFirstCancelUnticksItAndTheChoiceIsKept() {
        LocationManager location = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // The provider is enabled and location turned off, so every check of isLocationEnabled
        // shows what the boxes did.
        shadowOf(location).setProviderEnabled("vzw_lbs", true);
        shadowOf(location).setLocationEnabled(false);
        LocationConsentVzwActivity page = start();
        // The two arrays run in parallel: box i expects the dialog titled titles[i].
        int[] boxes = {R.id.vzw_location_check, R.id.std_location_check};
        int[] titles = {R.string.vzw_location_title, R.string.std_location_title};
        for (int i = 0; i < boxes.length; i++) {
            CheckBox box = page.findViewById(boxes[i]);
            box.performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(page.getString(titles[i]), shadowOf(dialog).getTitle().toString());
            // Cancelling the dialog undoes the click, so the box ends unticked.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            WizardPages.idle();
            assertFalse(box.isChecked());

            box.performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            WizardPages.idle();
            assertTrue(box.isChecked());
            assertTrue(location.isLocationEnabled());
            assertTrue(((CheckBox) start().findViewById(boxes[i])).isChecked());

            // Unticking needs no dialog and turns location off straight away, and a new page shows
            // the box unticked.
            box.performClick();
            assertFalse(location.isLocationEnabled());
            assertFalse(((CheckBox) start().findViewById(boxes[i])).isChecked());
        }
    }

    @Test
    public void locationStaysOnWhileEitherBoxIsTicked() {
        LocationManager location = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(location).setProviderEnabled("vzw_lbs", true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(location).setLocationEnabled(false);
        LocationConsentVzwActivity page = start();
        CheckBox carrier = page.findViewById(R.id.vzw_location_check);
        CheckBox gps = page.findViewById(R.id.std_location_check);
        carrier.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        gps.performClick();
        // The GPS dialog is cancelled, so only the carrier box is ticked, which is enough to keep
        // location on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        WizardPages.idle();
        assertTrue(location.isLocationEnabled());
        assertTrue(((CheckBox) start().findViewById(R.id.vzw_location_check)).isChecked());

        gps.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Unticking the carrier box leaves GPS ticked, so location stays on; only unticking the
        // last ticked box turns it off.
        carrier.performClick();
        assertTrue(location.isLocationEnabled());
        gps.performClick();
        assertFalse(location.isLocationEnabled());
    }
}
