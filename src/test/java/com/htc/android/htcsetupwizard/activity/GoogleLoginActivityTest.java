/*
 * Runs the sign-in page with launch code 10 and checks how it leaves. With no account intro
 * activity installed, it finishes after delayed work in the direction GoToNextStep gives:
 * RESULT_OK, or result code 2. With the intro installed, it starts the intro for request 100 and
 * maps its result. After a sign-in it records IsGoogleSignInWithFirstRun in the GoogleLogin
 * preferences and, with a network, opens RestorePickerActivity for request 101, marking
 * IsGoogleRestoreDone when that returns. A pending FRP challenge is reported as cleared in the
 * result extras.
 */
package com.htc.android.htcsetupwizard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The Google sign-in page (code 10) on a device without Play services. */
@RunWith(RobolectricTestRunner.class)
public class GoogleLoginActivityTest {
    /**
     * The one application whose account manager, preferences and connectivity shadows the tests
     * set up.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * goToNextStep picks the direction the page leaves in; frpChallenge sets both challenge
     * extras, supported and required, to the same value.
     */
    private GoogleLoginActivity start(boolean goToNextStep, boolean frpChallenge) {
        Intent intent = new Intent(app, GoogleLoginActivity.class)
                .putExtra("ActivityCode", 10).putExtra("LaunchBySetupWizard", true)
                .putExtra("LaunchByIcon", false).putExtra("GoToNextStep", goToNextStep)
                .putExtra("isChallengeSupported", frpChallenge).putExtra("isChallengeRequired", frpChallenge);
        return Robolectric.buildActivity(GoogleLoginActivity.class, intent).setup().get();
    }

