/*
 * Checks which rows the guided tours list shows and what they start. With LaunchedBy set to
 * LaunchedByOOBE, the list depends on the carrier app resolving its launch action. When it
 * resolves, the list shows that app's row and hides the basic setup row; otherwise the step
 * finishes at once in the GoToNextStep direction. With a null LaunchedBy, the list offers the
 * basic tours page and a video row that starts PlayVideoActivity with a file path, and the basic
 * tours page maps each row to its own video file.
 */
package com.htc.android.htcsetupwizard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The guided tours list: a wizard step offering My Verizon, or the tour videos from settings. */
@RunWith(RobolectricTestRunner.class)
public class GuidedToursActivityTest {
    /**
     * The carrier app's launch action; whether anything resolves it decides how the list behaves
     * inside the wizard.
     */
    private static final String MY_VERIZON = "com.vzw.hss.myverizon.LAUNCH_MYVERIZON";

    /**
     * A null launchedBy stores a null LaunchedBy extra, which the list treats as a launch outside
     * the wizard.
     */
    private static GuidedToursActivity start(String launchedBy, boolean goToNextStep) {
        Intent intent = WizardPages.intent(GuidedToursActivity.class, 0);
        intent.putExtra("LaunchedBy", launchedBy);
        intent.putExtra("GoToNextStep", goToNextStep);
        return WizardPages.start(GuidedToursActivity.class, intent).get();
    }

    private static void installMyVerizon() {
        // Registers a ResolveInfo for MY_VERIZON with the package manager shadow so a query for
        // that action finds an activity.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.vzw.hss.myverizon";
        info.activityInfo.name = "com.vzw.hss.myverizon.Launcher";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = "com.vzw.hss.myverizon";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MY_VERIZON), info);
    }

    @Test
    public void inTheWizardTheMyVerizonRowOpensMyVerizon() {
        installMyVerizon();
        GuidedToursActivity page = start("LaunchedByOOBE", true);
        assertFalse(page.isFinishing());
        assertNull(page.getPreferenceScreen().findPreference("guided_tours_basic_setup"));
        WizardPages.clickPreference(page, "guided_tours_my_verizon_mobile");
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(MY_VERIZON, started.getAction());
        // The row's intent carries FLAG_ACTIVITY_NEW_TASK, so the app opens in its own task.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The list is still a wizard step: after the row was used, next finishes with RESULT_OK.
        WizardPages.next(page);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void inTheWizardWithoutMyVerizonTheStepIsPassedInItsDirection() {
        // No resolve info is registered here, so the step is passed right after creation.
        GuidedToursActivity page = start("LaunchedByOOBE", true);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        page = start("LaunchedByOOBE", false);
        assertTrue(page.isFinishing());
        assertEquals(2, shadowOf(page).getResultCode());
    }

    @Test
    public void outsideTheWizardTheRowsOpenTheBasicToursAndTheVideo() {
        GuidedToursActivity page = start(null, true);
        // Outside the wizard the carrier app row is absent, while the basic setup and video rows
        // that the clicks below use are present.
        assertNull(page.getPreferenceScreen().findPreference("guided_tours_my_verizon_mobile"));
        WizardPages.clickPreference(page, "guided_tours_basic_setup");
        Intent basic = shadowOf(page).getNextStartedActivity();
        assertEquals(GuidedToursBasicSetupActivity.class.getName(), basic.getComponent().getClassName());
        WizardPages.clickPreference(page, "guided_tours_my_verizon_video");
        Intent video = shadowOf(page).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("/system/customize/resource/VZW_My_Verizon_Smartphone.mp4",
                video.getStringExtra("play_video_path"));
    }

    @Test
    public void eachBasicTourRowPlaysItsVideo() {
        GuidedToursBasicSetupActivity page = WizardPages.start(GuidedToursBasicSetupActivity.class,
                WizardPages.intent(GuidedToursBasicSetupActivity.class, 0)).get();
        // Each pair is a preference key and the file name expected under
        // /system/customize/resource/.
        String[][] rows = {
            {"device_navigation", "Basics_Final.mp4"},
            {"making_calls", "Making_Calls.mp4"},
            {"texting_verizon_messages", "Texting_Verizon_Messages.mp4"},
            {"email_setup", "Email_Final.mp4"},
            {"wifi_bluetooth", "WiFi-BT_Final.mp4"},
        };
        for (String[] row : rows) {
            WizardPages.clickPreference(page, row[0]);
            assertEquals("/system/customize/resource/" + row[1],
                    shadowOf(page).getNextStartedActivity().getStringExtra("play_video_path"));
        }
        // Navigating up finishes the basic tours page.
        page.onNavigateUp();
        assertTrue(page.isFinishing());
    }
}
