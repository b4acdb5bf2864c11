package com.htc.android.htcsetupwizard.activity;

import com.htc.android.htcsetupwizard.utils.PcoHelper;

class PcoValueRunnable implements Runnable
{
    final CustomizationActivity activity;
    final PcoHelper pcoHelper;

    PcoValueRunnable(CustomizationActivity activity, PcoHelper helper) {
        this.activity = activity;
        this.pcoHelper = helper;
    }

    @Override
    public void run() {
	// The PCO value is stored as a result extra before handlePrepaidRedirect runs.
	this.activity.getResultIntent().putExtra("pco_value", this.pcoHelper.getPcoValue());
	this.activity.handlePrepaidRedirect(this.pcoHelper.getPcoValue());
    }
}
