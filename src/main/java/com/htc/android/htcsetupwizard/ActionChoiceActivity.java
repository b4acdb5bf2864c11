/*
 * Receives a wizard action, forwards to the next wizard step with a result code chosen from that
 * action, and closes at once with no UI of its own. handleAction maps each of three known actions
 * to a code. An empty or unknown action starts nothing.
 */
package com.htc.android.htcsetupwizard;

import android.app.Activity;
import android.app.StatusBarManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.htc.android.htcsetupwizard.activity.ProtectionActivity;

public class ActionChoiceActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            Log.w("OOBE_ActionChoiceActivity", "null intent, skip");
            finish();
            return;
        }
        // finish runs on every path, so the activity closes whether or not a next step was
        // started.
        handleAction(intent);
        finish();
    }

    private void handleAction(Intent intent) {
        // The default code is -1, the value of Activity.RESULT_OK, and it is used whenever no
        // branch picks another.
        int nextActionId = -1;
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            Log.w("OOBE_ActionChoiceActivity", "empty action, skip");
        } else if ("com.htc.android.htcsetupwizard.SCRIPT_CHOICE".equals(action)) {
            Log.w("OOBE_ActionChoiceActivity", "script choice");
            // isCustomer13 takes priority over the installed-package check. For example, with both
            // true the code is 101, and with neither it stays -1.
            if (ProjectConfig.isCustomer13) {
                nextActionId = 101;
                Log.w("OOBE_ActionChoiceActivity", "vzw flow");
            } else if (FunctionSupport.isSynchronossInstalled(this)) {
                nextActionId = 102;
                Log.w("OOBE_ActionChoiceActivity", "att flow");
            }
            startActivity(com.android.setupwizardlib.util.WizardManagerHelper.getNextIntent(intent, nextActionId));
        } else if ("com.htc.android.htcsetupwizard.AFW_POST_SETUP".equals(action)) {
            Log.i("OOBE_ActionChoiceActivity", "Post setup for QR Provision AFW flow");
            // Records the setup flag and restores the status bar before moving on, always with
            // code -1.
            markSetupWizardRun();
            enableStatusBar();
            startActivity(com.android.setupwizardlib.util.WizardManagerHelper.getNextIntent(intent, -1));
        } else if ("com.htc.android.htcsetupwizard.PROTECTION_CHOICE".equals(action)) {
            Log.i("OOBE_ActionChoiceActivity", "protection choice");
            // Code 101 is used only when fingerprint hardware is present; otherwise the code stays
            // -1.
            if (ProtectionActivity.hasFingerprintHardware(this)) {
                nextActionId = 101;
            }
            startActivity(com.android.setupwizardlib.util.WizardManagerHelper.getNextIntent(intent, nextActionId));
        } else {
            Log.w("OOBE_ActionChoiceActivity", "invalid action, skip");
        }
    }

    private void markSetupWizardRun() {
        Settings.System.putInt(getContentResolver(), "setup_wizard_has_run", 1);
    }

    private void enableStatusBar() {
        // getSystemService may return null, and in that case the status bar is left as it is.
        StatusBarManager statusBarManager = (StatusBarManager) getApplicationContext().getSystemService("statusbar");
        Log.w("OOBE_ActionChoiceActivity", "enableStatusBar");
        if (statusBarManager != null) {
            Log.i("OOBE_ActionChoiceActivity", " disable none");
            // Clears every disable flag, restoring the status bar.
            statusBarManager.disable(StatusBarManager.DISABLE_NONE);
        }
    }
}
