/*
 * Starts the welcome page as wizard page 100 and covers each way out of it: Next, the vision
 * settings links shown for a required challenge, the language picker, the emergency dialer, and a
 * six-tap gesture. Extras on the launch intent switch these cases: CheckConnection,
 * isChallengeSupported with isChallengeRequired, PhoneFunction, and LaunchedByGoogleSUW. The taps
 * are real touch events sent to the content area, so the gesture goes through the page's touch
 * dispatch rather than through a click listener.
 */
package com.htc.android.htcsetupwizard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.htc.android.htcsetupwizard.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The welcome page, started as the wizard's page 100. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    /**
     * Each test builds its own intent, adds the extras for its case, and then starts the page
     * through WizardPages.
     */
    private static WelcomeActivity start(Intent intent) {
        return WizardPages.start(WelcomeActivity.class, intent).get();
    }

    private static Intent intent() {
        return WizardPages.intent(WelcomeActivity.class, 100);
    }

    @Test
    public void startAfterTheConnectionCheckFinishesWithOk() {
        Intent intent = intent();
        intent.putExtra("CheckConnection", true);
        WelcomeActivity page = start(intent);
        // With CheckConnection set, Next finishes the page with RESULT_OK.
        WizardPages.next(page);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void moreAndTheBackShownForAChallengeOpenVisionSettings() {
        Intent intent = intent();
        intent.putExtra("isChallengeSupported", true);
        intent.putExtra("isChallengeRequired", true);
        WelcomeActivity page = start(intent);
        // When a challenge is both supported and required, the More button is shown and labelled
        // with the vision settings title.
        TextView more = page.findViewById(R.id.suw_navbar_more);
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals(page.getString(R.string.vision_settings_title), more.getText().toString());
        more.performClick();
        assertEquals("android.settings.ACCESSIBILITY_SETTINGS_FOR_SUW", shadowOf(page).getNextStartedActivity().getAction());

        assertEquals(View.VISIBLE, page.findViewById(R.id.suw_navbar_back).getVisibility());
        // Here Back does not leave the page. It opens the same accessibility settings action with
        // LaunchedBy set and enable_back_arrow false, and the page stays open.
        WizardPages.back(page);
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals("android.settings.ACCESSIBILITY_SETTINGS_FOR_SUW", started.getAction());
        assertEquals("LaunchedByOOBE", started.getStringExtra("LaunchedBy"));
        assertFalse(started.getBooleanExtra("enable_back_arrow", true));
        assertFalse(page.isFinishing());
    }

    @Test
    public void languageButtonOpensThePickerOnceUntilItAnswers() {
        WelcomeActivity page = start(intent());
        View language = page.findViewById(R.id.language);
        language.performClick();
        Intent picker = shadowOf(page).getNextStartedActivity();
        assertEquals("com.android.settings.LocalePickerSetupWizard", picker.getComponent().getClassName());
        // A second click starts nothing while the picker's result is still pending. Once the
        // result arrives, the button opens the picker again.
        language.performClick();
        assertNull(shadowOf(page).getNextStartedActivity());
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, null);
        language.performClick();
        assertEquals(picker.getComponent(), shadowOf(page).getNextStartedActivity().getComponent());
    }

    @Test
    public void emergencyButtonOpensTheEmergencyDialer() {
        WelcomeActivity page = start(intent());
        View emergency = page.findViewById(R.id.emergency);
        assertEquals(View.VISIBLE, emergency.getVisibility());
        emergency.performClick();
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals("com.android.phone.EmergencyDialer.DIAL", started.getAction());
        // The dialer intent carries FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void withoutPhoneFunctionThereIsNoEmergencyButton() {
        Intent intent = intent();
        intent.putExtra("PhoneFunction", false);
        WelcomeActivity page = start(intent);
        // With PhoneFunction false, the emergency button is GONE, so it takes no space in the
        // layout.
        assertEquals(View.GONE, page.findViewById(R.id.emergency).getVisibility());
    }

    @Test
    public void sixTapsOnAGooglePageAskForQrSetup() {
        Intent intent = intent();
        intent.putExtra("LaunchedByGoogleSUW", true);
        WelcomeActivity page = start(intent);
        // Five taps leave the page open and show the toast for one remaining tap.
        for (int tap = 1; tap <= 5; tap++) {
            tap(page);
        }
        assertFalse(page.isFinishing());
        assertEquals(page.getString(R.string.qr_tap_count_one), ShadowToast.getTextOfLatestToast());
        // The sixth tap finishes the page with result code 101.
        tap(page);
        assertTrue(page.isFinishing());
        assertEquals(101, shadowOf(page).getResultCode());
    }

    @Test
    public void tapsOnAPageNotStartedByGoogleDoNothing() {
        WelcomeActivity page = start(intent());
        // Without LaunchedByGoogleSUW, six taps show no toast and do not finish the page.
        for (int tap = 1; tap <= 6; tap++) {
            tap(page);
        }
        assertFalse(page.isFinishing());
        assertNull(ShadowToast.getLatestToast());
    }

    /** A tap in the middle of the page's content. */
    private static void tap(Activity page) {
        // The tap point is the content's screen position plus half its size. For example, a view
        // at (0, 100) that is 400 by 600 gives (200, 400).
        View content = page.findViewById(R.id.suw_layout_content);
        int[] xy = new int[2];
        content.getLocationOnScreen(xy);
        float x = xy[0] + content.getWidth() / 2f;
        float y = xy[1] + content.getHeight() / 2f;
        // Both events share the same down time; the up comes 50 ms later, which makes a short
        // press.
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        page.dispatchTouchEvent(down);
        page.dispatchTouchEvent(up);
        // Both events go back to the pool, since nothing uses them after dispatch.
        down.recycle();
        up.recycle();
    }
}
