/*
 * Starts ActionChoiceActivity under Robolectric with each action it may receive, and checks the
 * intent it sends back to the setup script. choose passes the script URI and action id as extras,
 * asserts that the activity has already finished after create, and returns the next activity it
 * started, or null. resultOf checks that this is the script's NEXT intent carrying the same script
 * URI, and returns its result code. Between calls, tests change the device (an installed package,
 * a resolvable enroll intent, fingerprint hardware) and check how the result code for the same
 * action changes.
 */
package com.htc.android.htcsetupwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.fingerprint.FingerprintManager;
import android.provider.Settings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

/** The platform setup flow's branch points, answered without a screen (default build). */
@RunWith(RobolectricTestRunner.class)
public class ActionChoiceActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    static Intent choose(String action) {
        // resultOf later compares the script URI with the one set here, so the activity must copy
        // it onto the intent it starts.
        Intent intent = new Intent(action).putExtra("scriptUri", "android-resource://script").putExtra("actionId", "oem");
        Activity activity = Robolectric.buildActivity(ActionChoiceActivity.class, intent).create().get();
        // The choice is made entirely during create; the test fails if the activity stays open.
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    static int resultOf(Intent next) {
        assertEquals("com.android.wizard.NEXT", next.getAction());
        assertEquals("android-resource://script", next.getStringExtra("scriptUri"));
        // The default 0 is returned when the extra is absent, and none of the expected codes is 0.
        return next.getIntExtra("com.android.setupwizard.ResultCode", 0);
    }

    @Test
    public void scriptChoiceTakesTheCarrierBranchOnlyWithTheCarrierSetupApp() {
        // -1 is the value of Activity.RESULT_OK. It is the answer until the package below is
        // installed, and after that the same action yields 102.
        assertEquals(-1, resultOf(choose("com.htc.android.htcsetupwizard.SCRIPT_CHOICE")));
        ComponentsTest.installed(FunctionSupport.SYNCHRONOSS_OBJECT_ATT);
        assertEquals(102, resultOf(choose("com.htc.android.htcsetupwizard.SCRIPT_CHOICE")));
    }

    @Test
    public void workProfilePostSetupMarksSetupRunAndGoesOn() {
        assertEquals(-1, resultOf(choose("com.htc.android.htcsetupwizard.AFW_POST_SETUP")));
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "setup_wizard_has_run", 0));
    }

    @Test
    public void protectionChoiceOffersFingerprintOnlyWithEnrollmentAndHardware() {
        assertEquals(-1, resultOf(choose("com.htc.android.htcsetupwizard.PROTECTION_CHOICE")));
        ResolveInfo enroll = new ResolveInfo();
        enroll.activityInfo = new ActivityInfo();
        enroll.activityInfo.packageName = "com.htc.settings";
        enroll.activityInfo.name = "com.htc.settings.FingerprintEnroll";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.htc.settings.FINGERPRINT_ENROLL_SETUP"), enroll);
        // A resolvable enroll intent alone still gives -1. Only once fingerprint hardware is also
        // reported does the code become 101.
        assertEquals(-1, resultOf(choose("com.htc.android.htcsetupwizard.PROTECTION_CHOICE")));
        ((ShadowFingerprintManager) Shadow.extract(app.getSystemService(FingerprintManager.class)))
                .setIsHardwareDetected(true);
        assertEquals(101, resultOf(choose("com.htc.android.htcsetupwizard.PROTECTION_CHOICE")));
    }

    @Test
    public void otherActionsStartNothing() {
        // Both an unknown action and no action at all finish the activity without starting
        // anything, so choose returns null.
        assertNull(choose("com.htc.android.htcsetupwizard.UNKNOWN"));
        assertNull(choose(null));
    }
}
