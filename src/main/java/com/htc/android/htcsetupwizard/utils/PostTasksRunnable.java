/*
 * Last step of PostSetupTasks: runs the owner's finishAction if one was given, then dismisses the
 * processing dialog.
 */
package com.htc.android.htcsetupwizard.utils;

class PostTasksRunnable
implements Runnable {

    final PostSetupTasks owner;
    PostTasksRunnable(PostSetupTasks owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.finishAction != null) {
            owner.finishAction.run();
        }
        owner.processingDialog.dismiss();
    }
}
