/*
 * Launches CslSelectionActivity as wizard page 301, with the launch extra and no CSL map on the
 * device. It checks that the page closes during startup with RESULT_OK, so the wizard moves on
 * without showing a choice.
 */
package com.htc.android.htcsetupwizard.csl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The CSL profile page (301): with no CSL map on the device there is nothing to pick. */
@RunWith(RobolectricTestRunner.class)
public class CslSelectionActivityTest {

    @Test
    public void withoutProfilesItGoesOnAtOnce() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CslSelectionActivity.class)
                .putExtra("ActivityCode", 301).putExtra("LaunchBySetupWizard", true);
        // setup() only brings the page up to resume, with no clicks. So the page decides to finish
        // while it is being created or shown, not after any user input.
        CslSelectionActivity page = Robolectric.buildActivity(CslSelectionActivity.class, intent).setup().get();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }
}
