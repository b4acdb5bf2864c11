/*
 * Starts the account page with activity code 201 and the wizard extra, then checks its two
 * layouts. With no account of the type added below, it shows a set-up button that starts the login
 * activity for request 21. Once such an account exists, that button is gone. Next finishes with
 * RESULT_OK, and back, by button or key, with result code 2. Accounts are re-read on resume, so an
 * account added while the page is paused switches its layout.
 */
package com.htc.android.htcsetupwizard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import com.htc.android.htcsetupwizard.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The HTC account page (code 201) as the wizard starts it. */
@RunWith(RobolectricTestRunner.class)
public class HtcAccountActivityTest {
    /**
     * Returns the controller rather than the activity, so a test can drive pause and resume.
     */
    private ActivityController<HtcAccountActivity> start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HtcAccountActivity.class)
                .putExtra("ActivityCode", 201).putExtra("LaunchBySetupWizard", true);
        return Robolectric.buildActivity(HtcAccountActivity.class, intent).setup();
    }

    @Test
    public void setUpButtonOpensAccountLoginAndNextFinishesOk() {
        HtcAccountActivity page = start().get();
        page.findViewById(R.id.set_up_account_button).performClick();
        ShadowActivity.IntentForResult login = shadowOf(page).getNextStartedActivityForResult();
        // The login screen is started for request 21 with IntentSource set to SetupWizard.
        assertEquals(21, login.requestCode);
        assertEquals("com.htc.cs.activity.accountactivities.CS_login", login.intent.getComponent().getClassName());
        assertEquals("SetupWizard", login.intent.getStringExtra("IntentSource"));

        // Next works while the login result is still outstanding; the page does not wait for it.
        page.findViewById(R.id.bt_next).performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void returningSignedInFromLoginShowsSignedInPage() {
        ActivityController<HtcAccountActivity> controller = start();
        assertNotNull(controller.get().findViewById(R.id.set_up_account_button));
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("user@htc", "com.htc.cs"));
        // Pause then resume stands in for coming back from login; the layout change shows that the
        // page re-reads accounts on resume.
        controller.pause().resume();
        assertNull(controller.get().findViewById(R.id.set_up_account_button));
    }

    @Test
    public void signedInAccountShowsSignedInPageAndBackGivesTwo() {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("user@htc", "com.htc.cs"));
        HtcAccountActivity page = start().get();
        assertNull(page.findViewById(R.id.set_up_account_button));
        // The signed-in layout keeps the next button; only the set-up button is gone.
        assertNotNull(page.findViewById(R.id.bt_next));
        page.findViewById(R.id.bt_back).performClick();
        assertEquals(2, shadowOf(page).getResultCode());

        HtcAccountActivity other = start().get();
        // Both halves of a real key press are sent, and the page finishes on this pair with result
        // code 2.
        other.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        other.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(other.isFinishing());
        assertEquals(2, shadowOf(other).getResultCode());
    }
}
