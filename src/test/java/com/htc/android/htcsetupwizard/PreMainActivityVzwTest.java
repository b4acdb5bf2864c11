/*
 * Drives PreMainActivity in the carrier build with the shared helpers and engine reset of
 * PreMainActivityTest. Each test answers the first page with a particular result or data and
 * checks the pages that follow. A result of 11 skips ahead to the 41 page without the OTA page,
 * prepaid redirect extras lead to the portal, and factory reset protection extras switch to a list
 * that ends with ResultCode 104.
 */
package com.htc.android.htcsetupwizard;

import static com.htc.android.htcsetupwizard.PreMainActivityTest.answer;
import static com.htc.android.htcsetupwizard.PreMainActivityTest.next;
import static com.htc.android.htcsetupwizard.PreMainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The pages before the platform's setup steps in the carrier build (customer 13). */
@RunWith(RobolectricTestRunner.class)
public class PreMainActivityVzwTest {
    @Before
    public void freshProcess() {
        PreMainActivityTest.resetEngine();
    }

    @Test
    public void wifiAnswerOnTheLanguagePageDropsOtaUntilTheUserComesBack() throws Exception {
        PreMainActivity activity = start(PreMainActivity.class);
        IntentForResult language = answer(activity, next(activity), Activity.RESULT_OK, new Intent());
        // Result 11 on the 57 page leads straight to the 41 page and leaves the 33 page out.
        IntentForResult privacy = answer(activity, language, 11, null);
        assertEquals(41, privacy.requestCode);
        // No redirect data was given, so prepaid_redirect is sent as false.
        assertFalse(privacy.intent.getBooleanExtra("prepaid_redirect", true));

        IntentForResult languageAgain = answer(activity, privacy, 2, null);
        assertEquals(57, languageAgain.requestCode);
        assertFalse(languageAgain.intent.getBooleanExtra("GoToNextStep", true));
        // Once the 57 page is answered normally, the 33 page is back in the list.
        IntentForResult ota = answer(activity, languageAgain, Activity.RESULT_OK, null);
        assertEquals(33, ota.requestCode);
    }

    @Test
    public void prepaidRedirectOpensThePortalInPlaceOfTheLanguageOtaAndNetworkPages() throws Exception {
        PreMainActivity activity = start(PreMainActivity.class);
        // pco_value is handed on unchanged to the portal, as the assertion on 5 below shows.
        Intent prepaid = new Intent().putExtra("prepaid_redirect", true).putExtra("pco_value", 5);
        IntentForResult portal = answer(activity, next(activity), Activity.RESULT_OK, prepaid);
        assertEquals(501, portal.requestCode);
        assertEquals("com.htc.setupwizard.VZW_PREPAID_PORTAL", portal.intent.getAction());
        assertEquals(5, portal.intent.getIntExtra("pco_value", 0));
        // After the portal the list goes on at 13, past the pages the portal replaced.
        assertEquals(13, answer(activity, portal, Activity.RESULT_OK, null).requestCode);
    }

    @Test
    public void factoryResetProtectionSwitchesToItsOwnPageList() throws Exception {
        PreMainActivity activity = start(PreMainActivity.class);
        Intent frp = new Intent().putExtra("isChallengeSupported", true).putExtra("isChallengeRequired", true);
        IntentForResult language = answer(activity, next(activity), Activity.RESULT_OK, frp);
        assertEquals(57, language.requestCode);
        // The 57 page receives the challenge flag as an extra of its own.
        assertTrue(language.intent.getBooleanExtra("isChallengeRequired", false));
        IntentForResult timezone = answer(activity, language, Activity.RESULT_OK, null);
        assertEquals(13, timezone.requestCode);
        IntentForResult handOn = answer(activity, timezone, Activity.RESULT_OK, null);
        assertEquals(10001, handOn.requestCode);
        assertEquals(104, handOn.intent.getIntExtra("com.android.setupwizard.ResultCode", 0));
    }
}
