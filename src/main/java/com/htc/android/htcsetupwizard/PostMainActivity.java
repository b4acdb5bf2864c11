/*
 * Runs the later half of the setup wizard's page flow on top of SuwMainActivity. It picks its page
 * list with the ProjectConfig.isCustomer13 flag and reshapes that list when a challenge is needed
 * or the paused state holds. Before moving to any step other than 102 or 105, it hides its layout
 * and hands the step to PostSetupTasks inside an IndexedPostMainTask. The ProcessingDialog and
 * PostSetupTasks are built once in the constructor and kept for the activity's whole life. Their
 * setupHelper state is saved and restored with the instance state, released in doPostFinish, and
 * the controller is stopped in onDestroy.
 */
package com.htc.android.htcsetupwizard;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.htc.android.htcsetupwizard.utils.CustomAppInstallerHelper;
import com.htc.android.htcsetupwizard.utils.PostSetupTasks;
import com.htc.android.htcsetupwizard.utils.ProcessingDialog;

import java.util.Iterator;

public class PostMainActivity extends SuwMainActivity {

    private static final String LOG_TAG = "OOBE_PostMainActivity";

    private ProcessingDialog stepManager;
    private PostSetupTasks stepController;

    /**
     * Both helpers exist from construction onward, before any lifecycle callback, and the
     * controller receives this same ProcessingDialog instance.
     */
    public PostMainActivity() {
        stepManager = new ProcessingDialog(this);
        stepController = new PostSetupTasks(this, stepManager);
    }

    @Override
    protected String getLogSuffix() {
        return "Post";
    }

    @Override
    protected int getPreActivityListRes() {
        // The list resource depends only on the isCustomer13 flag; onRestorePages may load the FRP
        // variant later.
        return ProjectConfig.isCustomer13 ? R.array.vzw_post_activity_list : R.array.post_activity_list;
    }

    @Override
    protected void onRestorePages() {
        super.onRestorePages();
        if (paused) {
            // Keep only page 58, drop every other page
            for (Iterator<PageConfig> it = pageList.iterator(); it.hasNext();) {
                PageConfig temp = it.next();
                final int actCode = temp.getActivityCode();
                final String actName = temp.getShortName();
                if (58 != actCode) {
                    Log.v(LOG_TAG, "Remove activity id = " + actCode + ", " + actName);
                    it.remove();
                }
            }
        }
        if (challengeState.isChallengeNeeded()) {
            loadActivityList(R.array.vzw_post_activity_list_frp);
            if (prepaidRedirect) {
                removeExecutingPage(33);
                removeExecutingPage(26);
                addPrepaidPortal(1);
            } else {
                // The sim warning page is inserted only if page 33 is present; when findPageIndex
                // gives -1, the list is left as it was.
                final int index = findPageIndex(33);
                if (index > -1) {
                    PageConfig simWarning = new PageConfig(this,
                            "68/com.htc.android.htcsetupwizard/com.htc.android.htcsetupwizard.activity.VzwSimWarningActivity");
                    pageList.add(index, simWarning);
                    // The new page goes into both pageList and pageById under its own activity
                    // code, and refreshPageList runs only after both are updated.
                    pageById.put(simWarning.getActivityCode(), simWarning);
                    refreshPageList();
                }
            }
        }
    }

    @Override
    protected void startNextSuwStep(int nextSuwStep) {
        // Steps 102 and 105 go straight to the superclass. Any other step, for example 100, first
        // hides this layout and runs the post tasks, with the step number carried inside
        // IndexedPostMainTask.
        if (102 != nextSuwStep && 105 != nextSuwStep) {
            Log.w("OOBE_PostMainActivity", "nextSuwStep: " + nextSuwStep);
            hideActivityLayout();
            stepController.runPostTasks(false, new IndexedPostMainTask(this, nextSuwStep));
        } else {
            super.startNextSuwStep(nextSuwStep);
        }
    }

    /**
     * Marks setup as done (broadcast, setup_wizard_has_run = 1, default home, launch entry, status
     * bar) and sets finishOnPause before the superclass moves to the step.
     */
    final void doPostSetupAndFinish(final int nextSuwStep) {
        // finishOnPause is set to true before the superclass call, so it already holds when the
        // next step is started.
        Log.w("OOBE_PostMainActivity", "doPostSetupAndFinish");

        MainActivity.sendSetupFinishedBroadcast(this, false);

        Settings.System.putInt(getContentResolver(), "setup_wizard_has_run", 1);

        PostSetup.setDefaultHomeIfNeeded(this);

        // The COTA updater is enabled only for the primary user, and only while setupHelper
        // reports an active task.
        if (Util.isPrimaryUser() && stepController.setupHelper.getActiveTask() != null) {
            PostSetup.enableCotaUpdater(this);
        }

        PostSetup.sendVf360Broadcast(this);
        finishOnPause = true;

        Util.enableLaunchEntry(this);
        enableStatusBar();
        super.startNextSuwStep(nextSuwStep);
    }

