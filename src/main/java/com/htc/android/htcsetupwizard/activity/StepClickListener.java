/*
 * On tap, schedules a StepTask on the activity's handler to run 400 ms later.
 */
package com.htc.android.htcsetupwizard.activity;

import android.view.View;

class StepClickListener implements View.OnClickListener {
    final PoaVzwActivity activity;

    StepClickListener(final PoaVzwActivity activity) {
        this.activity = activity;
    }

    public void onClick(final View view) {
        this.activity.handler.postDelayed(new StepTask(this), 400L);
    }
}
