/*
 * Delayed step that returns the POA screen to its starting state.
 */
package com.htc.android.htcsetupwizard.activity;

import com.htc.android.htcsetupwizard.utils.PoaState;

class ResetTask implements Runnable {
    final ResetClickListener owner;

    ResetTask(final ResetClickListener owner) {
        this.owner = owner;
    }

    public void run() {
        // Pending callbacks and messages are dropped first, so nothing queued earlier runs against
        // the fresh state.
        this.owner.activity.handler.removeCallbacksAndMessages((Object) null);
        this.owner.activity.hideKeyboard();
        // A new PoaState with fixed values replaces the current one, including sub-state
        // "SSN+billing".
        this.owner.activity.poaValues = new PoaState("", "POA", "SSN+billing", "UI");
        this.owner.activity.enterBillingFlag = false;
        // Redraws the flow directly rather than through a handler message.
        this.owner.activity.updateFlow();
    }
}
