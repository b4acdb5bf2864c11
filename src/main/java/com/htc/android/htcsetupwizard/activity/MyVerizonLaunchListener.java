/*
 * Preference click handler that starts the activity for a fixed launch action in a new task. It
 * returns true to mark the click as handled.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.Intent;
import android.preference.Preference;

class MyVerizonLaunchListener implements Preference.OnPreferenceClickListener {
    final SummaryVzwActivity activity;

    MyVerizonLaunchListener(final SummaryVzwActivity mActivity) {
        this.activity = mActivity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent("com.vzw.hss.myverizon.LAUNCH_MYVERIZON");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        return true;
    }
}
