/*
 * Exercises SimHotswapReceiver by calling onReceive directly with SIM_STATE_CHANGED intents whose
 * ss extra holds the state. setUp gives the telephony shadow a serial and saves it through
 * MainActivity.saveSimSerialNumbers, so each test starts from a known saved serial. A restart
 * dialog is started when the state is LOADED and the current serial differs from the saved one.
 * The second test shows that the same card, other states, or an empty serial start nothing.
 */
package com.htc.android.htcsetupwizard.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.htc.android.htcsetupwizard.MainActivity;
import com.htc.android.htcsetupwizard.activity.SIMRebootDialogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The SIM hot-swap receiver of the wizard's main screen. */
@RunWith(RobolectricTestRunner.class)
public class SimHotswapReceiverTest {
    private Activity wizard;
    private TelephonyManager telephony;
    private final SimHotswapReceiver receiver = new SimHotswapReceiver();

    @Before
    public void setUp() {
        // A plain Activity built with setup is the context the receiver starts activities from, so
        // anything it starts can be read back from this activity's shadow.
        wizard = Robolectric.buildActivity(Activity.class).setup().get();
        telephony = wizard.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimSerialNumber("8901000000000000001");
        MainActivity.saveSimSerialNumbers(wizard);
    }

    /** As Android delivers it to a receiver the main screen registered: with that screen as context. */
    private void simState(String state) {
        receiver.onReceive(wizard, new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", state));
        // Idling the main looper runs any work the receiver posted, so a dialog started later on
        // that looper is seen before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anotherSimCardLoadedAsksForARestart() {
        shadowOf(telephony).setSimSerialNumber("8901000000000000002");
        simState("LOADED");
        Intent started = shadowOf(wizard).getNextStartedActivity();
        assertEquals(SIMRebootDialogActivity.class.getName(), started.getComponent().getClassName());
        // The mask isolates FLAG_ACTIVITY_REORDER_TO_FRONT, so other flags on the intent do not
        // affect the check.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, started.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    }

    @Test
    public void sameCardOtherStatesOrNoSerialAskNothing() {
        // LOADED with the card that was saved: no dialog.
        simState("LOADED");
        shadowOf(telephony).setSimSerialNumber("8901000000000000002");
        // The serial now differs, but READY and ABSENT are not LOADED, so still no dialog.
        simState("READY");
        simState("ABSENT");
        // An empty serial with LOADED also starts nothing, so the card is never compared as
        // changed.
        shadowOf(telephony).setSimSerialNumber("");
        simState("LOADED");
        assertNull(shadowOf(wizard).getNextStartedActivity());
    }
}
