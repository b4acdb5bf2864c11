/*
 * Checks OtaActivity launched as wizard step 17: its next button asks the phone app's OTASP dialog
 * activity for a result, and that result picks the text, the next button label and the stored
 * ota_result setting. The page finishes only after a success; on try again or failure it stays so
 * next can act again, and its back button dials emergency instead of going back.
 */
package com.htc.android.htcsetupwizard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.TextView;
import com.htc.android.htcsetupwizard.R;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The OTA activation page (code 17): asking the phone app to activate and showing its result. */
@RunWith(RobolectricTestRunner.class)
public class OtaActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The extras mark a wizard launch with code 17; idling the main looper for one second lets
     * delayed work posted during setup run before the test reads the views.
     */
    private OtaActivity start() {
        Intent intent = new Intent(app, OtaActivity.class).putExtra("ActivityCode", 17)
                .putExtra("LaunchBySetupWizard", true).putExtra("GoToNextStep", true);
        OtaActivity page = Robolectric.buildActivity(OtaActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return page;
    }

    private String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void activatingThroughThePhoneAppThenNextFinishesOk() {
        // The line number is set before launch so the success text can include it.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("5551234567");
        OtaActivity page = start();
        assertEquals(page.getString(R.string.ota_description_need_ota), text(page, R.id.information_text));
        assertEquals(page.getString(R.string.activate), text(page, R.id.suw_navbar_next));

        page.findViewById(R.id.suw_navbar_next).performClick();
        ShadowActivity.IntentForResult ota = shadowOf(page).getNextStartedActivityForResult();
        // The request code is the activity code from the intent, 17.
        assertEquals(17, ota.requestCode);
        assertEquals("com.android.phone.HtcOTASPDialogActivity", ota.intent.getComponent().getClassName());
        assertFalse(page.isFinishing());

        // An OTAResult of 9 in the returned data is copied to the ota_result setting and shown as
        // success with the line number.
        shadowOf(page).receiveResult(ota.intent, Activity.RESULT_OK, new Intent().putExtra("OTAResult", 9));
        assertEquals(9, Settings.System.getInt(page.getContentResolver(), "ota_result", 0));
        assertEquals(page.getString(R.string.ota_description_generic_success, "5551234567"), text(page, R.id.information_text));
        page.findViewById(R.id.suw_navbar_next).performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void resultsMapToTheirTextsAndBackDialsEmergency() {
        OtaActivity page = start();
        ShadowActivity shadow = shadowOf(page);
        page.findViewById(R.id.suw_navbar_next).performClick();
        // An OTAResult of 10 leaves the page on try again, and next asks the phone app once more.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("OTAResult", 10));
        assertEquals(page.getString(R.string.ota_description_try_again), text(page, R.id.information_text));
        assertEquals(page.getString(R.string.try_again), text(page, R.id.suw_navbar_next));

        page.findViewById(R.id.suw_navbar_next).performClick();
        // A cancelled result with no data is stored as 26 in ota_result and shown as failure; next
        // is relabelled so setup can move on.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(26, Settings.System.getInt(page.getContentResolver(), "ota_result", 0));
        assertEquals(page.getString(R.string.ota_description_failed), text(page, R.id.information_text));
        assertEquals(page.getString(R.string.next), text(page, R.id.suw_navbar_next));

        assertEquals(page.getString(R.string.emergency_dial), ((Button) page.findViewById(R.id.suw_navbar_back)).getText().toString());
        // Back starts the emergency dialer rather than leaving, so the page keeps running.
        page.findViewById(R.id.suw_navbar_back).performClick();
        assertEquals("com.android.phone.EmergencyDialer.DIAL", shadow.getNextStartedActivity().getAction());
        assertFalse(page.isFinishing());
    }
}
