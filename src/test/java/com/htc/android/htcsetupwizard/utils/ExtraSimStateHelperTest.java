/*
 * Tests ExtraSimStateHelper in two ways. waitForExtraSimState listens for the extra SIM state
 * broadcast and also sets a timeout. Whichever of the two comes first runs the callback, and it
 * runs only once either way. The second test checks the sticky broadcast. hasExtraSimStateSent is
 * false until a sticky intent exists. isSupportedSim is true with no sticky intent and turns false
 * once the intent carries the UICC2G type.
 */
package com.htc.android.htcsetupwizard.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.htc.lib3.phonecontacts.telephony.IccCardConstantsValues;
import com.htc.lib3.phonecontacts.telephony.TelephonyIntentsValues;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Waiting for the extra SIM state broadcast, which its receiver ends. */
@RunWith(RobolectricTestRunner.class)
public class ExtraSimStateHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void broadcastOrTimeoutEndsTheWaitOnce() {
        // One counter serves both waits, so the values 1 and then 2 show that each wait completes
        // once.
        AtomicInteger done = new AtomicInteger();
        new ExtraSimStateHelper(context).waitForExtraSimState(done::incrementAndGet);
        context.sendBroadcast(new Intent(TelephonyIntentsValues.actionExtraSimStateChanged));
        // Idling delivers the broadcast, which ends the first wait.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, done.get());
        // The timeout was cancelled and the receiver removed.
        context.sendBroadcast(new Intent(TelephonyIntentsValues.actionExtraSimStateChanged));
        // The repeated broadcast plus 61 seconds of looper time leave the count at 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(1, done.get());

        new ExtraSimStateHelper(context).waitForExtraSimState(done::incrementAndGet);
        // With no broadcast, the timeout alone runs the callback within 61 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(2, done.get());
    }

    @Test
    public void stickyStateTellsWhetherItWasSentAndTheSimType() {
        ExtraSimStateHelper helper = new ExtraSimStateHelper(context);
        assertFalse(helper.hasExtraSimStateSent());
        // With no sticky broadcast yet, the SIM counts as supported.
        assertTrue(ExtraSimStateHelper.isSupportedSim(context));
        context.sendStickyBroadcast(new Intent(TelephonyIntentsValues.actionExtraSimStateChanged)
                .putExtra(IccCardConstantsValues.intentKeyIccType, IccCardConstantsValues.uicc2gType));
        assertTrue(helper.hasExtraSimStateSent());
        // The uicc2gType value in the sticky intent makes isSupportedSim return false.
        assertFalse(ExtraSimStateHelper.isSupportedSim(context));
    }
}
