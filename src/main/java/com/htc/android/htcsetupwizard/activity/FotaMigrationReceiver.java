/*
 * Receiver that waits for the FOTA migration broadcast. When it arrives, it unregisters itself
 * through the activity and starts the setup service, so setup resumes only after migration.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class FotaMigrationReceiver extends BroadcastReceiver
{
    final CustomizationActivity activity;

    FotaMigrationReceiver(CustomizationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i("OOBE_CustomizationActivity", "onReceive: " + action);
        if ("com.htc.intent.action.FOTA_MIGRATION".equals(action)) {
            // After unregistering, later copies of the broadcast no longer reach this receiver and
            // cannot start the setup service again.
            this.activity.unregisterMigrationReceiver();
            this.activity.startSetupService();
        }
    }
}
