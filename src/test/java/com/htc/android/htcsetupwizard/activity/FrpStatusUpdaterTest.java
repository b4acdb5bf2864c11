/*
 * Starts the FRP step with a challengeState that needs a challenge. It checks that the step
 * finishes and forwards the wizard's scriptUri and actionId in a com.android.wizard.NEXT intent
 * started for result. It also checks that the step swaps the shared SuwMainActivity.challengeState
 * for one that no longer needs a challenge. That swap may land after create() returns, so the test
 * polls for it; because challengeState is static, it is reset after every test.
 */
package com.htc.android.htcsetupwizard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.htc.android.htcsetupwizard.SuwMainActivity;
import com.htc.android.htcsetupwizard.utils.CapabilityStatus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The FRP step of the platform's wizard: hands on to the next step and refreshes the FRP status. */
@RunWith(RobolectricTestRunner.class)
public class FrpStatusUpdaterTest {
    @After
    public void resetStatus() {
        // challengeState is a static field, so without this reset a status set in one test would
        // carry into the next.
        SuwMainActivity.challengeState = new CapabilityStatus();
    }

    @Test
    public void handsOnToNextStepAndRefreshesANeededChallenge() throws InterruptedException {
        CapabilityStatus needed = new CapabilityStatus();
        needed.supported = true;
        needed.challengeRequired = true;
        SuwMainActivity.challengeState = needed;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrpStatusUpdater.class)
                .putExtra("scriptUri", "android.resource://wizard/script").putExtra("actionId", "frp");
        // create() alone is run, and that is enough for the step to finish and start the next one.
        FrpStatusUpdater step = Robolectric.buildActivity(FrpStatusUpdater.class, intent).create().get();

        assertTrue(step.isFinishing());
        ShadowActivity.IntentForResult next = shadowOf(step).getNextStartedActivityForResult();
        assertEquals(10000, next.requestCode);
        assertEquals("com.android.wizard.NEXT", next.intent.getAction());
        // -1 is Activity.RESULT_OK, handed on to the next step as the result code extra.
        assertEquals(-1, next.intent.getIntExtra("com.android.setupwizard.ResultCode", 0));
        assertEquals("android.resource://wizard/script", next.intent.getStringExtra("scriptUri"));
        assertEquals("frp", next.intent.getStringExtra("actionId"));
        // Waits up to 100 × 20 ms = 2 s for the step to put a new status object in place; the loop
        // stops as soon as the reference changes, and the assertion after it fails if it never
        // does.
        for (int i = 0; i < 100 && SuwMainActivity.challengeState == needed; i++) {
            Thread.sleep(20);
        }
        assertFalse(SuwMainActivity.challengeState.isChallengeNeeded());
    }
}
