/*
 * Background runnable that passes the content resolver, the "billing" key and the typed billing
 * text to PoaHelper.setPoaState, off the UI thread.
 */
package com.htc.android.htcsetupwizard.activity;

class BillingSubmitTask implements Runnable {
    final BillingClickListener owner;
    final String billing;

    BillingSubmitTask(final BillingClickListener owner, final String billing) {
        this.owner = owner;
        this.billing = billing;
    }

    public void run() {
        com.htc.android.htcsetupwizard.utils.PoaHelper.setPoaState(this.owner.activity.getContentResolver(), "billing",
                this.billing);
    }
}
