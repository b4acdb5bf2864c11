package com.htc.android.htcsetupwizard;

import static com.htc.android.htcsetupwizard.StartTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The wizard from its entry: the pages of its list open one after the other as each page's Next is pressed. */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {

    @Test
    public void firstBootStepsThroughThePagesOfTheList() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // At first boot the HOME intent finds the wizard. Without the carrier's R2G app and outside region 3 it
        // hands the boot to the platform's setup wizard, which starts its OEM steps.
        Intent home = StartTest.launchIntent("MainActivity");
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        assertTrue(main.isFinishing());
        Intent handover = shadowOf(main).getNextStartedActivity();
        shadowOf(main).getNextStartedActivityForResult();
        assertTrue(handover.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pm.getComponentEnabledSetting(new ComponentName(main, MainActivity.class)));

        Intent pre = StartTest.launchIntent("PreMainActivity");
        assertEquals(PreMainActivity.class.getName(), pre.getComponent().getClassName());
        ActivityController<PreMainActivity> wizard = Robolectric.buildActivity(PreMainActivity.class, pre).setup();
        // pre_activity_list less the pages FunctionSupport leaves out on a phone without a SIM, carrier or
        // feedback app (CSL, MVNO, dual SIM, OTA, data collection, HFA) and the Wi-Fi page of Settings,
        // which is not installed. CustomizationActivity ends by itself without the CustomizationSetup app.
        IntentForResult page = nextPage(wizard.get(), "activity.CustomizationActivity", 1);
        page = pass(wizard, page, false, "activity.WelcomeActivity", 100);
        page = pass(wizard, page, true, "activity.TimezoneActivity", 13);
        // The end of the list hands back to the platform's wizard with its script, to go on: Robolectric's
        // network stand-in is connected.
        page = pass(wizard, page, true, null, 10001);
        assertEquals("com.android.wizard.NEXT", page.intent.getAction());
        assertEquals(Activity.RESULT_OK, page.intent.getIntExtra("com.android.setupwizard.ResultCode", 0));
        assertEquals(pre.getStringExtra("scriptUri"), page.intent.getStringExtra("scriptUri"));
        assertNotNull(page.intent.getBundleExtra("wizardBundle"));

        // After the platform's own steps its wizard starts the OEM post-setup step, whose last page finishes.
        ActivityController<PostMainActivity> post =
                Robolectric.buildActivity(PostMainActivity.class, StartTest.launchIntent("PostMainActivity")).setup();
        page = nextPage(post.get(), "activity.SetupAdditionalAccountsActivity", 26);
        page = pass(post, page, true, "activity.DataCollectionActivity", 37);
        assertTrue(page.intent.getBooleanExtra("FinalPage", false));
        page = pass(post, page, true, null, 10001);
        assertEquals("com.android.wizard.NEXT", page.intent.getAction());
        assertEquals(1, Settings.System.getInt(main.getContentResolver(), "setup_wizard_has_run", 0));
    }

    /**
     * Shows the page as the wizard started it over the paused wizard, presses its Next button (or lets it end
     * by itself), hands its result back to the wizard and returns the page the wizard starts next.
     */
    static IntentForResult pass(ActivityController<? extends Activity> wizard, IntentForResult page, boolean next,
            String expected, int code) throws Exception {
        wizard.pause();
        Class<? extends Activity> cls = StartTest.activityClass(page.intent);
        Activity shown = Robolectric.buildActivity(cls, page.intent).setup().get();
        if (next) {
            View button = shown.findViewById(R.id.suw_navbar_next);
            await(() -> button.isShown() && button.isEnabled());
            assertTrue(cls.getSimpleName() + " shows Next", button.isShown() && button.isEnabled());
            // A page takes no press in its first moments on screen; a user reads it first.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            button.performClick();
        }
        await(shown::isFinishing);
        assertTrue(cls.getSimpleName() + " closes", shown.isFinishing());
        // Only the next page opens: a page starts nothing of its own on the way forward.
        assertNull(shadowOf(shown).getNextStartedActivity());
        shadowOf(wizard.get()).receiveResult(page.intent, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
        wizard.resume();
        return nextPage(wizard.get(), expected, code);
    }

    /** The page the wizard starts next, once its start-up work is done. */
    static IntentForResult nextPage(Activity wizard, String expected, int code) throws InterruptedException {
        await(() -> shadowOf(wizard).peekNextStartedActivityForResult() != null);
        IntentForResult page = shadowOf(wizard).getNextStartedActivityForResult();
        assertNotNull("the wizard starts " + expected, page);
        shadowOf(wizard).getNextStartedActivity();
        assertEquals(code, page.requestCode);
        if (expected != null) {
            assertEquals(StartTest.PACKAGE + "." + expected, page.intent.getComponent().getClassName());
            assertEquals(code, page.intent.getIntExtra("ActivityCode", -1));
        }
        return page;
    }
}
