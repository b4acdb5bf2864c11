/*
 * Drives the language page with code 57, a ShadowDialogArgsActivity shadow and no network by
 * default, and checks what next does under a challenge. A ready SIM whose subscriber id the page
 * accepts finishes with RESULT_OK. With no SIM and no network, a dialog appears whose positive
 * button starts the emergency dialer, negative button requests shutdown and neutral button
 * finishes with result code 11. With Wi-Fi the page finishes with 11 at once. Other SIM problems
 * are named in the dialog's message, and without a challenge the navbar's more button starts the
 * emergency dialer.
 */
package com.htc.android.htcsetupwizard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.TextView;
import com.htc.android.htcsetupwizard.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The carrier build's language page (57): under a device-protection challenge, next checks the SIM. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDialogArgsActivity.class)
public class LanguageSelectionActivityVzwTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each test starts with no active network, so the no-SIM path shows its dialog unless a test
     * adds Wi-Fi.
     */
    @Before
    public void noNetwork() {
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    /**
     * challenge sets isChallengeSupported and isChallengeRequired together; only both true is
     * tested as a challenge.
     */
    private static Intent intent(boolean challenge) {
        Intent intent = WizardPages.intent(LanguageSelectionActivity.class, 57);
        intent.putExtra("isChallengeSupported", challenge);
        intent.putExtra("isChallengeRequired", challenge);
        return intent;
    }

    private static LanguageSelectionActivity start(boolean challenge) {
        return WizardPages.start(LanguageSelectionActivity.class, intent(challenge)).get();
    }

    /**
     * Sets the SIM state and subscriber id that the page checks when next is pressed.
     */
    private void simState(int state, String subscriberId) {
        TelephonyManager tm = context.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimState(state);
        shadowOf(tm).setSubscriberId(subscriberId);
    }

    @Test
    public void nextUnderAChallengeWithACarrierSimFinishesWithOk() {
        // A ready SIM with this subscriber id passes the check, so the page finishes with
        // RESULT_OK.
        simState(TelephonyManager.SIM_STATE_READY, "311480123456789");
        LanguageSelectionActivity page = start(true);
        WizardPages.next(page);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void noSimUnderAChallengeOffersWifiEmergencyCallAndPowerOff() {
        simState(TelephonyManager.SIM_STATE_ABSENT, null);
        LanguageSelectionActivity page = start(true);
        WizardPages.next(page);
        // The page stays open while the dialog asks how to go on.
        assertFalse(page.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's work run before the started activity is read.
        WizardPages.idle();
        assertEquals("com.android.phone.EmergencyDialer.DIAL", shadowOf(page).getNextStartedActivity().getAction());

        // Next is pressed again for each button so every button is tested on a fresh dialog.
        WizardPages.next(page);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        WizardPages.idle();
        Intent shutdown = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_REQUEST_SHUTDOWN, shutdown.getAction());
        // EXTRA_KEY_CONFIRM false requests shutdown without another confirm step; the default of
        // true makes a missing extra fail.
        assertFalse(shutdown.getBooleanExtra(Intent.EXTRA_KEY_CONFIRM, true));

        WizardPages.next(page);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        WizardPages.idle();
        assertTrue(page.isFinishing());
        // The neutral button leaves with 11, the same code the Wi-Fi test below gets without any
        // dialog.
        assertEquals(11, shadowOf(page).getResultCode());
    }

    @Test
    public void simProblemsUnderAChallengeAreNamed() {
        // A ready SIM with this other subscriber id gives the non-carrier-SIM message instead of
        // finishing.
        simState(TelephonyManager.SIM_STATE_READY, "310260123456789");
        LanguageSelectionActivity page = start(true);
        WizardPages.next(page);
        assertEquals(page.getString(R.string.language_selection_dialog_msg_non_vzw_sim), message());

        Intent sticky = new Intent("android.intent.action.SIM_STATE_CHANGED");
        sticky.putExtra("ss", "CARD_IO_ERROR");
        // The broadcast is sticky, so a page created afterwards still receives it on registering
        // and names the SIM unreadable, though the shadow still reports the SIM ready.
        context.sendStickyBroadcast(sticky);
        page = start(true);
        WizardPages.next(page);
        assertEquals(page.getString(R.string.language_selection_dialog_msg_unreadable_sim), message());
    }

    @Test
    public void noSimUnderAChallengeWithWifiAsksForTheWifiPage() {
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        simState(TelephonyManager.SIM_STATE_ABSENT, null);
        LanguageSelectionActivity page = start(true);
        WizardPages.next(page);
        // With Wi-Fi connected no dialog is created in this test; next leaves directly.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(page.isFinishing());
        assertEquals(11, shadowOf(page).getResultCode());
    }

    @Test
    public void moreReadsEmergencyCallAndStartsTheDialerUnderTheLanguageHeader() {
        // Without a challenge the more button shows the emergency call text and starts the dialer,
        // while the title stays the language title.
        LanguageSelectionActivity page = start(false);
        TextView more = page.findViewById(R.id.suw_navbar_more);
        assertEquals(page.getString(R.string.emergency_dial), more.getText().toString());
        more.performClick();
        assertEquals("com.android.phone.EmergencyDialer.DIAL", shadowOf(page).getNextStartedActivity().getAction());
        assertEquals(page.getString(R.string.language_selection_title),
                ((TextView) page.findViewById(R.id.suw_layout_title)).getText().toString());
    }

    /**
     * Reads the message view of the latest dialog, the one that next has just shown.
     */
    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
