/*
 * Hands the activity to Util.startEmergencyCall when the view is tapped; no other state on the
 * activity is changed here.
 */
package com.htc.android.htcsetupwizard.activity;

import android.view.View;

import com.htc.android.htcsetupwizard.Util;

class ContactSupportClickListener implements View.OnClickListener {
    final PoaVzwActivity activity;

    ContactSupportClickListener(final PoaVzwActivity activity) {
        this.activity = activity;
    }

    public void onClick(final View view) {
        Util.startEmergencyCall(this.activity);
    }
}
