/*
 * Drives PreMainActivity in the default build by answering each page it starts and checking the
 * next one, and holds the shared helpers that the other wizard tests import. resetEngine restores
 * the statics of SuwMainActivity and drops the cached customization reader. start and settle wait
 * for the page list, which is built off the main thread. next idles the main looper and takes the
 * page started last, and answer delivers a result to a page and returns the following one. The
 * tests cover going back, cancel, stray results, a skipped timezone page, factory reset
 * protection, recreation and finished managed provisioning.
 */
package com.htc.android.htcsetupwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import com.htc.android.htcsetupwizard.utils.CapabilityStatus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

/** The pages before the platform's own setup steps (default build), driven by the pages' results. */
@RunWith(RobolectricTestRunner.class)
public class PreMainActivityTest {
    private final ContentResolver settings = RuntimeEnvironment.getApplication().getContentResolver();

    /** Each test starts as a fresh process would: the engine's statics at their first values. */
    @Before
    public void freshProcess() {
        resetEngine();
    }

    /**
     * Package-private and static so the post and carrier tests call it from their own Before step;
     * a new CapabilityStatus drops any challenge flags an earlier test set.
     */
    static void resetEngine() {
        SuwMainActivity.googleSuwReturn = false;
        SuwMainActivity.frpDataCollection = false;
        SuwMainActivity.prepaidRedirect = false;
        SuwMainActivity.pcoValue = -1;
        SuwMainActivity.challengeState = new CapabilityStatus();
        ReflectionHelpers.setStaticField(CustomizationReader.class, "inst", null);
    }

    /** Starts the screen and waits until its page list, built off the main thread, started a page. */
    static <T extends SuwMainActivity> T start(Class<T> cls) throws InterruptedException {
        // setup() runs create, start and resume, but the page list may not be in place yet, which
        // is why settle follows.
        T activity = Robolectric.buildActivity(cls).setup().get();
        settle(activity);
        return activity;
    }

    /** Waits until the page list, built off the main thread, is in place (its poll is queued). */
    static void settle(SuwMainActivity activity) throws InterruptedException {
        // At most 500 tries about 10 ms apart, roughly five seconds. If message 205 never appears
        // the loop just ends without error, and the test's own assertions have to catch it.
        for (int i = 0; i < 500; i++) {
            // Read before idling, since idling may run the queued message so that it is no longer
            // pending.
            boolean ready = activity.handler.hasMessages(205);
            shadowOf(Looper.getMainLooper()).idle();
            if (ready) {
                return;
            }
            Thread.sleep(10);
        }
    }

