/*
 * Checks that a PageConfig built from a "code/action" entry starts its page for result with the
 * code as request code and the text after the slash as the intent action, and that the FinalPage
 * extra follows setFinalPage on each launch.
 */
package com.htc.android.htcsetupwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
    public void actionEntryLaunchesTheActionAndOnlyTheLastPageCarriesFinalPage() {
        // 67 before the slash becomes the request code; the rest holds no class, so it is used as
        // the intent action.
        PageConfig page = new PageConfig(activity, "67/com.android.net.wifi.SETUP_WIFI_NETWORK");
        page.setFinalPage(true);
        page.launch(null);
        ShadowActivity.IntentForResult first = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(67, first.requestCode);
        assertEquals("com.android.net.wifi.SETUP_WIFI_NETWORK", first.intent.getAction());
        assertTrue(first.intent.getBooleanExtra("FinalPage", false));
        // Clearing the flag leaves the extra out entirely rather than setting it false, which is
        // why hasExtra is checked.
        page.setFinalPage(false);
        page.launch(null);
        assertFalse(shadowOf(activity).getNextStartedActivityForResult().intent.hasExtra("FinalPage"));
    }
}
