/*
 * Runs the steps that end setup, in order: an optional completion broadcast for certain customer
 * configurations, a progress dialog, then either a COTA check or custom app installation followed
 * by a COTA check, and last the caller's finish action. PostTasksRunnable and PostTasksCallback
 * read this object's package-visible fields. runPostTasks sets wasSkipped and finishAction before
 * the chain starts, and stop clears showDialog, so callbacks that run after a stop pass no dialog.
 */
package com.htc.android.htcsetupwizard.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.htc.android.htcsetupwizard.FunctionSupport;
import com.htc.android.htcsetupwizard.ProjectConfig;
import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.Util;

public class PostSetupTasks {

    private Activity activity;
    public COTAHelper setupHelper;
    private CustomAppInstallerHelper installerHelper = null;
    ProcessingDialog processingDialog;
    Runnable finishAction = null;
    /**
     * Cleared by stop. Once it is false, finishSetup and PostTasksCallback pass null instead of
     * the dialog to startCotaCheck.
     */
    boolean showDialog = true;
    boolean wasSkipped;

    public PostSetupTasks(Activity activity, ProcessingDialog processingDialog) {
        this.activity = activity;
        this.setupHelper = new COTAHelper(activity);
        this.processingDialog = processingDialog;
        this.showDialog = true;
    }

    /**
     * Both fields must be set before finishSetup because the later callbacks read them. wasSkipped
     * reaches startCotaCheck negated.
     */
    public void runPostTasks(boolean wasSkipped, Runnable finishAction) {
        this.wasSkipped = wasSkipped;
        this.finishAction = finishAction;
        if (ProjectConfig.isCustomer10Or85Or98) {
            sendSetupCompletedBroadcast();
        }
        finishSetup();
    }

    private void sendSetupCompletedBroadcast() {
        Log.d("OOBE_PostTasks", "broadcastSetupCompleted");
        Intent intent = new Intent("com.sprint.android.ACTION_SETUP_COMPLETED");
        activity.sendBroadcast(intent, null);
    }


    private void finishSetup() {
        if (showDialog) {
            if (FunctionSupport.isSynchronossInstalled(activity)) {
                processingDialog.show(R.string.general_progressbar_title);
                Log.d("OOBE_PostTasks", "mProcessingDialog show Processing");
            } else {
                processingDialog.show(R.string.finishing_progressbar_title);
                Log.d("OOBE_PostTasks", "mProcessingDialog show Finishing Setup");
            }
        }

        // For non-primary users nothing is checked or installed: the finish action runs at once
        // and then the dialog is dismissed.
        if (Util.isPrimaryUser()) {
            final Runnable finishActionWrapper = new PostTasksRunnable(this);

            if (Util.isPropBySim()) {
                // Callback method: run finishActionWrapper
                setupHelper.startCotaCheck(!wasSkipped, (showDialog) ? processingDialog : null, finishActionWrapper);
            } else {
                // Kept in a field so that stop can unregister its install-finished receiver.
                installerHelper = new CustomAppInstallerHelper();

                // Callback method: start COTA check with finishActionWrapper
                installerHelper.installCustomApps(activity, new PostTasksCallback(this, finishActionWrapper));
            }
        } else {
            if (finishAction != null) {
                finishAction.run();
            }
            processingDialog.dismiss();
        }
    }

    /**
     * May be called while the chain is running. It does not call into setupHelper; it only
     * dismisses the dialog, blocks later dialog use and unregisters the installer's receiver.
     */
    public void stop() {
        Log.d("OOBE_PostTasks", "stop");
        if (processingDialog != null) {
            processingDialog.dismiss();
            showDialog = false;
            Log.d("OOBE_PostTasks", "ProcessingDialog dismiss for task stop");
        }

        if (installerHelper != null) {
            installerHelper.unregisterInstallFinishedReceiver();
            Log.d("OOBE_PostTasks", "CustomAppInstallerHelper unregisterReceiver");
        }
    }
}
