package com.htc.android.htcsetupwizard.activity;

/**
 * Loads the SIM info, checks the primary slot and refills the list.
 */
class PrimarySimRefreshTask implements Runnable {
    final SetPrimarySIMActivity activity;

    PrimarySimRefreshTask(SetPrimarySIMActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.selectPrimarySlot();
        activity.rebuildLayout();
    }
}
