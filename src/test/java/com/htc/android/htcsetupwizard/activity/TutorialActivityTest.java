/*
 * Starts the tutorial page with LaunchBySetupWizard set true or false. As a wizard step, its close
 * button finishes it with RESULT_OK, and both the back button and the hardware Back key finish it
 * with 2. Outside the wizard it opens the learn-more link with ACTION_VIEW and finishes with
 * RESULT_OK right away.
 */
package com.htc.android.htcsetupwizard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import com.htc.android.htcsetupwizard.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tutorial page: a wizard step with close and back, or else a link opened in the browser. */
@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {
    private static TutorialActivity start(boolean byWizard) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TutorialActivity.class);
        // The extra is put in both cases, so false reaches the page as an explicit value.
        intent.putExtra("LaunchBySetupWizard", byWizard);
        return Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
    }

    @Test
    public void closeFinishesWithOkAndBackWithTwo() {
        TutorialActivity page = start(true);
        page.findViewById(R.id.close).performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        // A new page is started for each exit, since the earlier one is already finishing.
        page = start(true);
        page.findViewById(R.id.bt_back).performClick();
        assertTrue(page.isFinishing());
        assertEquals(2, shadowOf(page).getResultCode());

        page = start(true);
        // Both down and up are dispatched, because the platform's Back handling completes on key
        // up.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
        assertEquals(2, shadowOf(page).getResultCode());
    }

    @Test
    public void outsideTheWizardItOpensTheLearnMoreLink() {
        TutorialActivity page = start(false);
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://" + page.getString(R.string.tutorial_description_oobe_bottom_url),
                view.getData().toString());
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }
}
