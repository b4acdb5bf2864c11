/*
 * Gates the language-selection step of setup on the SIM. Pressing Next, unless challengeState
 * already reports passed, runs checkSimState, which either lets the step advance or picks one of
 * four messages for a blocking dialog. showSimDialog skips that dialog when Wi-Fi is already
 * connected and instead moves on through goToWifi, the same path the dialog's neutral button
 * takes. The dialog's positive and negative buttons start an emergency call or shut the device
 * down. Separately, onTapCount adds a hidden entry point that launches a test application after
 * many consecutive taps, depending on a signature check.
 */
package com.htc.android.htcsetupwizard.activity;

import android.app.Dialog;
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

import com.htc.android.htcsetupwizard.FunctionSupport;
import com.htc.android.htcsetupwizard.ProjectConfig;
import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.Util;
import com.htc.android.htcsetupwizard.receiver.SimHotswapReceiver;
import com.htc.android.htcsetupwizard.utils.ExtraSimStateHelper;

public class LanguageSelectionActivity extends WelcomeActivity implements android.content.DialogInterface.OnClickListener
{

    public LanguageSelectionActivity()
    {
    }

    protected void onCreate(Bundle bundle)
    {
        // Must be set before super.onCreate so the inherited setup already sees this step as not
        // being the welcome step under this customer configuration.
        if(ProjectConfig.isCustomer13)
            isWelcomeStep = false;
        super.onCreate(bundle);
    }

    protected void onDestroy()
    {
        Log.i("OOBE_LanguageSelectionActivity", "onDestroy");
        removeDialog(101);
        super.onDestroy();
    }

    @Override
    protected void handleClick(final int id)
    {
        switch(id)
        {
        case R.id.next: 
            // Once the challenge has passed, Next advances directly without any SIM checks.
            if(challengeState.isPassed())
            {
                super.handleClick(id);
                break;
            }
            checkSimState();
            break;
        default:
            super.handleClick(id);
            break;
        }
    }

    private void checkSimState()
    {
        TelephonyManager telephony = (TelephonyManager)getSystemService("phone");
        int simState = telephony.getSimState();
        Log.i("OOBE_LanguageSelectionActivity", "SIM state: " + simState);
        // The checks run in order, and the first failing one picks the dialog index: an absent SIM
        // gives 0, a card I/O error gives 1, failing the subscriber check gives 2, and an
        // unsupported SIM gives 3. Only a SIM passing every check advances through
        // super.handleClick.
        if(TelephonyManager.SIM_STATE_ABSENT == simState)
        {
            showSimDialog(0);
        } else
        {
            String iccState = SimHotswapReceiver.getSimState(this);
            Log.i("OOBE_LanguageSelectionActivity", "ICC state: " + iccState);
            if(com.android.internal.telephony.IccCardConstants.State.CARD_IO_ERROR.toString().equals(iccState))
                showSimDialog(1);
            else
            if(FunctionSupport.isVzwSubscriber(telephony))
            {
                if(!ExtraSimStateHelper.isSupportedSim(this))
                {
                    Log.i("OOBE_LanguageSelectionActivity", "Unsupported SIM");
                    showSimDialog(3);
                } else
                {
                    super.handleClick(R.id.next);
                }
            } else
            {
                Log.i("OOBE_LanguageSelectionActivity", "Non ExampleCarrier SIM");
                showSimDialog(2);
            }
        }
    }

    private void showSimDialog(int index)
    {
        // With Wi-Fi connected the blocking dialog is skipped and the flow moves straight on,
        // exactly as if the dialog's Wi-Fi button had been pressed.
        if(Util.isNetworkTypeConnected("OOBE_LanguageSelectionActivity", this, ConnectivityManager.TYPE_WIFI))
        {
            Log.i("OOBE_LanguageSelectionActivity", "wifi is connected");
            goToWifi();
        } else
        {
            Bundle bundle = new Bundle();
            bundle.putInt("index", index);
            // Removing first forces onCreateDialog to run again with the new bundle; otherwise the
            // activity reuses the dialog it built once for this id, which would still show the
            // earlier index's message.
            removeDialog(101);
            showDialog(101, bundle);
        }
    }

