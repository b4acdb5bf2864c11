/*
 * ProcessingDialogActivity keeps a static show flag and a static instance. Each test sets the flag
 * before launching, checks that a progress dialog shows, and watches the activity close after five
 * simulated seconds or whenever the flag is off. Because the flag is static, an After method
 * clears it so no test carries it into the next.
 */
package com.htc.android.htcsetupwizard.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The restart progress shown over the wizard while a SIM change restarts the phone. */
@RunWith(RobolectricTestRunner.class)
public class ProcessingDialogActivityTest {
    /**
     * Without this reset, a flag left true would keep later launches open.
     */
    @After
    public void reset() {
        ProcessingDialogActivity.setShouldShow(false);
    }

    @Test
    public void showsTheRestartProgressAndClosesAfterFiveSeconds() {
        ProcessingDialogActivity.setShouldShow(true);
        ActivityController<ProcessingDialogActivity> controller =
                Robolectric.buildActivity(ProcessingDialogActivity.class).setup();
        ProcessingDialogActivity activity = controller.get();
        // While shown, getInstance returns this very activity.
        assertTrue(ProcessingDialogActivity.getInstance() == activity);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertFalse(activity.isFinishing());

        // Five simulated seconds run the delayed finish; destroy then dismisses the dialog and
        // clears the instance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(activity.isFinishing());
        controller.destroy();
        assertFalse(progress.isShowing());
        assertNull(ProcessingDialogActivity.getInstance());
    }

    @Test
    public void notWantedItClosesAtOnceAndWhenNoLongerWantedOnResume() {
        // With the flag off, the activity finishes during setup and never registers as the
        // instance.
        assertTrue(Robolectric.buildActivity(ProcessingDialogActivity.class).setup().get().isFinishing());
        assertNull(ProcessingDialogActivity.getInstance());

        ProcessingDialogActivity.setShouldShow(true);
        ActivityController<ProcessingDialogActivity> controller =
                Robolectric.buildActivity(ProcessingDialogActivity.class).setup();
        // Clearing the flag while the activity is shown has no effect until resume re-checks it.
        ProcessingDialogActivity.setShouldShow(false);
        controller.pause().resume();
        assertTrue(controller.get().isFinishing());
    }
}
