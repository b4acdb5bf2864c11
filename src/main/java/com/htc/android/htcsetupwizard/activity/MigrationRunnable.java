/*
 * Starts FOTA data migration through a MigrationServiceHelper stored on the activity. If a service
 * is returned, it records that migration was performed and asks the service to migrate with the
 * FOTA migration action, the same action FotaMigrationReceiver waits for. If the service is null
 * or the call throws RemoteException, it unregisters the migration receiver and starts the setup
 * service directly, so setup does not wait for a broadcast.
 */
package com.htc.android.htcsetupwizard.activity;

import android.os.RemoteException;
import android.util.Log;

import com.htc.android.htcsetupwizard.MigrationServiceHelper;

class MigrationRunnable implements Runnable
{
    final CustomizationActivity activity;

    MigrationRunnable(CustomizationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.cleanupHelper = new MigrationServiceHelper(this.activity);
        this.activity.migrationSystem = this.activity.cleanupHelper.getService();
        if (this.activity.migrationSystem != null)
            try {
                Log.i("OOBE_CustomizationActivity", "performMigration");
                // The flag is set before the remote call, so it stays true even when migrateData
                // throws.
                this.activity.fotaMigrationPerformed = true;
                this.activity.migrationSystem.migrateData("com.htc.intent.action.FOTA_MIGRATION");
            } 
            catch (RemoteException ex) {
                Log.w("OOBE_CustomizationActivity", "RemoteException: " + ex);
                this.activity.unregisterMigrationReceiver();
                this.activity.startSetupService();
            }
        else {
            Log.i("OOBE_CustomizationActivity", "mMigrationService = null");
            this.activity.unregisterMigrationReceiver();
            this.activity.startSetupService();
        }
    }
}
