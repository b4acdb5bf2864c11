/*
 * Runs PostMainActivity in the default build with the helpers of PreMainActivityTest: start waits
 * for the page list, next reads the page started last, and answer feeds a result to it and returns
 * the following page. The Before step resets the engine's statics so no state carries over between
 * tests. One test ends setup from the first page's result and checks the settings flag, the
 * finished broadcast and the hand-on intent. The other adds an account mid-flow and checks that
 * going back skips the page for that account.
 */
package com.htc.android.htcsetupwizard;

import static com.htc.android.htcsetupwizard.PreMainActivityTest.answer;
import static com.htc.android.htcsetupwizard.PreMainActivityTest.next;
import static com.htc.android.htcsetupwizard.PreMainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The pages after the platform's own setup steps (default build), and the end of setup. */
@RunWith(RobolectricTestRunner.class)
public class PostMainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() {
        PreMainActivityTest.resetEngine();
    }

    @Test
    public void desktopReadyResultEndsSetupAtOnce() throws Exception {
        PostMainActivity activity = start(PostMainActivity.class);
        IntentForResult accounts = next(activity);
        assertEquals(26, accounts.requestCode);
        // setup_wizard_has_run stays 0 while pages remain and becomes 1 only once setup ends.
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "setup_wizard_has_run", 0));

        // Result 3 from the 26 page ends setup without starting the remaining pages.
        IntentForResult handOn = answer(activity, accounts, 3, null);
        assertEquals(10001, handOn.requestCode);
        assertEquals("com.android.wizard.NEXT", handOn.intent.getAction());
        assertEquals(100, handOn.intent.getIntExtra("com.android.setupwizard.ResultCode", 0));
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "setup_wizard_has_run", 0));
        boolean finishedSent = false;
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            // The |= keeps the flag true once any broadcast matches both the action and the
            // SetupWizardLaunchedBy extra.
            finishedSent |= "com.htc.intent.action.SETUP_WIZARD_FINISHED".equals(broadcast.getAction())
                    && "LaunchedBySystem".equals(broadcast.getStringExtra("SetupWizardLaunchedBy"));
        }
        assertTrue(finishedSent);
        // When the setup flow comes back to this step, it passes straight on without pages.
        PostMainActivity again = Robolectric.buildActivity(PostMainActivity.class).setup().get();
        // Passing through a second time hands on with ResultCode -1, where the first end handed on
        // with 100.
        IntentForResult passOn = next(again);
        assertEquals(10001, passOn.requestCode);
        assertEquals(-1, passOn.intent.getIntExtra("com.android.setupwizard.ResultCode", 0));
    }

    @Test
    public void accountPagesDropOutOnceTheirAccountExists() throws Exception {
        // Turning on the Htc_Account step puts the 201 page after the 26 page.
        CustomizationTable.install("application_OOBE",
                CustomizationTable.settings("Step_Config", "Htc_Account", "yes"));
        PostMainActivity activity = start(PostMainActivity.class);
        IntentForResult accounts = next(activity);
        IntentForResult htcAccount = answer(activity, accounts, Activity.RESULT_OK, null);
        assertEquals(201, htcAccount.requestCode);

        // An account of type com.htc.cs now exists, so the 201 page is no longer wanted when the
        // flow comes back past it.
        AccountManager.get(app).addAccountExplicitly(new Account("me", "com.htc.cs"), null, null);
        IntentForResult blinkfeed = answer(activity, htcAccount, Activity.RESULT_OK, null);
        assertEquals(37, blinkfeed.requestCode);
        // Back from the page after it skips the account page that is no longer wanted.
        IntentForResult back = answer(activity, blinkfeed, 2, null);
        assertEquals(26, back.requestCode);
        // GoToNextStep false marks a page that was reached by going back.
        assertFalse(back.intent.getBooleanExtra("GoToNextStep", true));
    }
}
