/*
 * Starts the wallpaper page as wizard page 64, checks that its row starts the
 * ACTION_PERSONALIZE_WALLPAPER action, and checks that Next finishes it with RESULT_OK.
 */
package com.htc.android.htcsetupwizard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.htc.android.htcsetupwizard.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The wallpaper page, started as the wizard's page 64. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperActivityTest {
    @Test
    public void theRowOpensWallpaperPersonalizationAndNextFinishesWithOk() {
        WallpaperActivity page = WizardPages.start(WallpaperActivity.class,
                WizardPages.intent(WallpaperActivity.class, 64)).get();
        // The row starts an activity by its action only; the test checks the recorded intent's
        // action.
        page.findViewById(R.id.wallpaper_item).performClick();
        assertEquals("com.htc.intent.ACTION_PERSONALIZE_WALLPAPER",
                shadowOf(page).getNextStartedActivity().getAction());
        WizardPages.next(page);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }
}
