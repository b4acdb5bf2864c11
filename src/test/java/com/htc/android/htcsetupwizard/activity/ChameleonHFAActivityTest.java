/*
 * Runs the hands-free activation page against the persist.omadm.hfa.status system property.
 * start() overrides that property, builds the page and then advances virtual time by one second.
 * The tests walk through the statuses: 1 keeps the page waiting until 2 appears, 0 ends the page
 * at once, 3 shows failure and 4 opens the device setup screen. With no value at all, the waiting
 * text appears only after 32 more seconds. Whether activation was skipped lives in the static
 * hfaSkipped field, which every instance in the run shares, so reset() clears it after each test.
 */
package com.htc.android.htcsetupwizard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.htc.android.htcsetupwizard.R;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

/** The hands-free activation page (code 60), following the status the OMA-DM client reports. */
@RunWith(RobolectricTestRunner.class)
public class ChameleonHFAActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reset() {
        // Written by reflection because the test can only read the flag, through isHfaSkipped().
        ReflectionHelpers.setStaticField(ChameleonHFAActivity.class, "hfaSkipped", false);
    }

    private ChameleonHFAActivity start(String status) {
        if (status != null) {
            // A null status leaves the property unset, standing for a client that never reports.
            ShadowSystemProperties.override("persist.omadm.hfa.status", status);
        }
        Intent intent = new Intent(app, ChameleonHFAActivity.class).putExtra("ActivityCode", 60)
                .putExtra("LaunchBySetupWizard", true);
        ChameleonHFAActivity page = Robolectric.buildActivity(ChameleonHFAActivity.class, intent).setup().get();
        // This advances the virtual clock, not wall time; delayed work the page posts within its
        // first second runs here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return page;
    }

    private String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void activationEndingGoesOnWithOk() {
        ChameleonHFAActivity running = start("1");
        assertFalse(running.isFinishing());
        assertEquals(running.getString(R.string.hfa_description_waiting), text(running, R.id.information_text));
        // While it waits, the next button reads skip instead of next.
        assertEquals(running.getString(R.string.skip_no_abbrev), text(running, R.id.suw_navbar_next));
        // Changing only the property is enough: two more virtual seconds later the page has seen
        // the new status and finished.
        ShadowSystemProperties.override("persist.omadm.hfa.status", "2");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(running.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(running).getResultCode());

        ChameleonHFAActivity notNeeded = start("0");
        assertTrue(notNeeded.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(notNeeded).getResultCode());
        // Status 0 ends the page without counting as a skip.
        assertFalse(ChameleonHFAActivity.isHfaSkipped());
    }

    @Test
    public void failedActivationShowsFailureAndNextGoesOn() {
        ChameleonHFAActivity page = start("3");
        assertTrue(ChameleonHFAActivity.isHfaFailed());
        assertEquals(page.getString(R.string.hfa_description_failed), text(page, R.id.information_text));
        assertEquals(View.VISIBLE, page.findViewById(R.id.suw_navbar_next).getVisibility());
        // After a failure, next goes on with RESULT_OK and still does not mark the page as
        // skipped.
        page.findViewById(R.id.suw_navbar_next).performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertFalse(ChameleonHFAActivity.isHfaSkipped());
    }

    @Test
    public void deviceSetupScreenRunsBeforeGoingOn() {
        // Status 4 needs an activity that answers the device setup action, so one is installed
        // before the page starts.
        WizardPages.installActivity("com.htc.omadm", "com.htc.omadm.DeviceSetup", "com.htc.omadm.action.DEVICE_SETUP");
        ChameleonHFAActivity page = start("4");
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        // Request code 60 matches the ActivityCode extra that start() passed.
        assertEquals(60, started.requestCode);
        assertEquals("com.htc.omadm.action.DEVICE_SETUP", started.intent.getAction());
        assertFalse(page.isFinishing());
        // Even a cancelled device setup ends the page with RESULT_OK.
        shadowOf(page).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void silentClientShowsWaitingAfterRetriesAndSkipMarksSkippedAndGoesOn() {
        ChameleonHFAActivity page = start(null);
        // With no status reported, the next button starts hidden.
        assertEquals(View.GONE, page.findViewById(R.id.suw_navbar_next).getVisibility());
        // After 32 virtual seconds the page shows the waiting text and a next button that can be
        // clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(32));
        assertEquals(page.getString(R.string.hfa_description_waiting), text(page, R.id.information_text));

        // The first click only marks the page skipped and switches to the failure text; the second
        // click is what finishes it.
        page.findViewById(R.id.suw_navbar_next).performClick();
        assertTrue(ChameleonHFAActivity.isHfaSkipped());
        assertFalse(page.isFinishing());
        assertEquals(page.getString(R.string.hfa_description_failed), text(page, R.id.information_text));
        page.findViewById(R.id.suw_navbar_next).performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }
}