    /**
     * Polls up to 100 times at 20 ms (about 2 s), idling the main looper each round so work posted
     * back to it can run and call finish.
     */
    private void waitForFinish(Activity page) throws InterruptedException {
        for (int i = 0; i < 100 && !page.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void signInWithoutGoogleAuthenticatorGoesOnInTheWizardsDirection() {
        GoogleLoginActivity page = start(true, false);
        // Advances the main looper's clock by 500 ms so delayed work the page posted runs before
        // the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        GoogleLoginActivity back = start(false, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(back.isFinishing());
        // With GoToNextStep false the same path leaves with result code 2 instead of RESULT_OK.
        assertEquals(2, shadowOf(back).getResultCode());
    }

    @Test
    public void frpChallengeIsRecheckedAndClearedBeforeFinishing() throws InterruptedException {
        GoogleLoginActivity page = start(true, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // When a challenge is rechecked the 500 ms idle may not be enough, so the test also polls
        // until the page finishes.
        waitForFinish(page);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        Intent data = shadowOf(page).getResultIntent();
        // The defaults of true make these checks fail if the extras are missing; only explicit
        // false values pass.
        assertFalse(data.getBooleanExtra("isChallengeSupported", true));
        assertFalse(data.getBooleanExtra("isChallengeRequired", true));
    }

    @Test
    public void accountIntroCancelGoesBackAndSkipGoesOn() {
        // With this component available, the page starts the intro for request 100 instead of
        // finishing by itself, as the assertions below show.
        WizardPages.installActivity("com.google.android.gms", "com.google.android.gms.AccountIntro",
                "com.google.android.accounts.AccountIntro");

        GoogleLoginActivity page = start(true, false);
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        assertTrue(started.intent.getBooleanExtra("firstRun", false));
        // Cancelling the intro leaves with result code 2 even though GoToNextStep was true.
        shadowOf(page).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertTrue(page.isFinishing());
        assertEquals(2, shadowOf(page).getResultCode());

        GoogleLoginActivity skipped = start(true, false);
        started = shadowOf(skipped).getNextStartedActivityForResult();
        // RESULT_OK from the intro is passed on as the page's own RESULT_OK.
        shadowOf(skipped).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(skipped).getResultCode());
    }

    @Test
    public void signInFinishedWhileRecreatedGoesOnToRestore() {
        WizardPages.installActivity("com.google.android.gms", "com.google.android.gms.AccountIntro",
                "com.google.android.accounts.AccountIntro");
        Intent intent = new Intent(app, GoogleLoginActivity.class).putExtra("ActivityCode", 10)
                .putExtra("LaunchBySetupWizard", true);
        // The controller is kept so the page can be recreated, as on a configuration change, while
        // the intro is still open.
        org.robolectric.android.controller.ActivityController<GoogleLoginActivity> controller =
                Robolectric.buildActivity(GoogleLoginActivity.class, intent).setup();
        assertEquals(100, shadowOf(controller.get()).getNextStartedActivityForResult().requestCode);

        // The account appears while the intro is open; the recreated page finds it and treats the
        // sign-in as done.
        shadowOf(AccountManager.get(app)).addAccount(new Account("user@gmail.com", "com.google"));
        controller.recreate();
        GoogleLoginActivity page = controller.get();
        // The flag is kept in the GoogleLogin preferences so it outlasts the recreation; with the
        // default shadow network the page then opens the restore picker for request 101 and stays
        // open.
        assertTrue(app.getSharedPreferences("GoogleLogin", Context.MODE_PRIVATE).getBoolean("IsGoogleSignInWithFirstRun", false));
        ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(101, picker.requestCode);
        assertFalse(page.isFinishing());
    }

    @Test
    public void pendingRestoreOpensPickerOnlyWithNetworkAndIsMarkedDone() {
        AccountManager am = AccountManager.get(app);
        // An account of type com.google with its authenticator, plus the pending flag, stand for a
        // sign-in made before the page starts.
        shadowOf(am).addAuthenticator("com.google");
        shadowOf(am).addAccount(new Account("user@gmail.com", "com.google"));
        app.getSharedPreferences("GoogleLogin", Context.MODE_PRIVATE).edit()
                .putBoolean("IsGoogleSignInWithFirstRun", true).commit();

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the page skips the picker, finishes with RESULT_OK and leaves
        // IsGoogleRestoreDone unset, so the visit below can still restore.
        shadowOf(cm).setActiveNetworkInfo(null);
        GoogleLoginActivity offline = start(true, false);
        assertTrue(offline.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(offline).getResultCode());
        assertFalse(app.getSharedPreferences("GoogleLogin", Context.MODE_PRIVATE).getBoolean("IsGoogleRestoreDone", false));

        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
        GoogleLoginActivity page = start(true, false);
        ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(101, picker.requestCode);
        assertEquals(RestorePickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        // Result code 1 from the picker sets IsGoogleRestoreDone and makes the page finish with
        // RESULT_OK.
        shadowOf(page).receiveResult(picker.intent, 1, null);
        assertTrue(app.getSharedPreferences("GoogleLogin", Context.MODE_PRIVATE).getBoolean("IsGoogleRestoreDone", false));
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void signInFinishedWhileRecreatedOfflineGoesOnWithoutRestore() {
        WizardPages.installActivity("com.google.android.gms", "com.google.android.gms.AccountIntro",
                "com.google.android.accounts.AccountIntro");
        Intent intent = new Intent(app, GoogleLoginActivity.class).putExtra("ActivityCode", 10)
                .putExtra("LaunchBySetupWizard", true);
        org.robolectric.android.controller.ActivityController<GoogleLoginActivity> controller =
                Robolectric.buildActivity(GoogleLoginActivity.class, intent).setup();
        assertEquals(100, shadowOf(controller.get()).getNextStartedActivityForResult().requestCode);

        shadowOf(AccountManager.get(app)).addAccount(new Account("user@gmail.com", "com.google"));
        // The network is removed before recreation, so the page finishes with RESULT_OK instead of
        // opening the picker.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        controller.recreate();
        GoogleLoginActivity page = controller.get();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }
}