    @Override
    protected void onPostMainFunc(Bundle savedInstanceState) {
        super.onPostMainFunc(savedInstanceState);
        // restoreState runs after the superclass main function and receives the bundle as it is,
        // which is null on a fresh start.
        stepController.setupHelper.restoreState(savedInstanceState);
    }

    @Override
    protected boolean shouldSkipMainFunc() {
        boolean shouldSkip = false;
        // The superclass result is dropped, so only googleSuwReturn decides. The flag is cleared
        // before finish(), which is this class's override, so this path also starts PostMainTask.
        super.shouldSkipMainFunc();
        if (googleSuwReturn) {
            Log.w(LOG_TAG, "finish post main");
            googleSuwReturn = false;
            currentStep = 0;
            finish();
            shouldSkip = true;
        }
        return shouldSkip;
    }

    @Override
    protected void onBeforeSetup() {
        super.onBeforeSetup();
        // initServices runs after the superclass setup, so for isCustomer13 the extra
        // onRestorePages call happens with services already initialised.
        initServices();

        if (ProjectConfig.isCustomer13) {
            onRestorePages();
        }
    }

    @Override
    protected boolean isPageEnabled() {
        // Pages stay enabled while setupHelper is running or CustomAppInstallerHelper reports an
        // install in progress.
        return stepController.setupHelper.isRunning()
                || CustomAppInstallerHelper.isInstalling();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.i(LOG_TAG, "onSaveInstanceState");
        // setupHelper writes its state into the bundle before the superclass saves the rest.
        stepController.setupHelper.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void doPostFinish() {
        // For isCustomer13 while paused, only the superclass cleanup runs, bypassing the
        // postFinishExecuted guard and all of the local teardown below.
        if (ProjectConfig.isCustomer13 && paused) {
            super.doPostFinish();
            return;
        }
        Log.w(LOG_TAG, "doPostFinish start");
        Log.w(LOG_TAG, "mIsDoPostFinishExecuted:" + postFinishExecuted);
        if (!postFinishExecuted) {
            super.doPostFinish();
            // During a relaunch, the helpers and the receiver are left in place. Otherwise each
            // one is stopped and set to null, so a repeated call skips it.
            if (!relaunching) {
                MainActivity.writeSettingValues(this, false);
                controlWifiScanService(false);
                if (helper != null) {
                    helper.stopAutoSetDevName();
                    helper = null;
                }
                if (statusReceiver != null) {
                    statusReceiver.unregisterReceiver();
                    statusReceiver = null;
                }
                if (htcAccountHelper != null) {
                    htcAccountHelper.stop(false);
                    htcAccountHelper = null;
                }
            }
            // WiFi is turned off only when no network is ready, while setupHelper is released on
            // every pass through this block.
            if (!isNetworkReady()) {
                disableWifiIfNoNetwork();
            }
            stepController.setupHelper.release();
            Log.w(LOG_TAG, "doPostFinish end");
        }
    }

    @Override
    protected boolean isLastStepFinish() {
        return true;
    }

    @Override
    protected void onCustomizePages() {
        super.onCustomizePages();

        // The data collection page is registered under its code and inserted at position 0, so it
        // is shown first. PreMainActivity sets a flag with the same name when it removes that
        // page.
        if (frpDataCollection) {
            Log.w(LOG_TAG, "add back data collection page");
            PageConfig dataCollection = new PageConfig(this,
                    "36/com.htc.android.htcsetupwizard/com.htc.android.htcsetupwizard.activity.DataCollectionActivity");
            pageById.put(dataCollection.getActivityCode(), dataCollection);
            insertPage(0, 36);
        }
    }

    @Override
    public void finish() {
        Log.w(LOG_TAG, "finish");
        // The superclass finish runs first and the post tasks start afterwards, so every finish
        // path, including the one in shouldSkipMainFunc, also runs PostMainTask.
        super.finish();
        stepController.runPostTasks(false, new PostMainTask(this));
    }

    @Override
    protected void startAppCloudIntentPrep(Intent intent, int nextSuwStep) {
        // intentionally does nothing.
    }

    @Override
    protected void onDestroy() {
        Log.w(LOG_TAG, "onDestroy @" + Integer.toHexString(hashCode()));
        // The controller is stopped before the superclass teardown runs.
        if (stepController != null) {
            stepController.stop();
        }
        super.onDestroy();
    }
}
