/*
 * Tests the page that forwards to the feedback app's privacy statement. On first creation it
 * starts that activity with LaunchedBy set to "LaunchedByOOBE", stays open while the statement
 * runs, and finishes when a result comes back. When recreated from saved state, it does not start
 * the statement again and finishes at once.
 */
package com.htc.android.htcsetupwizard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The go-between that opens the feedback app's privacy statement for the terms page. */
@RunWith(RobolectricTestRunner.class)
public class TellHtcPrivacyStatementActivityTest {
    /**
     * Each call builds a fresh controller with an explicit intent, so one builder serves both
     * setup() for a first launch and setup(state) for a recreation.
     */
    private static ActivityController<TellHtcPrivacyStatementActivity> controller() {
        return Robolectric.buildActivity(TellHtcPrivacyStatementActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TellHtcPrivacyStatementActivity.class));
    }

    @Test
    public void opensTheStatementAndClosesWhenItReturns() {
        TellHtcPrivacyStatementActivity page = controller().setup().get();
        Intent statement = shadowOf(page).getNextStartedActivity();
        assertEquals("com.htc.feedback.PrivacyPageActivity", statement.getComponent().getClassName());
        assertEquals("LaunchedByOOBE", statement.getStringExtra("LaunchedBy"));
        assertFalse(page.isFinishing());
        // A RESULT_CANCELED with no data is enough to close the page; success is not required.
        shadowOf(page).receiveResult(statement, Activity.RESULT_CANCELED, null);
        assertTrue(page.isFinishing());
    }

    @Test
    public void aRecreatedPageClosesWithoutOpeningTheStatementAgain() {
        Bundle state = new Bundle();
        ActivityController<TellHtcPrivacyStatementActivity> first = controller().setup();
        assertEquals("com.htc.feedback.PrivacyPageActivity",
                shadowOf(first.get()).getNextStartedActivity().getComponent().getClassName());
        // The bundle saved after the first start carries whatever the page keeps to show the
        // statement was already opened. The second controller is restored from that bundle.
        first.saveInstanceState(state);
        TellHtcPrivacyStatementActivity page = controller().setup(state).get();
        // null means the recreated page started no activity at all.
        assertNull(shadowOf(page).getNextStartedActivity());
        assertTrue(page.isFinishing());
    }
}
