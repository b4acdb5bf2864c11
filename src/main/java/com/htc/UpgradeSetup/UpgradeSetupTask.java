/*
 * Runs the upgrade steps against an UpgradeSetupActivity and posts the outcome to its UI thread.
 * After the workaround call and performUpgrade, a successful upgrade enables the launch entry for
 * the primary user, then computes three flags on the activity that UpgradeSetupResultTask reads.
 * On failure those flags are left untouched.
 */
package com.htc.UpgradeSetup;

import android.util.Log;

import com.htc.android.htcsetupwizard.FunctionSupport;
import com.htc.android.htcsetupwizard.ProjectConfig;
import com.htc.android.htcsetupwizard.Util;
import com.htc.android.htcsetupwizard.service.DeviceProvisionedWorkaroundService;

class UpgradeSetupTask implements Runnable {
    final UpgradeSetupActivity activity;

    UpgradeSetupTask(UpgradeSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        DeviceProvisionedWorkaroundService.applyWorkaround(this.activity);
        boolean upgradeDone = this.activity.performUpgrade();
        if (upgradeDone) {
            if (Util.isPrimaryUser()) {
                Util.enableLaunchEntry(this.activity);
            }
            this.activity.prepareUpgrade();
            // flagUpgrade is also true when isCustomer10Or85Or98 and isChameleonEnabled both hold,
            // even if isUpgradeRequired returns false.
            boolean upgradeFlag = this.activity.isUpgradeRequired() || (ProjectConfig.isCustomer10Or85Or98 && FunctionSupport.isChameleonEnabled());
            this.activity.flagUpgrade = upgradeFlag;
            this.activity.flagCustomization = this.activity.checkCustomization();
            this.activity.flagDbCustomization = this.activity.checkDbCustomization();
            Log.i("UpgradeSetup", "runDbUpgradeCustomization: " + this.activity.flagDbCustomization);
            if (ProjectConfig.isCustomer4 || ProjectConfig.isCustomer426) {
                this.activity.runDbUpgradeCustomization();
            }
        }
        // Posted last, so the flags written above are set before the result task reads them.
        this.activity.runOnUiThread(new UpgradeSetupResultTask(this, upgradeDone));
    }
}
