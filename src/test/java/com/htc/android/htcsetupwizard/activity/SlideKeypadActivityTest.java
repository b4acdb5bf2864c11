/*
 * Tests the slide-keypad page, with start setting the SelfFinishBackKeyPressed extra for each
 * test. It checks that the keypad animation is running before skip finishes with RESULT_OK. It
 * also checks that the emergency control starts the dialer in a new task while the page stays
 * open, and that the back key's outcome depends on that extra.
 */
package com.htc.android.htcsetupwizard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.widget.ImageView;
import com.htc.android.htcsetupwizard.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The slide-keypad step. */
@RunWith(RobolectricTestRunner.class)
public class SlideKeypadActivityTest {
    private static SlideKeypadActivity start(boolean selfFinish) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SlideKeypadActivity.class);
        intent.putExtra("SelfFinishBackKeyPressed", selfFinish);
        return Robolectric.buildActivity(SlideKeypadActivity.class, intent).setup().get();
    }

    @Test
    public void skipFinishesWithOkAfterTheAnimationStarted() {
        SlideKeypadActivity page = start(false);
        // Called after setup and before the drawable is read; the test expects the animation to be
        // running at that point.
        WizardPages.idle();
        ImageView image = page.findViewById(R.id.slide_keypad_animation);
        assertTrue(((AnimationDrawable) image.getDrawable()).isRunning());
        page.findViewById(R.id.skip).performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void emergencyOpensTheDialerAndStays() {
        SlideKeypadActivity page = start(false);
        page.findViewById(R.id.emergency_dial).performClick();
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals("com.android.phone.EmergencyDialer.DIAL", dial.getAction());
        // FLAG_ACTIVITY_NEW_TASK must be among the flags; other flags may be set as well.
        assertTrue((dial.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(page.isFinishing());
    }

    @Test
    public void theBackKeyLeavesWithTwoUnlessTheWizardEndsThere() {
        SlideKeypadActivity page = start(false);
        pressBack(page);
        assertTrue(page.isFinishing());
        assertEquals(2, shadowOf(page).getResultCode());
        // With the extra true, back leaves the page open, so a second page is started for that
        // case.
        page = start(true);
        pressBack(page);
        assertFalse(page.isFinishing());
    }

    private static void pressBack(Activity page) {
        // Both the down and the up event are sent, as a real key press would send them, so
        // handlers on either edge see the key.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
