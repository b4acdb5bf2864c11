/*
 * On tap, schedules a ResetTask on the activity's handler to run 400 ms later.
 */
package com.htc.android.htcsetupwizard.activity;

import android.view.View;

class ResetClickListener implements View.OnClickListener {
    final PoaVzwActivity activity;

    ResetClickListener(final PoaVzwActivity activity) {
        this.activity = activity;
    }

    public void onClick(final View view) {
        this.activity.handler.postDelayed(new ResetTask(this), 400L);
    }
}
