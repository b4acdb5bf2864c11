/*
 * Handles a tap on the activate button: it starts a background write of the "requesting" state for
 * the current sub-state and, depending on how the activity was launched, either waits for the
 * state change or moves straight to the next step.
 */
package com.htc.android.htcsetupwizard.activity;

import android.util.Log;
import android.view.View;

import com.htc.android.htcsetupwizard.R;

class ActivateClickListener implements View.OnClickListener {
    final PoaVzwActivity activity;

    ActivateClickListener(final PoaVzwActivity activity) {
        this.activity = activity;
    }

    public void onClick(final View view) {
        Log.w("OOBE_PoaVzwActivity", "onClick activate");
        // Only when launchedNotByOobe is false does the screen switch to its requesting state and
        // start watching for POA changes, so that the result can update the flow.
        if (!this.activity.launchedNotByOobe) {
            this.activity.showRequestingState();
            this.activity.registerPoaObserver();
        }
        // The state write runs on a new thread, off the UI thread, and it runs in both launch
        // modes.
        new Thread(new RequestTask(this)).start();
        // When launchedNotByOobe is true, nothing waits for the result and the activity goes to
        // the next step at once.
        if (this.activity.launchedNotByOobe) {
            this.activity.enterStep(R.id.next);
        }
    }
}
