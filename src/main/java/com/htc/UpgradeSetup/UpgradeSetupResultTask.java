/*
 * Turns the outcome of UpgradeSetupTask into UI action by reading the flags that the task set on
 * the shared activity: a failure finishes the activity, and a success stores a result code and
 * shows it.
 */
package com.htc.UpgradeSetup;

class UpgradeSetupResultTask implements Runnable {
    final UpgradeSetupTask task;
    final boolean succeeded;

    UpgradeSetupResultTask(UpgradeSetupTask task, boolean succeeded) {
        this.task = task;
        this.succeeded = succeeded;
    }

    @Override
    public void run() {
        // On success, any of the three flags gives code 0 and none of them gives 1. For example,
        // only flagDbCustomization true gives 0.
        if (this.succeeded) {
            if (this.task.activity.flagUpgrade || this.task.activity.flagCustomization || this.task.activity.flagDbCustomization) {
                this.task.activity.resultCode = 0;
                UpgradeSetupActivity.showUpgradeResult(this.task.activity, this.task.activity.resultCode);
                return;
            }
            this.task.activity.resultCode = 1;
            UpgradeSetupActivity.showUpgradeResult(this.task.activity, this.task.activity.resultCode);
            return;
        }
        this.task.activity.finish();
    }
}
