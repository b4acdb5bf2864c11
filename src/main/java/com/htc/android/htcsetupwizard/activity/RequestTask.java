/*
 * Background runnable that writes "requesting" under the activity's current POA sub-state through
 * PoaHelper.setPoaState.
 */
package com.htc.android.htcsetupwizard.activity;

class RequestTask implements Runnable {
    final ActivateClickListener owner;

    RequestTask(final ActivateClickListener owner) {
        this.owner = owner;
    }

    public void run() {
        com.htc.android.htcsetupwizard.utils.PoaHelper.setPoaState(this.owner.activity.getContentResolver(),
                this.owner.activity.poaValues.subState, "requesting");
    }
}
