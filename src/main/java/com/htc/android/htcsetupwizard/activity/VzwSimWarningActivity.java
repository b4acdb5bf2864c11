/*
 * Decides whether setup may continue past the SIM check and shows a blocking dialog when it may
 * not. checkSimState sorts the SIM into absent, unreadable, non-Verizon, unsupported Verizon or
 * supported Verizon, and only the last case finishes at once. showSimDialog skips the dialog
 * whenever Wi-Fi is connected, finishing with the Wi-Fi result; otherwise it shows dialog 101 with
 * the case index in a bundle. The dialog offers emergency call, power off and Wi-Fi, and
 * cancelling it returns RESULT_BACK_KEY. goToNextStep, read once in onCreate, chooses between
 * RESULT_OK and RESULT_BACK_KEY for the exits that continue.
 */
package com.htc.android.htcsetupwizard.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.android.internal.telephony.IccCardConstants;
import com.htc.android.htcsetupwizard.FunctionSupport;
import com.htc.android.htcsetupwizard.HTCSetupWizardConstants;
import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.Util;
import com.htc.android.htcsetupwizard.receiver.SimHotswapReceiver;
import com.htc.android.htcsetupwizard.utils.ExtraSimStateHelper;
import com.htc.lib1.cc.widget.HtcAlertDialog;

public class VzwSimWarningActivity extends BaseSetupActivity implements
        DialogInterface.OnCancelListener, DialogInterface.OnClickListener {

    /**
     * True unless the launching intent sets GoToNextStep to false; it decides the result code of
     * every exit except cancel.
     */
    private boolean goToNextStep;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        goToNextStep = true;
        Intent intent = getIntent();
        if(intent != null)
            goToNextStep = intent.getBooleanExtra("GoToNextStep", true);

        setHeaderTitle(R.string.ota_title_need_ota);
        checkSimState();
    }

	@Override
	public void onDestroy() {
		Log.i("OOBE_VzwSimWarningActivity", "onDestroy");
        // Removes the managed dialog so it is not kept with this activity.
        removeDialog(101);
		super.onDestroy();
	}

    private void checkSimState() {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telephonyManager.getSimState();
        Log.i("OOBE_VzwSimWarningActivity", "SIM state: " + simState);
        // Order matters: an absent SIM is checked first, then a card I/O error, and only a
        // readable card is tested for a Verizon subscription and support. The indexes are 0 for
        // absent, 1 for unreadable, 2 for non-Verizon and 3 for unsupported.
        if(TelephonyManager.SIM_STATE_ABSENT == simState) {
            showSimDialog(0);
        }else {
            String iccState = SimHotswapReceiver.getSimState(this);
            Log.i("OOBE_VzwSimWarningActivity", "ICC state: " + iccState);
            if(IccCardConstants.State.CARD_IO_ERROR.toString().equals(iccState)) {
                showSimDialog(1);
            }else if(FunctionSupport.isVzwSubscriber(telephonyManager)) {
                if(ExtraSimStateHelper.isSupportedSim(this)){
                    // A supported Verizon SIM ends the screen without any dialog.
                    setResult(goToNextStep?RESULT_OK:HTCSetupWizardConstants.RESULT_BACK_KEY);
                    finish();
                }else{
                    Log.i("OOBE_VzwSimWarningActivity", "Unsupported SIM");
                    showSimDialog(3);
                }
            }else{
                Log.i("OOBE_VzwSimWarningActivity", "Non Verizon SIM");
                showSimDialog(2);
            }

        }
    }

    private void showSimDialog(int index) {
        // A connected Wi-Fi network bypasses every SIM warning, including the absent-SIM case.
        if (Util.isNetworkTypeConnected("OOBE_VzwSimWarningActivity", this, ConnectivityManager.TYPE_WIFI)) {
            Log.i("OOBE_VzwSimWarningActivity", "wifi is connected");
            finishWithWifiResult();
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        // onCreateDialog runs only the first time dialog 101 is shown for this activity, so the
        // index in the bundle chooses the message that first time.
        showDialog(101, bundle);
    }


    @Override
    protected Dialog onCreateDialog(int id, Bundle bundle) {
        Dialog dialog = null;
        switch (id) {
        case 101: {
            int[] msgs = { R.string.language_selection_dialog_msg_no_sim_card,
                    R.string.language_selection_dialog_msg_unreadable_sim,
                    R.string.language_selection_dialog_msg_non_vzw_sim,
                    R.string.language_selection_dialog_msg_not_support_sim};
            // The index selects one of the four messages in msgs; -1 marks a missing index.
            int index = bundle.getInt("index", -1);
            if (index >= 0 && index < msgs.length) {
                // Index 0 shows an inflated layout instead of a text message, and its animated
                // insert-SIM image is started before the dialog is built.
                if(index == 0){
                    LayoutInflater li = (LayoutInflater) this
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layout = li.inflate(R.layout.specific_no_sim_animation,
                            null);
                    ImageView iv = (ImageView) layout.findViewById(R.id.insert_sim);
                    AnimationDrawable draw = (AnimationDrawable) iv
                        	.getDrawable();
                	draw.start();
                    HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(
                            this);
                    dialog = builder
                            .setView(layout)
                            .setTitle(R.string.ota_title_need_ota)
                            .setNegativeButton(
                                    R.string.language_selection_dialog_btn_poweroff,
                                    this)
                            .setNeutralButton(
                                    Util.getLocalizedString(this, R.string.language_selection_dialog_btn_wifi),
                                    this)
                            .setPositiveButton(R.string.emergency_dial, this)
                            .setOnCancelListener(this)
                            .create();
                    // Touches outside the dialog are ignored, so it closes only through its
                    // buttons or the back key, which goes through onCancel.
                    dialog.setCanceledOnTouchOutside(false);
                }else{
                    HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(this);
                    dialog = builder
                            .setTitle(R.string.ota_title_need_ota)
                            .setNegativeButton(R.string.language_selection_dialog_btn_poweroff, this)
                            .setNeutralButton(
                                    Util.getLocalizedString(this, R.string.language_selection_dialog_btn_wifi),
                                    this)
                            .setPositiveButton(R.string.emergency_dial, this)
                            .setOnCancelListener(this)
                            .setMessage(msgs[index])
                            .create();
                    dialog.setCanceledOnTouchOutside(false);
                }
            } else {
                // An out-of-range index creates no dialog and triggers the Next button through the
                // base class instead.
                Log.w("OOBE_VzwSimWarningActivity", "index out of bound: " + index);
                super.performButtonClick(R.id.next);
            }
            break;
        }
        default:
            dialog = super.onCreateDialog(id, bundle);
            break;
        }
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Positive starts an emergency call and negative powers the device off; neither finishes
        // this activity here. Neutral finishes with the Wi-Fi result.
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
            Util.startEmergencyCall(this);
            break;
        case DialogInterface.BUTTON_NEGATIVE:
            Util.shutdownDevice(this);
            break;
        case DialogInterface.BUTTON_NEUTRAL:
            finishWithWifiResult();
            break;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Log.i("OOBE_VzwSimWarningActivity", "onCancel");
        // Cancelling always returns RESULT_BACK_KEY, whatever goToNextStep is.
        setResult(HTCSetupWizardConstants.RESULT_BACK_KEY);
        finish();
    }

    private void finishWithWifiResult(){
        Intent intent = new Intent();
        intent.putExtra("showWifi", 11);
        // The showWifi extra travels with the result, whose code still follows goToNextStep.
        setResult(goToNextStep?RESULT_OK:HTCSetupWizardConstants.RESULT_BACK_KEY, intent);
        finish();
    }
}
