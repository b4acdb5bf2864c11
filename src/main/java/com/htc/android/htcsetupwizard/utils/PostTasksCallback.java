/*
 * When custom app installation reports completion, starts the COTA check using the owner's current
 * wasSkipped and showDialog values, with next as the runnable to run afterwards.
 */
package com.htc.android.htcsetupwizard.utils;

class PostTasksCallback extends InstallCompletionCallback {
    final PostSetupTasks owner;
    final Runnable next;

    PostTasksCallback(PostSetupTasks owner, Runnable next) {
        this.owner = owner;
        this.next = next;
    }

    @Override
    public void onComplete() {
        owner.setupHelper.startCotaCheck(!owner.wasSkipped, (owner.showDialog) ? owner.processingDialog : null, next);
    }
}
