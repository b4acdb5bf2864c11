/*
 * Robolectric tests of UpgradeSetupActivity, which compares Build.FINGERPRINT with the build
 * stored in the UpgradeSetup preferences. A different stored build starts CustomizationActivity
 * for the FOTA upgrade, and the page finishes when it returns. No stored build, or the same one,
 * makes the page finish at once with result 1. Each path stores the current fingerprint.
 */
package com.htc.UpgradeSetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.htc.android.htcsetupwizard.activity.CustomizationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first boot after a firmware update: the customization page runs in update mode when needed. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeSetupActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Polls up to 300 times at 10 ms, about 3 s in all, running main-looper tasks each round. It
     * stops as soon as the page finishes or has started an activity.
     */
    private static UpgradeSetupActivity startAndWait() throws InterruptedException {
        UpgradeSetupActivity page = Robolectric.buildActivity(UpgradeSetupActivity.class).setup().get();
        for (int i = 0; i < 300 && !page.isFinishing() && shadowOf(page).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return page;
    }

    private String recordedBuild() {
        return context.getSharedPreferences("UpgradeSetup", Context.MODE_PRIVATE).getString("build", null);
    }

    @Test
    public void newBuildRunsTheCustomizationPageInUpdateModeThenFinishes() throws Exception {
        // A stored build unlike the real fingerprint marks this boot as a new build.
        context.getSharedPreferences("UpgradeSetup", Context.MODE_PRIVATE).edit().putString("build", "old/build").commit();
        UpgradeSetupActivity page = startAndWait();

        Intent customization = shadowOf(page).getNextStartedActivity();
        assertEquals(CustomizationActivity.class.getName(), customization.getComponent().getClassName());
        assertEquals("com.htc.FOTA_UPGRADE", customization.getStringExtra("com.htc.CUSTOMIZED_REASON"));
        assertTrue(customization.getBooleanExtra("RunFotaMigration", false));
        assertFalse(customization.getBooleanExtra("RunFotaCustomization", true));
        // The result stays 0 while the page waits for the customization page.
        assertEquals(0, shadowOf(page).getResultCode());
        assertEquals(Build.FINGERPRINT, recordedBuild());

        // Returning OK from the customization page is what finishes the page.
        shadowOf(page).receiveResult(customization, Activity.RESULT_OK, null);
        assertTrue(page.isFinishing());
    }

    @Test
    public void sameBuildOrFirstRecordFinishesAtOnce() throws Exception {
        UpgradeSetupActivity page = startAndWait();
        assertTrue(page.isFinishing());
        assertEquals(1, shadowOf(page).getResultCode());
        assertEquals(Build.FINGERPRINT, recordedBuild());

        // The second start finds the fingerprint stored by the first, so it too finishes with
        // result 1.
        page = startAndWait();
        assertTrue(page.isFinishing());
        assertEquals(1, shadowOf(page).getResultCode());
    }
}
