/*
 * Screenless activity: when the challenge state says a challenge is needed, it refreshes the FRP
 * status on a background thread, then starts the next wizard step from WizardManagerHelper with
 * result code -1 and finishes itself.
 */
package com.htc.android.htcsetupwizard.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.htc.android.htcsetupwizard.SuwMainActivity;

public class FrpStatusUpdater extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("OOBE_FrpStatusUpdater", "onCreate");
        super.onCreate(savedInstanceState);
        if (SuwMainActivity.challengeState.isChallengeNeeded()) {
            Log.i("OOBE_FrpStatusUpdater", "update frp status");
            new Thread(new FrpStatusRefresher(this)).start();
        }
        startActivityForResult(com.android.setupwizardlib.util.WizardManagerHelper.getNextIntent(getIntent(), -1), 10000);
        finish();
    }
}
