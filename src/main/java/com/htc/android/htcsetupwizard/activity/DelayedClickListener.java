/*
 * On tap, schedules a DelayedRemoveTask on the activity's handler to run 400 ms later instead of
 * acting immediately.
 */
package com.htc.android.htcsetupwizard.activity;

import android.view.View;

class DelayedClickListener implements View.OnClickListener {
    final PoaVzwActivity activity;

    DelayedClickListener(final PoaVzwActivity activity) {
        this.activity = activity;
    }

    public void onClick(final View view) {
        this.activity.handler.postDelayed(new DelayedRemoveTask(this), 400L);
    }
}
