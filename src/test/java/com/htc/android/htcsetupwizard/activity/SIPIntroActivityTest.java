/*
 * Drives the keyboard introduction page through an intent built by start, after setting a default
 * input method in Settings.Secure before each test. The tests check how the next, back and
 * touch-to-type controls end the page and with which result code. They also check how a non-null
 * customized reason changes the layout and keeps the page open once the keyboard tutorial has
 * started.
 */
package com.htc.android.htcsetupwizard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import com.htc.android.htcsetupwizard.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The keyboard introduction step. */
@RunWith(RobolectricTestRunner.class)
public class SIPIntroActivityTest {
    /**
     * Runs before every test, so each page starts with this input method as the default one.
     */
    @Before
    public void htcKeyboard() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD, "com.htc.android.htcime/.HTCIMEService");
    }

    /**
     * Builds a fully started page as if the wizard launched it; reason goes into the
     * customized-reason extra, and a null reason stores a null value under that key.
     */
    private static SIPIntroActivity start(String reason) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SIPIntroActivity.class);
        intent.putExtra("LaunchBySetupWizard", true);
        intent.putExtra("com.htc.CUSTOMIZED_REASON", reason);
        return Robolectric.buildActivity(SIPIntroActivity.class, intent).setup().get();
    }

    @Test
    public void nextFinishesWithOkAndBackWithTwo() {
        SIPIntroActivity page = start(null);
        page.findViewById(R.id.bt_next).performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // A second page is started because the first is already finishing; back must give result
        // code 2 rather than RESULT_OK.
        page = start(null);
        page.findViewById(R.id.bt_back).performClick();
        assertTrue(page.isFinishing());
        assertEquals(2, shadowOf(page).getResultCode());
    }

    @Test
    public void touchingTheFieldOpensTheKeyboardTutorialOnce() {
        SIPIntroActivity page = start(null);
        View field = page.findViewById(R.id.et_touch_to_type);
        field.performClick();
        Intent tutorial = shadowOf(page).getNextStartedActivity();
        assertEquals("com.htc.android.htcime.tutorial.RegionalCorrection", tutorial.getComponent().getClassName());
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The second tap starts nothing, since getNextStartedActivity returns null, so the
        // tutorial opens only once per page.
        field.performClick();
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void afterAFirmwareUpdateThePageHasNoBackAndStaysAfterTheTutorial() {
        // With the FOTA_UPGRADE reason, the back button and the progress bar layout are both GONE,
        // and the tutorial tap starts the same tutorial without finishing the page.
        SIPIntroActivity page = start("com.htc.FOTA_UPGRADE");
        assertEquals(View.GONE, page.findViewById(R.id.bt_back).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.progressbar_layout).getVisibility());
        page.findViewById(R.id.et_touch_to_type).performClick();
        assertEquals("com.htc.android.htcime.tutorial.RegionalCorrection",
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertFalse(page.isFinishing());
    }
}
