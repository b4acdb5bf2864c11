/*
 * Click listener that starts an emergency call from the customization activity through
 * Util.startEmergencyCall, whichever view was clicked.
 */
package com.htc.android.htcsetupwizard.activity;

import android.view.View;

import com.htc.android.htcsetupwizard.Util;

class UtilClickListener implements View.OnClickListener
{
    final CustomizationActivity activity;

    UtilClickListener(CustomizationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
	Util.startEmergencyCall(this.activity);
    }
}
