/*
 * Runs PostMainActivity in the carrier build and checks which pages it starts and in what order,
 * using the start, next and answer helpers and the engine reset of PreMainActivityTest. Without
 * factory reset protection the first page has request code 36 and the next 58. With challengeState
 * marked supported and required, the first two are 68 and then 33.
 */
package com.htc.android.htcsetupwizard;

import static com.htc.android.htcsetupwizard.PreMainActivityTest.answer;
import static com.htc.android.htcsetupwizard.PreMainActivityTest.next;
import static com.htc.android.htcsetupwizard.PreMainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

/** The pages after the platform's setup steps in the carrier build (customer 13). */
@RunWith(RobolectricTestRunner.class)
public class PostMainActivityVzwTest {
    @Before
    public void freshProcess() {
        PreMainActivityTest.resetEngine();
    }

    @Test
    public void dataCollectionThenSummary() throws Exception {
        PostMainActivity activity = start(PostMainActivity.class);
        IntentForResult dataCollection = next(activity);
        assertEquals(36, dataCollection.requestCode);
        IntentForResult summary = answer(activity, dataCollection, Activity.RESULT_OK, null);
        assertEquals(58, summary.requestCode);
    }

    @Test
    public void factoryResetProtectionMovesTheSimAndOtaPagesHere() throws Exception {
        // Set before start, so the page list built when the activity starts already sees the
        // challenge.
        SuwMainActivity.challengeState.supported = true;
        SuwMainActivity.challengeState.challengeRequired = true;
        PostMainActivity activity = start(PostMainActivity.class);
        IntentForResult simWarning = next(activity);
        assertEquals(68, simWarning.requestCode);
        IntentForResult ota = answer(activity, simWarning, Activity.RESULT_OK, null);
        assertEquals(33, ota.requestCode);

        // Back from the OTA page: the SIM check before it is not shown backwards, and nothing
        // precedes it, so the wizard must settle on a page instead of spinning.
        shadowOf(activity).receiveResult(ota.intent, 2, null);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs queued tasks one at a time with a cap of 50, so a wizard that kept re-posting
        // leaves the looper busy and fails the next assertion instead of hanging the test.
        for (int i = 0; i < 50 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        assertTrue(looper.isIdle());
        // The wizard settles back on the 68 page, the only page before 33 in this list.
        assertEquals(68, next(activity).requestCode);
    }
}
