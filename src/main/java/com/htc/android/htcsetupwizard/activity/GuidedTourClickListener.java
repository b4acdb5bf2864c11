/*
 * Any click on the preference it is attached to calls the activity's launchMyVerizon method and
 * reports the click as handled.
 */
package com.htc.android.htcsetupwizard.activity;

import android.preference.Preference;

class GuidedTourClickListener implements Preference.OnPreferenceClickListener {
    final GuidedToursActivity activity;

    GuidedTourClickListener(GuidedToursActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        this.activity.launchMyVerizon();
        return true;
    }
}
