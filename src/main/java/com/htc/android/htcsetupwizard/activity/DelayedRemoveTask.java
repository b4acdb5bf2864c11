/*
 * Delayed step that drops every pending callback and message on the activity's handler, then shows
 * the PCO2 screen.
 */
package com.htc.android.htcsetupwizard.activity;

class DelayedRemoveTask implements Runnable {
    final DelayedClickListener owner;

    DelayedRemoveTask(final DelayedClickListener owner) {
        this.owner = owner;
    }

    public void run() {
        this.owner.activity.handler.removeCallbacksAndMessages(null);
        this.owner.activity.showPco2();
    }
}
