/*
 * Checks that the caller location box mirrors the isCallLocationEnabled system setting when the
 * page opens and writes it back on every click. The page is built, clicked by key and moved on
 * through the shared WizardPages helpers.
 */
package com.htc.android.htcsetupwizard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.preference.CheckBoxPreference;
import android.provider.Settings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The caller location consent page. */
@RunWith(RobolectricTestRunner.class)
public class CallerLocationActivityTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void theBoxShowsAndWritesTheCallerLocationSetting() {
        // Seeded as 1 so the box opens checked; each click then flips both the box and the
        // setting, from 1 to 0 and back to 1.
        Settings.System.putInt(resolver, "isCallLocationEnabled", 1);
        CallerLocationActivity page = WizardPages.start(CallerLocationActivity.class,
                WizardPages.intent(CallerLocationActivity.class, 0)).get();
        CheckBoxPreference box = (CheckBoxPreference) page.getPreferenceScreen().findPreference("caller_location_agree");
        assertTrue(box.isChecked());
        WizardPages.clickPreference(page, "caller_location_agree");
        assertEquals(0, Settings.System.getInt(resolver, "isCallLocationEnabled", -1));
        WizardPages.clickPreference(page, "caller_location_agree");
        assertEquals(1, Settings.System.getInt(resolver, "isCallLocationEnabled", -1));
        // Next after the toggles still finishes the page with RESULT_OK.
        WizardPages.next(page);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }
}
