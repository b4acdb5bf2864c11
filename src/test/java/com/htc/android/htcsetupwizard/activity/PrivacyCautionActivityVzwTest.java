/*
 * Starts the location notice page through the WizardPages helpers as page 41, with or without the
 * prepaid flag. It checks that next finishes with RESULT_OK and back finishes with 2. It also
 * checks that the middle button opens the emergency dialer and which strings the notice text is
 * built from.
 */
package com.htc.android.htcsetupwizard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import com.htc.android.htcsetupwizard.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The carrier build's location notice, started as the wizard's page 41. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyCautionActivityVzwTest {
    /**
     * prepaid_redirect chooses between the short and the full notice.
     */
    private static PrivacyCautionActivity start(boolean prepaid) {
        Intent intent = WizardPages.intent(PrivacyCautionActivity.class, 41);
        intent.putExtra("prepaid_redirect", prepaid);
        return WizardPages.start(PrivacyCautionActivity.class, intent).get();
    }

    private static String notice(PrivacyCautionActivity page) {
        return ((TextView) page.findViewById(R.id.information_text)).getText().toString();
    }

    @Test
    public void nextFinishesWithOkAndBackWithTwo() {
        PrivacyCautionActivity page = start(false);
        WizardPages.next(page);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        page = start(false);
        // Back uses a separate page, because the first one is already finishing.
        WizardPages.back(page);
        assertTrue(page.isFinishing());
        assertEquals(2, shadowOf(page).getResultCode());
    }

    @Test
    public void theMiddleButtonDialsEmergency() {
        PrivacyCautionActivity page = start(false);
        page.findViewById(R.id.suw_navbar_middle).performClick();
        // The dialer starts over the page, which stays open.
        assertEquals("com.android.phone.EmergencyDialer.DIAL", shadowOf(page).getNextStartedActivity().getAction());
        assertFalse(page.isFinishing());
    }

    @Test
    public void prepaidCustomersSeeOnlyTheActivationNotice() {
        PrivacyCautionActivity page = start(true);
        // Prepaid shows exactly the location string. Otherwise the note comes first, the "also"
        // text sits inside, and the location string ends the notice.
        assertEquals(page.getString(R.string.ota_description_location), notice(page));
        page = start(false);
        assertTrue(notice(page).startsWith(page.getString(R.string.ota_description_location_note)));
        assertTrue(notice(page).contains(page.getString(R.string.ota_description_location_also)));
        assertTrue(notice(page).endsWith(page.getString(R.string.ota_description_location)));
    }
}
