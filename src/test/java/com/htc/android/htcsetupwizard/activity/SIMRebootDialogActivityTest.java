/*
 * Starts the page with a full Robolectric setup and takes the newest dialog as the page's
 * AlertDialog. The test checks that a back press leaves it showing, and that its neutral button
 * leads to exactly one reboot counted by the shadowed PowerManager.
 */
package com.htc.android.htcsetupwizard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The dialog shown when another SIM card is loaded: only restarting closes it. */
@RunWith(RobolectricTestRunner.class)
public class SIMRebootDialogActivityTest {

    @Test
    public void restartButtonRebootsAndBackDoesNotCloseTheDialog() {
        SIMRebootDialogActivity page = Robolectric.buildActivity(SIMRebootDialogActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Queued main-looper tasks run here, so a reboot posted by the click is done before the
        // count of 1 is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(page.getSystemService(PowerManager.class)).getTimesRebooted());
    }
}
