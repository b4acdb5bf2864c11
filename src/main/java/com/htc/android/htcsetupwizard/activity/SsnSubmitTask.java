/*
 * Background runnable that passes the content resolver, the "SSN" key and the typed text to
 * PoaHelper.setPoaState, off the UI thread.
 */
package com.htc.android.htcsetupwizard.activity;

class SsnSubmitTask implements Runnable {
    final SsnClickListener owner;
    final String ssn;

    SsnSubmitTask(final SsnClickListener owner, final String ssn) {
        this.owner = owner;
        this.ssn = ssn;
    }

    public void run() {
        com.htc.android.htcsetupwizard.utils.PoaHelper.setPoaState(this.owner.activity.getContentResolver(), "SSN",
                this.ssn);
    }
}