    protected Dialog onCreateDialog(int id, Bundle bundle)
    {
        Dialog dialog = null;
        switch(id)
        {
        case 101: 
            // Ordered to match the indices chosen in checkSimState, e.g. index 2 selects the third
            // message.
            int messages[] = {
                R.string.language_selection_dialog_msg_no_sim_card, R.string.language_selection_dialog_msg_unreadable_sim, R.string.language_selection_dialog_msg_non_vzw_sim, R.string.language_selection_dialog_msg_not_support_sim
            };
            int index = bundle.getInt("index", -1);
            // A missing key (getInt falls back to -1) or an out-of-range index advances the step
            // instead, and the method returns a null dialog.
            if(index < 0 || index >= messages.length)
            {
                Log.w("OOBE_LanguageSelectionActivity", "index out of bound: " + index);
                super.handleClick(R.id.next);
            } else
            {
                // Index 0, the no-SIM case, shows an animated view in place of a text message; the
                // other indices use a plain message with the same three buttons.
                if(index == 0)
                {
                    View view = ((LayoutInflater)getSystemService("layout_inflater")).inflate(R.layout.specific_no_sim_animation, null);
                    AnimationDrawable animation = (AnimationDrawable)((ImageView)view.findViewById(R.id.insert_sim)).getDrawable();
                    animation.start();
                    dialog = (new com.htc.lib1.cc.widget.HtcAlertDialog.Builder(this)).setView(view).setTitle(R.string.ota_title_need_ota).setNegativeButton(R.string.language_selection_dialog_btn_poweroff, this).setNeutralButton(Util.getLocalizedString(this, R.string.language_selection_dialog_btn_wifi), this).setPositiveButton(R.string.emergency_dial, this).create();
                } else
                {
                    dialog = (new com.htc.lib1.cc.widget.HtcAlertDialog.Builder(this)).setTitle(R.string.ota_title_need_ota).setNegativeButton(R.string.language_selection_dialog_btn_poweroff, this).setNeutralButton(Util.getLocalizedString(this, R.string.language_selection_dialog_btn_wifi), this).setPositiveButton(R.string.emergency_dial, this).setMessage(messages[index]).create();
                }
            }
            break;

        default:
            dialog = super.onCreateDialog(id, bundle);
            break;
        }
        return dialog;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        switch(which)
        {
        case DialogInterface.BUTTON_POSITIVE: 
            Util.startEmergencyCall(this);
            break;

        case DialogInterface.BUTTON_NEGATIVE: 
            Util.shutdownDevice(this);
            break;

        case DialogInterface.BUTTON_NEUTRAL: 
            goToWifi();
            break;
        }
    }

    /**
     * Sets flow flag 11 before advancing, so the flag is already in place when super.handleClick
     * moves to the next step.
     */
    private void goToWifi()
    {
        setFlowFlag(11);
        super.handleClick(R.id.next);
    }

    @Override
    protected void onTapCount(int tapCount)
    {
        Log.i("OOBE_LanguageSelectionActivity", "onConsecutiveTaps: " + tapCount);
        // The inherited tap handling runs only for counts up to 6 and only when the signature
        // check fails. For example, with matching signatures taps 1 to 9 do nothing and tap 10 or
        // more launches the test app; without a match, taps 7 to 9 are ignored and 10 or more also
        // launch it.
        if(tapCount <= 6 && !isIotTestAppSigned())
        {
            super.onTapCount(tapCount);
        } else
        if(tapCount >= 10)
        {
            // Many consecutive taps start the test application
            startIotTestApp();
        }
    }

    private boolean isIotTestAppSigned()
    {
        boolean flag = true;
        // The result is true only when the package manager reports matching signatures (result 0);
        // any other result, including one for a package that is not installed, is logged and gives
        // false.
        int i = getPackageManager().checkSignatures("com.htc.vzapplication", "com.android.phone");
        if(i != 0)
        {
            flag = false;
            Log.w("OOBE_LanguageSelectionActivity", (new StringBuilder()).append("signature: ").append(i).toString());
        }
        return flag;
    }

    private void startIotTestApp()
    {
        Log.w("OOBE_LanguageSelectionActivity", "start POA IOT test");
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.setPackage("com.htc.vzapplication");
        intent.setClassName("com.htc.vzapplication", "com.htc.vzapplication.Entry");
        // NEW_TASK launches the test app in its own task rather than on top of the setup wizard's
        // activity stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
