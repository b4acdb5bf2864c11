/*
 * Moves the activity forward one step when tapped, by calling enterStep with the next id.
 */
package com.htc.android.htcsetupwizard.activity;

import android.view.View;

import com.htc.android.htcsetupwizard.R;

class ForwardClickListener implements View.OnClickListener {
    final PoaVzwActivity activity;

    ForwardClickListener(final PoaVzwActivity activity) {
        this.activity = activity;
    }

    public void onClick(final View view) {
        this.activity.enterStep(R.id.next);
    }
}
