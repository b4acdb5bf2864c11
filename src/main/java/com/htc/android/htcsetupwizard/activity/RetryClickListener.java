/*
 * Retry handler: shows the processing dialog, starts watching for POA changes, then writes
 * "retry-UI" under the current sub-state.
 */
package com.htc.android.htcsetupwizard.activity;

import android.view.View;

import com.htc.android.htcsetupwizard.Util;

class RetryClickListener implements View.OnClickListener {
    final PoaVzwActivity activity;

    RetryClickListener(final PoaVzwActivity activity) {
        this.activity = activity;
    }

    public void onClick(final View view) {
        Util.showProcessingDialog(this.activity);
        this.activity.registerPoaObserver();
        // Unlike the other submit paths, this write runs on the UI thread.
        com.htc.android.htcsetupwizard.utils.PoaHelper.setPoaState(this.activity.getContentResolver(),
                this.activity.poaValues.subState, "retry-UI");
    }
}
