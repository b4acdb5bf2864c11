/*
 * Drives MainActivity through Robolectric with the carrier setup package installed. The tests
 * answer each page the activity starts for a result, then check the next page, the home intent,
 * the finished broadcast, and the enabled state of the wizard's components.
 * startWithCarrierSetup() waits for the activity's start message before any test reads the first
 * page, and answer() feeds one result back and returns the page that follows.
 */
package com.htc.android.htcsetupwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The whole-wizard screen's step rules where the carrier's R2G setup app runs the rest (default build). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStepRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PackageManager pm = app.getPackageManager();

    private MainActivity startWithCarrierSetup() throws InterruptedException {
        ComponentsTest.installed(FunctionSupport.SYNCHRONOSS_OBJECT_ATT);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls up to 500 times, 10 ms apart, so about five seconds in all, for message 205 on the
        // activity's handler. The flag is read before idling, so the round that finds the message
        // still idles once more to run it. The activity is returned even if the message never
        // arrives.
        for (int i = 0; i < 500; i++) {
            boolean ready = activity.mHandler.hasMessages(205);
            shadowOf(Looper.getMainLooper()).idle();
            if (ready) {
                break;
            }
            Thread.sleep(10);
        }
        return activity;
    }

    private IntentForResult answer(Activity activity, IntentForResult page, int resultCode) {
        // receiveResult delivers the result to the activity. Idling the main looper then lets any
        // posted follow-up run before the next started page is read; that page is null if none was
        // started.
        shadowOf(activity).receiveResult(page.intent, resultCode, null);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private void assertWentHomeDisabled(MainActivity activity) {
        assertTrue(activity.isFinishing());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // On leaving, the wizard switches its own MainActivity component off.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pm.getComponentEnabledSetting(new ComponentName(app, MainActivity.class)));
    }

    @Test
    public void cancelledCustomizationStartsAgain() throws Exception {
        MainActivity activity = startWithCarrierSetup();
        IntentForResult customization = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 1 is the first page started for a result here, and it is launched with
        // SelfFinishBackKeyPressed set.
        assertEquals(1, customization.requestCode);
        assertTrue(customization.intent.getBooleanExtra("SelfFinishBackKeyPressed", false));
        IntentForResult again = answer(activity, customization, Activity.RESULT_CANCELED);
        assertEquals(1, again.requestCode);
        // The restart also clears the repeat filter, so the next cancel is not dropped.
        assertEquals(1, answer(activity, again, Activity.RESULT_CANCELED).requestCode);
    }

    @Test
    public void backFromTheFirstPageEndsTheWizardAndGoesHome() throws Exception {
        MainActivity activity = startWithCarrierSetup();
        IntentForResult customization = shadowOf(activity).getNextStartedActivityForResult();
        // Result code 2 is neither RESULT_OK (-1) nor RESULT_CANCELED (0); the wizard treats it as
        // back from the first page, ends and goes home.
        answer(activity, customization, 2);
        assertWentHomeDisabled(activity);
        boolean finishedSent = false;
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            finishedSent |= "com.htc.intent.action.SETUP_WIZARD_FINISHED".equals(broadcast.getAction());
        }
        assertTrue(finishedSent);
        // The carrier's setup app still has to run, so setup is not marked complete here.
        assertEquals(0, Settings.Secure.getInt(app.getContentResolver(), Settings.Secure.USER_SETUP_COMPLETE, 0));
    }

    @Test
    public void completedSetupGoesStraightHome() {
        // Setup is marked complete before the activity starts, so the wizard goes home at once and
        // also disables PostSetup.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.USER_SETUP_COMPLETE, 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertWentHomeDisabled(activity);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pm.getComponentEnabledSetting(new ComponentName(app, PostSetup.class)));
    }
}
