/*
 * UI-thread finish step after FrpStatusRunnable. Customer-13 projects outside a FOTA upgrade go on
 * to the PCO and prepaid check; every other case finishes the activity with its result at once.
 */
package com.htc.android.htcsetupwizard.activity;

import com.htc.android.htcsetupwizard.ProjectConfig;

class UiFinishRunnable implements Runnable
{
    final FrpStatusRunnable statusRunnable;

    UiFinishRunnable(FrpStatusRunnable frpStatusRunnable) {
        this.statusRunnable = frpStatusRunnable;
    }

    @Override
    public void run() {
        if ((ProjectConfig.isCustomer13) && (!"com.htc.FOTA_UPGRADE".equals(this.statusRunnable.activity.customizedReason)))
            this.statusRunnable.activity.checkPcoAndPrepaid();
	else
	    this.statusRunnable.activity.finishWithResult();
    }
}
