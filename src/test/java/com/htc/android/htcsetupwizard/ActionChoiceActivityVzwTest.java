package com.htc.android.htcsetupwizard;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The carrier build (customer 13) takes its own branch of the platform setup script. */
@RunWith(RobolectricTestRunner.class)
public class ActionChoiceActivityVzwTest {
    @Test
    public void scriptChoiceTakesTheCarrierBranch() {
        assertEquals(101, ActionChoiceActivityTest.resultOf(
                ActionChoiceActivityTest.choose("com.htc.android.htcsetupwizard.SCRIPT_CHOICE")));
    }
}
