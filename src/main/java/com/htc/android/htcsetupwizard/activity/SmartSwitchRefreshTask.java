package com.htc.android.htcsetupwizard.activity;

/**
 * Loads the SIM state and refills the list.
 */
class SmartSwitchRefreshTask implements Runnable {
    final SetPrimaryAndSmartSwitchSIMActivity activity;

    SmartSwitchRefreshTask(SetPrimaryAndSmartSwitchSIMActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.initSimState();
        activity.rebuildLayout();
    }
}
