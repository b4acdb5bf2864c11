package com.htc.android.htcsetupwizard;

import static com.htc.android.htcsetupwizard.WizardTest.nextPage;
import static com.htc.android.htcsetupwizard.WizardTest.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The carrier build (customer 13): its own page list, stepped through by the pages' Next buttons. */
@RunWith(RobolectricTestRunner.class)
public class WizardVzwTest {

    @Test
    public void stepsThroughTheCarrierPages() throws Exception {
        assertTrue(ProjectConfig.isCustomer13);
        Intent pre = StartTest.launchIntent("PreMainActivity");
        ActivityController<PreMainActivity> wizard = Robolectric.buildActivity(PreMainActivity.class, pre).setup();
        // vzw_pre_activity_list less the cloud page (no VCAST app), the prepaid page (Wi-Fi not asked for, no
        // prepaid redirect) and the Wi-Fi page of Settings, which is not installed.
        IntentForResult page = nextPage(wizard.get(), "activity.CustomizationActivity", 1);
        page = pass(wizard, page, false, "activity.LanguageSelectionActivity", 57);
        page = pass(wizard, page, true, "activity.OtaVzwActivity", 33);
        page = pass(wizard, page, true, "activity.TimezoneActivity", 13);
        page = pass(wizard, page, true, "activity.SetupAdditionalAccountsActivity", 26);
        page = pass(wizard, page, true, null, 10001);
        assertEquals("com.android.wizard.NEXT", page.intent.getAction());
        assertEquals(Activity.RESULT_OK, page.intent.getIntExtra("com.android.setupwizard.ResultCode", 0));
    }
}
