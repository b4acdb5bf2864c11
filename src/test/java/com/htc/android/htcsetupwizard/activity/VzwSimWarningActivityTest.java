/*
 * Tests the carrier SIM warning page, started as page 68, with GoToNextStep choosing forward or
 * backward. The page reads the SIM state, the subscriber id and the active network from
 * Robolectric's shadow telephony and connectivity managers. An absent SIM, or a subscriber id of
 * another carrier, shows an AlertDialog; an accepted id, or a connected Wi-Fi, finishes the page
 * at once. In these tests the forward exits give RESULT_OK and the backward ones give 2, and the
 * Wi-Fi exits put 11 under showWifi in the result intent. ShadowDialogArgsActivity is installed as
 * an extra shadow for every test here.
 */
package com.htc.android.htcsetupwizard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.htc.android.htcsetupwizard.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The carrier's SIM warning page (68): a dialog for a missing or unusable SIM, or straight on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDialogArgsActivity.class)
public class VzwSimWarningActivityTest {
    /**
     * Set in setUp, so each test configures the same manager that the page later queries.
     */
    private TelephonyManager telephony;

    @Before
    public void setUp() {
        telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
    }

    private static VzwSimWarningActivity start(boolean forward) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VzwSimWarningActivity.class)
                .putExtra("ActivityCode", 68).putExtra("LaunchBySetupWizard", true)
                .putExtra("GoToNextStep", forward);
        return Robolectric.buildActivity(VzwSimWarningActivity.class, intent).setup().get();
    }

    /**
     * Clicks a button of the newest dialog, then idles the main looper so the click's posted work
     * runs before the caller asserts.
     */
    private static AlertDialog press(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void noSimDialogWifiButtonGoesOnToTheWifiPage() {
        // An absent SIM brings up the dialog even when going forward.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        VzwSimWarningActivity page = start(true);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The neutral button is the Wi-Fi way on: it finishes with RESULT_OK and showWifi 11.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(11, shadowOf(page).getResultIntent().getIntExtra("showWifi", 0));
    }

    @Test
    public void otherCarriersSimDialogOffersCallPowerOffAndBack() {
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        // A subscriber id the page treats as another carrier's. The dialog shows the
        // non-carrier-SIM message.
        shadowOf(telephony).setSubscriberId("310260000000000");
        VzwSimWarningActivity page = start(false);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(page.getString(R.string.language_selection_dialog_msg_non_vzw_sim),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        press(DialogInterface.BUTTON_POSITIVE);
        // getNextStartedActivity takes each start off the queue, so the emergency dialer from
        // positive and the shutdown request from negative are checked separately. Neither button
        // closes the page.
        assertEquals("com.android.phone.EmergencyDialer.DIAL", shadowOf(page).getNextStartedActivity().getAction());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Intent.ACTION_REQUEST_SHUTDOWN, shadowOf(page).getNextStartedActivity().getAction());

        // Cancelling the dialog is the backward exit: the page finishes with 2.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        assertEquals(2, shadowOf(page).getResultCode());
    }

    @Test
    public void carriersSupportedSimGoesOnAtOnce() {
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        // A subscriber id the page accepts: no dialog, and the page finishes forward with
        // RESULT_OK.
        shadowOf(telephony).setSubscriberId("311480000000000");
        VzwSimWarningActivity page = start(true);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void connectedWifiSkipsTheDialogGoingBackToo() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A connected Wi-Fi network outweighs the absent SIM. No dialog is shown, and going
        // backward finishes with 2 and showWifi 11.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        VzwSimWarningActivity page = start(false);
        assertTrue(page.isFinishing());
        assertEquals(2, shadowOf(page).getResultCode());
        assertEquals(11, shadowOf(page).getResultIntent().getIntExtra("showWifi", 0));
    }
}
