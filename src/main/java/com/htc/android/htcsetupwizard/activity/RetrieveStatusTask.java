/*
 * Polls POA state from the content resolver on a background thread and hands changes to the UI
 * through handler message 1.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.ContentResolver;

import com.htc.android.htcsetupwizard.utils.PoaState;

class RetrieveStatusTask implements Runnable {
    final PoaVzwActivity activity;
    final ContentResolver resolver;

    RetrieveStatusTask(final PoaVzwActivity activity, final ContentResolver resolver) {
        this.activity = activity;
        this.resolver = resolver;
    }

    public void run() {
        // Keep polling while another change was signalled during the last query
        while (true) {
            // Cleared before each query, so a change signalled while the query runs sets it again
            // and forces one more pass.
            this.activity.pollLock.set(false);
            PoaState queryPoaState = com.htc.android.htcsetupwizard.utils.PoaHelper.queryPoaState(this.resolver);
            // A null result or a state equal to the current one changes nothing.
            if (queryPoaState != null && !queryPoaState.equalsState(this.activity.poaValues)) {
                this.activity.poaValues = queryPoaState;
                // At most one update message is queued at a time; several fast changes collapse
                // into one updateFlow, which reads the latest poaValues.
                if (!this.activity.handler.hasMessages(1)) {
                    this.activity.handler.sendEmptyMessage(1);
                }
            }
            // The check and the clearing of numberPollThread run together under the lock, so a new
            // signal either sees the thread gone or is picked up by this loop.
            synchronized (this.activity.pollLock) {
                if (!this.activity.pollLock.get()) {
                    this.activity.numberPollThread = null;
                    return;
                }
            }
        }
    }
}
