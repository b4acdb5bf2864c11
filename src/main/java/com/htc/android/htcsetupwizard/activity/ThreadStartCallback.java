/*
 * Install-completion callback that dismisses the activity's install-app dialog and then starts the
 * given finish thread. A Thread can be started only once, so a second onComplete would throw.
 */
package com.htc.android.htcsetupwizard.activity;

import com.htc.android.htcsetupwizard.utils.InstallCompletionCallback;

class ThreadStartCallback extends InstallCompletionCallback
{
    final CustomizationActivity activity;
    final Thread finishThread;

    ThreadStartCallback(CustomizationActivity activity, Thread thread) {
        this.activity = activity;
        this.finishThread = thread;
    }

    @Override
    public void onComplete() {
        this.activity.dismissInstallAppDialog();
        this.finishThread.start();
    }
}
