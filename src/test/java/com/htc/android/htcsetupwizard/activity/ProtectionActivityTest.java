/*
 * Runs the device protection page with ShadowSecureLockPatternUtils, whose static secure flag
 * decides whether a screen lock counts as set. Fake setup activities are registered in the package
 * manager so the page's lock and fingerprint intents resolve. Tests click the buttons and either
 * feed back a result with receiveResult or answer the dialogs. The start, installLockSetup,
 * clickLearnMore and SETUP_LOCK members are package-visible because ProtectionActivityVzwTest
 * reuses them. The After method puts secure back to false.
 */
package com.htc.android.htcsetupwizard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.htc.android.htcsetupwizard.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The device protection page, started as the wizard's page 55. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecureLockPatternUtils.class)
public class ProtectionActivityTest {
    /**
     * The screen lock setup action, also checked by the carrier test.
     */
    static final String SETUP_LOCK = "com.android.settings.SETUP_LOCK_SCREEN";
    private static final String FINGERPRINT_ENROLL = "com.htc.settings.FINGERPRINT_ENROLL_SETUP";

    /**
     * secure is static, so a true value left by one test would change the next.
     */
    @After
    public void noLock() {
        ShadowSecureLockPatternUtils.secure = false;
    }

    /**
     * isChallengeSupported turns on the device protection section: frp_layout is visible when it
     * is true and GONE when it is false.
     */
    static ProtectionActivity start(boolean frp) {
        Intent intent = WizardPages.intent(ProtectionActivity.class, 55);
        intent.putExtra("isChallengeSupported", frp);
        return WizardPages.start(ProtectionActivity.class, intent).get();
    }

    static void installLockSetup() {
        installSetup(SETUP_LOCK);
    }

    /**
     * A ResolveInfo matched to the bare action intent, so that resolving the action finds an
     * enabled activity in com.android.settings.
     */
    private static void installSetup(String action) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = action;
        info.activityInfo.enabled = true;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(action), info);
    }

    /**
     * Spans cannot be tapped by position here, so the first ClickableSpan over the whole text is
     * invoked directly, then the looper idles so the dialog shows. The text must be Spanned with
     * at least one span, or this throws.
     */
    static void clickLearnMore(TextView text) {
        Spanned spanned = (Spanned) text.getText();
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(text);
        WizardPages.idle();
    }

    @Test
    public void skipWithoutDeviceProtectionFinishesWithOk() {
        ProtectionActivity page = start(false);
        assertEquals(View.GONE, page.findViewById(R.id.frp_layout).getVisibility());
        page.findViewById(R.id.btn_skip).performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void skipUnderDeviceProtectionWarnsFirst() {
        ProtectionActivity page = start(true);
        assertEquals(View.VISIBLE, page.findViewById(R.id.frp_layout).getVisibility());
        page.findViewById(R.id.btn_skip).performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(page.getString(R.string.device_protection_dialog_title), shadowOf(warning).getTitle().toString());
        // The negative button keeps the page open; a second skip answered with positive finishes
        // it OK.
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        WizardPages.idle();
        assertFalse(page.isFinishing());

        page.findViewById(R.id.btn_skip).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WizardPages.idle();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void theLearnMoreLinkExplainsDeviceProtection() {
        ProtectionActivity page = start(true);
        clickLearnMore(page.findViewById(R.id.frp_desc));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(page.getString(R.string.personalize_device_protection_learn_more_title),
                shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void setUpOpensTheScreenLockSetupAndALockSetThereFinishesThePage() {
        installLockSetup();
        ProtectionActivity page = start(true);
        page.findViewById(R.id.btn_setup).performClick();
        Intent setup = shadowOf(page).getNextStartedActivity();
        assertEquals(SETUP_LOCK, setup.getAction());
        // HideNotNow is passed as true to the lock setup.
        assertTrue(setup.getBooleanExtra("HideNotNow", false));
        // The same result code 1 leaves the page open while no lock is set and finishes it once
        // secure is true. The page therefore goes by the lock state, not by the code.
        shadowOf(page).receiveResult(setup, 1, null);
        assertFalse(page.isFinishing());

        page.findViewById(R.id.btn_setup).performClick();
        setup = shadowOf(page).getNextStartedActivity();
        ShadowSecureLockPatternUtils.secure = true;
        shadowOf(page).receiveResult(setup, 1, null);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void withAFingerprintSensorSetUpEnrollsAFingerprintAndTheEnrolmentFinishesThePage() {
        // AsyncTasks run inline, so the page's background work finishes before the next line.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = RuntimeEnvironment.getApplication();
        // The system feature plus detected hardware turn the setup button into the fingerprint
        // choice.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(context.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        installSetup(FINGERPRINT_ENROLL);
        ActivityController<ProtectionActivity> controller = WizardPages.start(ProtectionActivity.class,
                WizardPages.intent(ProtectionActivity.class, 55));
        ProtectionActivity page = controller.get();
        Button setup = page.findViewById(R.id.btn_setup);
        assertEquals(page.getString(R.string.protection_btn_fingerprint), setup.getText().toString());
        assertTrue(setup.isEnabled());
        setup.performClick();
        Intent enroll = shadowOf(page).getNextStartedActivity();
        assertEquals(FINGERPRINT_ENROLL, enroll.getAction());
        assertTrue(enroll.getBooleanExtra("isLaunchFromOobe", false));

        // Enrolment is marked before the result arrives; pause, resume and idle let the page see
        // it and finish OK.
        fingerprints.setHasEnrolledFingerprints(true);
        shadowOf(page).receiveResult(enroll, Activity.RESULT_OK, null);
        controller.pause().resume();
        WizardPages.idle();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void withALockAlreadySetSkipIsHiddenAndNextFinishes() {
        // With a lock already set, skip is hidden and next is shown instead.
        ShadowSecureLockPatternUtils.secure = true;
        ProtectionActivity page = start(true);
        assertEquals(View.GONE, page.findViewById(R.id.btn_skip).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.suw_navbar_next).getVisibility());
        WizardPages.next(page);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void underTheGoogleWizardTheResultGoesToTheWizardManager() {
        // With wizardBundle present, skipping does not just finish. It starts
        // com.android.wizard.NEXT, carrying the result code and passing the theme extra through.
        Intent intent = WizardPages.intent(ProtectionActivity.class, 55);
        intent.putExtra("wizardBundle", new Bundle());
        intent.putExtra("theme", "glif");
        ProtectionActivity page = WizardPages.start(ProtectionActivity.class, intent).get();
        page.findViewById(R.id.btn_skip).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals("com.android.wizard.NEXT", next.getAction());
        assertEquals(Activity.RESULT_OK, next.getIntExtra("com.android.setupwizard.ResultCode", 0));
        assertEquals("glif", next.getStringExtra("theme"));
    }
}
