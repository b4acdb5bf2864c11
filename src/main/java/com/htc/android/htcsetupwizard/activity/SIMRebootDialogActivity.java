/*
 * Shows a non-cancelable dialog that says the SIM card changed and offers a restart button, drawn
 * over a transparent window. onCreate stores itself in the static currentInstance and then builds
 * and shows the dialog; the restart action is handled by RebootClickListener. onDestroy dismisses
 * and drops the dialog.
 */
package com.htc.android.htcsetupwizard.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.Util;
import com.htc.lib1.cc.widget.HtcAlertDialog;

public class SIMRebootDialogActivity extends Activity
{
    private HtcAlertDialog rebootDialog;
    /**
     * Package-visible static, set in onCreate to the most recently created instance.
     */
    static SIMRebootDialogActivity currentInstance = null;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        Log.i("OOBE_SIMRebootDialogActivity", "onCreate");
        super.onCreate(savedInstanceState);
        // The window gets an extra flag and a transparent background, so only the dialog is
        // visible over whatever lies beneath.
        getWindow().addFlags(67108864);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        currentInstance = this;
        showRebootDialog();
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus)
    {
        Log.i("OOBE_SIMRebootDialogActivity", "onWindowFocusChanged: " + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        // The system bars are hidden again each time the window regains focus.
        if (hasFocus)
        {
            com.android.setupwizardlib.util.SystemBarHelper.hideSystemBars(getWindow());
        }
    }

    @Override
    public void onDestroy()
    {
        Log.i("OOBE_SIMRebootDialogActivity", "onDestroy");
        if (rebootDialog != null)
        {
            // The dialog is dismissed only if it is showing, then the field is dropped either way.
            if (rebootDialog.isShowing())
            {
                rebootDialog.dismiss();
            }
            rebootDialog = null;
        }
        super.onDestroy();
    }

    private void showRebootDialog()
    {
        Log.i("OOBE_SIMRebootDialogActivity", "showRebootDialog");
        // Built once, with Util.setupDialog applied before its first show; later calls reuse the
        // same dialog.
        if (rebootDialog == null)
        {
            HtcAlertDialog.Builder alertBuilder = new HtcAlertDialog.Builder(this).setCancelable(false)
                    .setTitle(R.string.hint_of_title_sim_card_changed)
                    .setMessage(R.string.hint_of_reboot_device_for_sim_card_changed)
                    .setNeutralButton(R.string.restart, new RebootClickListener(this));
            rebootDialog = alertBuilder.create();
            Util.setupDialog(rebootDialog);
        }
        rebootDialog.show();
    }
}
