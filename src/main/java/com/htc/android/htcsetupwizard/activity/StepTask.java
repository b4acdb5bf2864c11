/*
 * Delayed step that drops every pending callback and message on the activity's handler, then
 * redraws the flow.
 */
package com.htc.android.htcsetupwizard.activity;

class StepTask implements Runnable {
    final StepClickListener owner;

    StepTask(final StepClickListener owner) {
        this.owner = owner;
    }

    public void run() {
        this.owner.activity.handler.removeCallbacksAndMessages((Object) null);
        this.owner.activity.updateFlow();
    }
}
