/*
 * Sends the activity back one step when the back view is tapped, by calling enterStep with the
 * back id.
 */
package com.htc.android.htcsetupwizard.activity;

import android.view.View;

import com.htc.android.htcsetupwizard.R;

class BackClickListener implements View.OnClickListener {
    final PoaVzwActivity activity;

    BackClickListener(final PoaVzwActivity activity) {
        this.activity = activity;
    }

    public void onClick(final View view) {
        this.activity.enterStep(R.id.back);
    }
}
