/*
 * Runs the carrier build's protection page using ProtectionActivityTest's start, installLockSetup,
 * clickLearnMore and SETUP_LOCK, with the same lock shadow. Choices are made through radio options
 * and the navigation bar's next button. Next either opens lock setup, asks before skipping, or
 * finishes once a lock is set. The After method resets the static secure flag so each test starts
 * with no lock.
 */
package com.htc.android.htcsetupwizard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.htc.android.htcsetupwizard.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The carrier build's device protection page (55): a choice of lock, or none. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecureLockPatternUtils.class)
public class ProtectionActivityVzwTest {
    /**
     * The flag is static and shared with ProtectionActivityTest, so it must not stay true.
     */
    @After
    public void noLock() {
        ShadowSecureLockPatternUtils.secure = false;
    }

    @Test
    public void nextWithTheScreenLockChoiceOpensItsSetup() {
        ProtectionActivityTest.installLockSetup();
        ProtectionActivity page = ProtectionActivityTest.start(false);
        // No fingerprint feature is set here, so that option is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.lock_screen_intro_option_fingerprint).getVisibility());
        // With the default choice, next opens the screen lock setup. A result once secure is true
        // then finishes the page OK.
        WizardPages.next(page);
        Intent setup = shadowOf(page).getNextStartedActivity();
        assertEquals(ProtectionActivityTest.SETUP_LOCK, setup.getAction());
        ShadowSecureLockPatternUtils.secure = true;
        shadowOf(page).receiveResult(setup, 1, null);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void choosingNoLockAsksBeforeSkipping() {
        ProtectionActivity page = ProtectionActivityTest.start(true);
        // Picking no lock relabels next as the skip label.
        page.findViewById(R.id.lock_screen_intro_option_no).performClick();
        assertEquals(page.getString(R.string.skip_no_abbrev),
                ((Button) page.findViewById(R.id.suw_navbar_next)).getText().toString());
        WizardPages.next(page);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        // With device protection on, the warning shows the protection text. Negative keeps the
        // page open; positive finishes it OK.
        assertEquals(page.getString(R.string.lock_screen_intro_skip_dialog_text_frp), shadowOf(warning).getMessage().toString());
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        WizardPages.idle();
        assertFalse(page.isFinishing());

        WizardPages.next(page);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WizardPages.idle();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void withALockSetTheChoicesGiveWayToSuccessAndNextFinishes() {
        ShadowSecureLockPatternUtils.secure = true;
        ProtectionActivity page = ProtectionActivityTest.start(false);
        TextView text = page.findViewById(R.id.description_text);
        // Compared as a literal, so this depends on the default-locale text.
        assertTrue(text.getText().toString().startsWith("Your phone is protected"));
        // With a lock set, the radio choices are hidden.
        assertEquals(View.GONE, page.findViewById(R.id.lock_screen_intro_radio_group).getVisibility());
        // The learn-more link opens a dialog with the intro message.
        ProtectionActivityTest.clickLearnMore(text);
        assertEquals(page.getString(R.string.lock_screen_intro_dialog_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        WizardPages.next(page);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }
}
