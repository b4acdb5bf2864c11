package com.htc.android.htcsetupwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** A page of the wizard's page lists, from its "code/package/class" or "code/action" entry. */
@RunWith(RobolectricTestRunner.class)
public class PageConfigTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void classEntryLaunchesThatClassForResultUnderItsCode() {
        PageConfig page = new PageConfig(activity,
                "13/com.htc.android.htcsetupwizard/com.htc.android.htcsetupwizard.activity.TimezoneActivity");
        assertEquals(13, page.getActivityCode());
        assertEquals("TimezoneActivity", page.getShortName());
        assertNull(page.getAction());

        page.launch(null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(13, started.requestCode);
        assertEquals("com.htc.android.htcsetupwizard.activity.TimezoneActivity",
                started.intent.getComponent().getClassName());
        assertEquals(13, started.intent.getIntExtra("ActivityCode", -1));
        assertTrue(started.intent.getBooleanExtra("LaunchBySetupWizard", false));
        assertFalse(started.intent.hasExtra("FinalPage"));
    }

    @Test
    public void actionEntryLaunchesTheActionAndOnlyTheLastPageCarriesFinalPage() {
        PageConfig page = new PageConfig(activity, "67/com.android.net.wifi.SETUP_WIFI_NETWORK");
        assertEquals(67, page.getActivityCode());
        assertEquals("SETUP_WIFI_NETWORK", page.getShortName());
        assertNull(page.getPackageName());
        assertEquals("com.android.net.wifi.SETUP_WIFI_NETWORK", page.getIntent().getAction());

        page.setFinalPage(true);
        page.launch(null);
        Intent first = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(first.getBooleanExtra("FinalPage", false));
        page.setFinalPage(false);
        page.launch(null);
        assertFalse(shadowOf(activity).getNextStartedActivityForResult().intent.hasExtra("FinalPage"));
    }

    @Test
    public void entryWithoutANumericCodeIsRejected() {
        try {
            new PageConfig(activity, "x/com.example.ACTION");
            fail();
        } catch (NumberFormatException expected) {
        }
    }
}
