package com.htc.android.htcsetupwizard.activity;

import android.preference.Preference;

class GuidedTourClickListener implements Preference.OnPreferenceClickListener {
    final GuidedToursActivity activity;

    GuidedTourClickListener(GuidedToursActivity cuslistActivity) {
        this.activity = cuslistActivity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        this.activity.launchMyVerizon();
        return true;
    }
}