    /** The page the wizard started last, or null. */
    static IntentForResult next(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        // Taking the intent removes it from the shadow's list, so each started page is returned
        // once; the result is null when nothing new was started.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** The started page finishes with this result; returns the page the wizard starts next. */
    static IntentForResult answer(Activity activity, IntentForResult page, int resultCode, Intent data) {
        // The page is matched by its recorded intent, so the request code it answers is the one it
        // was started with.
        shadowOf(activity).receiveResult(page.intent, resultCode, data);
        return next(activity);
    }

    static String className(IntentForResult page) {
        // Pages started by action have no component, so their action is returned instead of a
        // class name.
        return page.intent.getComponent() == null ? page.intent.getAction()
                : page.intent.getComponent().getShortClassName();
    }

    @Test
    public void backGoesToThePreviousPageAndFromTheFirstPageBackToTheSetupFlow() throws Exception {
        PreMainActivity activity = start(PreMainActivity.class);
        // OOBE_START is 1 and OOBE_USER_OPERATED is 0 as soon as the wizard has started.
        assertEquals(1, Settings.System.getInt(settings, "OOBE_START", -1));
        assertEquals(0, Settings.System.getInt(settings, "OOBE_USER_OPERATED", -1));
        IntentForResult welcome = answer(activity, next(activity), Activity.RESULT_OK, new Intent());
        assertEquals(100, welcome.requestCode);
        // The 100 page is told to finish itself on back; the timezone page after it is told not
        // to.
        assertTrue(welcome.intent.getBooleanExtra("SelfFinishBackKeyPressed", false));
        // Defaults the later pages read, seeded from the (absent) customization.
        assertEquals(1, Settings.System.getInt(settings, "oobe_mobile_data", -1));
        assertEquals(1, Settings.System.getInt(settings, "network", -1));
        assertEquals(1, Settings.System.getInt(settings, "oobe_allow_privacy", -1));
        IntentForResult timezone = answer(activity, welcome, Activity.RESULT_OK, null);
        assertEquals(13, timezone.requestCode);
        assertFalse(timezone.intent.getBooleanExtra("SelfFinishBackKeyPressed", true));

        // Result 2 means back: the wizard restarts the previous page and marks it with
        // GoToNextStep false.
        IntentForResult again = answer(activity, timezone, 2, null);
        assertEquals(100, again.requestCode);
        assertFalse(again.intent.getBooleanExtra("GoToNextStep", true));

        // A second back leaves the wizard: it starts com.android.wizard.NEXT with request 10001
        // and ResultCode 100.
        IntentForResult handBack = answer(activity, again, 2, null);
        assertEquals(10001, handBack.requestCode);
        assertEquals("com.android.wizard.NEXT", handBack.intent.getAction());
        assertEquals(100, handBack.intent.getIntExtra("com.android.setupwizard.ResultCode", 0));
    }

    @Test
    public void cancelMovesOnAndStrayResultsAreIgnored() throws Exception {
        PreMainActivity activity = start(PreMainActivity.class);
        IntentForResult welcome = answer(activity, next(activity), Activity.RESULT_OK, null);
        // RESULT_CANCELED moves forward just as RESULT_OK does, not back.
        IntentForResult timezone = answer(activity, welcome, Activity.RESULT_CANCELED, null);
        assertEquals(13, timezone.requestCode);

        // A result for a page that is no longer showing, and a repeat of the last one, change nothing.
        activity.onActivityResult(100, 2, null);
        activity.onActivityResult(100, 2, null);
        // Neither of the two calls starts a page.
        assertNull(next(activity));

        // Result 4 from the last page ends the list and hands on with request 10001.
        IntentForResult end = answer(activity, timezone, 4, null);
        assertEquals(10001, end.requestCode);
        assertEquals("com.android.wizard.NEXT", end.intent.getAction());
    }

    @Test
    public void timezonePageIsSkippedWhenTheNetworkGaveTheTimezone() throws Exception {
        PreMainActivity activity = start(PreMainActivity.class);
        // Written after start but before the first answer, so it is already in place when the
        // wizard picks the page after 100.
        Settings.System.putString(settings, FunctionSupport.AUTO_TIMEZONE, "Europe/Paris");
        IntentForResult welcome = answer(activity, next(activity), Activity.RESULT_OK, null);
        assertEquals(100, welcome.requestCode);
        IntentForResult end = answer(activity, welcome, Activity.RESULT_OK, null);
        assertEquals(10001, end.requestCode);
    }

    @Test
    public void underFactoryResetProtectionTheDataCollectionPageMovesAfterTheSetupSteps() throws Exception {
        // Registers FEEDBACK_OJECT as installed, for the data collection page that is checked at
        // the end.
        ComponentsTest.installed(FunctionSupport.FEEDBACK_OJECT);

        PreMainActivity pre = start(PreMainActivity.class);
        // The challenge flags reach the wizard as extras in the first page's result data.
        Intent frp = new Intent().putExtra("isChallengeSupported", true).putExtra("isChallengeRequired", true);
        IntentForResult welcome = answer(pre, next(pre), Activity.RESULT_OK, frp);
        IntentForResult timezone = answer(pre, welcome, Activity.RESULT_OK, null);
        assertEquals(13, timezone.requestCode);
        // No data collection page comes before the hand-on: the answer to timezone goes straight
        // to 10001.
        assertEquals(10001, answer(pre, timezone, Activity.RESULT_OK, null).requestCode);

        // No reset runs between the two activities, so PostMainActivity sees the static state that
        // PreMainActivity left.
        PostMainActivity post = start(PostMainActivity.class);
        IntentForResult dataCollection = next(post);
        assertNotNull(dataCollection);
        assertEquals(36, dataCollection.requestCode);
        // ShowTellHtc true is set on the page that was moved here.
        assertTrue(dataCollection.intent.getBooleanExtra("ShowTellHtc", false));
    }

    @Test
    public void recreatedWhileAPageShowsItResumesAtThatPage() throws Exception {
        ActivityController<PreMainActivity> controller = Robolectric.buildActivity(PreMainActivity.class).setup();
        settle(controller.get());
        IntentForResult welcome = answer(controller.get(), next(controller.get()), Activity.RESULT_OK, null);
        assertEquals(13, answer(controller.get(), welcome, Activity.RESULT_OK, null).requestCode);

        // recreate destroys the activity and rebuilds it from its saved state, as a configuration
        // change would.
        controller.recreate();
        PreMainActivity restored = controller.get();
        settle(restored);
        // The restored activity does not start the 13 page again; it waits for that page's result.
        assertNull(next(restored));
        // Delivering back by request code alone is enough for the restored activity to step back
        // to the 100 page.
        restored.onActivityResult(13, 2, null);
        IntentForResult back = next(restored);
        assertEquals(100, back.requestCode);
        assertFalse(back.intent.getBooleanExtra("GoToNextStep", true));
    }

    @Test
    public void completedManagedProvisioningHandsOnAndEnds() {
        // With user setup already complete, the wizard finishes during setup() itself.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.admin.DevicePolicyManager.class))
                .setUserProvisioningState(android.app.admin.DevicePolicyManager.STATE_USER_SETUP_COMPLETE);
        PreMainActivity activity = Robolectric.buildActivity(PreMainActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        // The page list, built off the main thread, may have started its first page before.
        IntentForResult handOn = shadowOf(activity).getNextStartedActivityForResult();
        // Drains any earlier starts until the 10001 hand-on is reached.
        while (handOn.requestCode != 10001) {
            handOn = shadowOf(activity).getNextStartedActivityForResult();
        }
        // ResultCode 105 here, against 100 for going back and 104 at the end of the carrier
        // build's protected list.
        assertEquals(105, handOn.intent.getIntExtra("com.android.setupwizard.ResultCode", 0));
    }
}
