/*
 * Builds the prompt as an HtcAlertDialog around a password EditText, with this fragment as the
 * listener for both buttons. The hosting activity must implement OtaCallback, or the casts in
 * onClick and onCancel fail.
 */
package com.htc.android.htcsetupwizard.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.callback.OtaCallback;
import com.htc.lib1.cc.widget.HtcAlertDialog;

/**
 * Asks for the demo-mode password. The activity that shows it implements OtaCallback: OK hands it
 * the entered text, and cancel restarts its tap countdown.
 */
public class DemoModeDialog extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Created anew in each onCreateDialog and read only when OK is pressed.
     */
    private EditText passwordEdit;

    public static void show(FragmentManager manager) {
        new DemoModeDialog().show(manager, "demo_mode");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        passwordEdit = new EditText(getActivity());
        // The password variation masks the typed characters.
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        return new HtcAlertDialog.Builder(getActivity())
                .setTitle(R.string.demo_mode_password_title)
                .setView(passwordEdit)
                .setPositiveButton(R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any button other than OK restarts the countdown, the same as a cancel would.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            ((OtaCallback) getActivity()).onNumberReceived(passwordEdit.getText().toString());
        } else {
            ((OtaCallback) getActivity()).onDemoModeToggle();
        }
    }

    /**
     * Covers closing the dialog without a button, such as with back, and reports it the same way
     * as the cancel button.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        ((OtaCallback) getActivity()).onDemoModeToggle();
    }
}
