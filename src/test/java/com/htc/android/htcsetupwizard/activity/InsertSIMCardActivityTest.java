/*
 * Runs the insert-SIM page with the wizard extra and checks its controls. Skip finishes with
 * RESULT_OK. The emergency button starts the dialer, or the in-call screen while a call is
 * off-hook. Checking a step's radio button shows that step's subtitle before the timed animation
 * moves on, and the picked step survives recreation. The back key finishes with result code 2
 * unless SelfFinishBackKeyPressed is set, and ShowNextButton false hides skip.
 */
package com.htc.android.htcsetupwizard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.htc.android.htcsetupwizard.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The insert-SIM page: its animated steps, its skip and emergency buttons and the back key. */
@RunWith(RobolectricTestRunner.class)
public class InsertSIMCardActivityTest {

    /**
     * Takes the caller's intent so each test can add extras; the target class and the wizard extra
     * are set on top of them.
     */
    private static InsertSIMCardActivity start(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), InsertSIMCardActivity.class)
                .putExtra("LaunchBySetupWizard", true);
        return Robolectric.buildActivity(InsertSIMCardActivity.class, intent).setup().get();
    }

    /**
     * The subtitle text is how the tests tell which step is shown.
     */
    private static String subtitle(Activity page) {
        return ((TextView) page.findViewById(R.id.sim_subtitle)).getText().toString();
    }

    /**
     * Sends the down and up events of one press, as the page would get them from a real key.
     */
    private static void pressBack(Activity page) {
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void skipGoesOnWithOk() {
        InsertSIMCardActivity page = start(new Intent());
        page.findViewById(R.id.skip).performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void emergencyButtonOpensTheDialerOrTheCallInProgress() {
        InsertSIMCardActivity page = start(new Intent());
        page.findViewById(R.id.emergency_dial).performClick();
        assertEquals("com.android.phone.EmergencyDialer.DIAL",
                shadowOf(page).getNextStartedActivity().getAction());

        // An off-hook call state makes the same button open the in-call screen instead of the
        // emergency dialer.
        shadowOf(page.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        page.findViewById(R.id.emergency_dial).performClick();
        assertEquals("com.android.phone.InCallScreen",
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Neither button finishes the page.
        assertFalse(page.isFinishing());
    }

    @Test
    public void pickedStepIsShownThenTheAnimationGoesOn() {
        InsertSIMCardActivity page = start(new Intent());
        // The page starts on step 1.
        assertEquals(page.getString(R.string.sim_subtitle_Step_1), subtitle(page));

        ((RadioButton) page.findViewById(R.id.sim_clip_3)).setChecked(true);
        // Checking a button changes the subtitle at once, without advancing the clock.
        assertEquals(page.getString(R.string.sim_subtitle_Step_3), subtitle(page));

        // Six frames of 300 ms later the fourth step is shown and its button checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6 * 300));
        // 4 = 3 + 1: the animation goes on from the picked step rather than starting over from
        // step 1.
        assertEquals(page.getString(R.string.sim_subtitle_Step_4), subtitle(page));
        assertTrue(((RadioButton) page.findViewById(R.id.sim_clip_4)).isChecked());
    }

    @Test
    public void pickedStepIsKeptWhenThePageIsRecreated() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InsertSIMCardActivity.class)
                .putExtra("LaunchBySetupWizard", true);
        org.robolectric.android.controller.ActivityController<InsertSIMCardActivity> controller =
                Robolectric.buildActivity(InsertSIMCardActivity.class, intent).setup();
        ((RadioButton) controller.get().findViewById(R.id.sim_clip_3)).setChecked(true);

        // Recreation replaces the activity and its views; the step 3 subtitle afterwards shows the
        // pick is carried across.
        controller.recreate();
        assertEquals(controller.get().getString(R.string.sim_subtitle_Step_3), subtitle(controller.get()));
    }

    @Test
    public void backAndSkipFollowTheLaunchExtras() {
        InsertSIMCardActivity page = start(new Intent());
        pressBack(page);
        assertTrue(page.isFinishing());
        assertEquals(2, shadowOf(page).getResultCode());

        // With SelfFinishBackKeyPressed the back key does not finish the page, and ShowNextButton
        // false makes skip INVISIBLE, so it still takes its space in the layout.
        page = start(new Intent().putExtra("SelfFinishBackKeyPressed", true).putExtra("ShowNextButton", false));
        pressBack(page);
        assertFalse(page.isFinishing());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.skip).getVisibility());
    }
}
