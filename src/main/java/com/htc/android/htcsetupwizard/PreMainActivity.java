/*
 * Runs the first half of the setup wizard's page flow on top of SuwMainActivity. doMainFunc
 * disables the status bar and seeds OOBE settings before the shared main function runs.
 * initServices reads the customization and writes defaults for mobile data, location, privacy and
 * always-on WiFi scan, each only while that setting still reads -1. onRestorePages and
 * onCustomizePages reshape the page list for the challenge, prepaid and FRP cases.
 * getDefaultRequestCode returns 104, 103 or -1 from the challenge, network and PCO state. Page
 * result codes equal list positions, and no page is marked final.
 */
package com.htc.android.htcsetupwizard;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import com.htc.android.htcsetupwizard.utils.PcoHelper;

import java.util.Iterator;

public class PreMainActivity extends SuwMainActivity {

    private static final String LOG_TAG = "OOBE_PreMainActivity";

    /**
     * Starts true; the first call to useSlideAnimation that sees a step above 1 clears it for
     * good.
     */
    private boolean isFirstPage = true;

    @Override
    protected String getLogSuffix() {
        return "Pre";
    }

    @Override
    protected int getPreActivityListRes() {
        return ProjectConfig.isCustomer13 ? R.array.vzw_pre_activity_list : R.array.pre_activity_list;
    }

    @Override
    protected int getDefaultRequestCode() {
        // With a challenge needed, only isCustomer13 gets 104 and everything else falls to -1.
        // Without one, no network gives 103, as does a mobile link with PCO 3 or 5. For example,
        // WiFi only with the feature on fails the mobile check and returns -1. The queried value
        // stays in pcoValue.
        if (challengeState.isChallengeNeeded()) {
            if (ProjectConfig.isCustomer13) {
                return 104;
            }
        } else {
            if (!Util.isNetworkConnected(LOG_TAG, this)) {
                return 103;
            }
            if (PcoHelper.featureEnabled && Util.isNetworkTypeConnected(LOG_TAG, this, ConnectivityManager.TYPE_MOBILE)) {
                pcoValue = PcoHelper.queryPcoValue();
                if (pcoValue == 3 || pcoValue == 5) {
                    Log.w(LOG_TAG, "PCO3 or PCO5, skip Google login");
                    return 103;
                }
            }
        }
        return -1;
    }

    @Override
    protected void advanceStep(boolean goNext) {
        // Backing up is blocked only when isCustomer13, a challenge and prepaid redirect all hold.
        // In that case the flow instead jumps forward to the default step, for example 104.
        if (ProjectConfig.isCustomer13 && !goNext && challengeState.isChallengeNeeded() && prepaidRedirect) {
            Log.w(LOG_TAG, "cannot go back, go to google SUW");
            lastRequestCode = -1;
            startNextSuwStep(getDefaultRequestCode());
        } else {
            super.advanceStep(goNext);
        }
    }

    @Override
    protected void doMainFunc(final Bundle savedInstanceState) {
        final Context context = this;
        // The status bar and setting writes happen before super.doMainFunc, and skipSetupWizard is
        // read right after it.
        disableStatusBar();

        MainActivity.disableAddGoogleAccount(context);

        // NonOwnerSetupActivity is enabled only for a user who is neither primary nor guest, and
        // only when the FunctionSupport install check is false.
        if(!FunctionSupport.isSynchronossInstalled(context)
                && !Util.isPrimaryUser()
                && !Util.isGuestUser(context)) {
            Log.w(LOG_TAG, "enable NonOwnerSetupActivity");
            Util.enableComponent(context, NonOwnerSetupActivity.class);
        }

        // Use location for services
        LocationConsentUtils.applyUseLocationForServices(context, true);

        ContentResolver contents = getContentResolver();
        Settings.System.putInt(contents, "OOBE_START", 1);

        // The value is set to 0 only when it is absent, so any value already stored survives a
        // restart of this activity.
        final int value = Settings.System.getInt(contents, "OOBE_USER_OPERATED", -1);
        if (-1 == value) {
            Log.i(LOG_TAG, "set user operated 0");
            Settings.System.putInt(contents, "OOBE_USER_OPERATED", 0);
        }

        // True only for isCustomer10Or85Or98 builds whose launch_by_oobeenabler reads 1; a missing
        // setting reads as 0.
        omadmRelaunch = ProjectConfig.isCustomer10Or85Or98 &&
                Settings.System.getInt(contents, "launch_by_oobeenabler", 0) == 1;
        Log.w(LOG_TAG, "mIsOmadmRelaunchCase: " + omadmRelaunch);

        if (ProjectConfig.isCustomer31Or79) {
            MainActivity.setDefaultKddiMail(this);
        }

        super.doMainFunc(savedInstanceState);
        MainActivity.skipSetupWizard = MainActivity.isSkipSetupProperty();

        // The WiFi scan service starts only on a fresh start, not when the activity is recreated
        // from saved state.
        if (null == savedInstanceState) {
            startWifiScanService();
        }
    }

    @Override
    protected void onRestorePages() {
        super.onRestorePages();
        // With a challenge, prepaid redirect removes only page 57 from the FRP list. Without one,
        // it adds the prepaid portal and removes five pages from the normal list.
        if (challengeState.isChallengeNeeded()) {
            loadActivityList(R.array.vzw_pre_activity_list_frp);
            if (prepaidRedirect) {
                removeExecutingPage(57);
            }
        } else if (prepaidRedirect) {
            addPrepaidPortal(1);
            removeExecutingPage(57);
            removeExecutingPage(33);
            removeExecutingPage(41);
            removeExecutingPage(8);
            removeExecutingPage(26);
        }
    }

    @Override
    protected void onCreateExtra(Bundle savedInstanceState) {
        super.onCreateExtra(savedInstanceState);

        startOmadmLockCheck();

        if (Util.isPrimaryUser()) {
            Log.v(LOG_TAG, "start AutoShutdown service.");
            // startService returns null when the service cannot be found; that case is logged as
            // an error and setup carries on.
            ComponentName name = startService(new Intent(this, AutoShutdownService.class));
            if (name != null) {
                Log.w(LOG_TAG, "started AutoShutdown service: " + name.toString());
            } else {
                Log.e(LOG_TAG, "Failed to start the service." + AutoShutdownService.class.toString());
            }
        } else {
            Log.w(LOG_TAG, "It's not Owner, dont't start AutoShutdown service.");
        }
    }

    private void startOmadmLockCheck() {
        if (ProjectConfig.isCustomer10Or85Or98 && FunctionSupport.isOmadmSpecSupported()) {
            // PreMainActivityTask runs on a new plain thread, so onCreateExtra does not wait for
            // the check.
            new Thread(new PreMainActivityTask(this)).start();
        }
    }

    @Override
    protected void backToValidStep() {
        super.backToValidStep();
        // Arriving at step 0 moves the flow on to step 2 with lastRequestCode cleared to -1.
        if (currentStep == 0) {
            Log.w(LOG_TAG, "Back to customization activity, go to the 2nd page");
            lastRequestCode = -1;
            currentStep += 2;
        }
    }

    @Override
    protected boolean useSlideAnimation() {
        boolean slideNext = true;
        // Sliding is used only while isFirstPage is true and currentStep is 0 or 1. For example,
        // steps 1, 2, 1 give true, false, false, because the step-2 call clears isFirstPage.
        if (!isFirstPage || currentStep > 1) {
            if (isFirstPage) {
                isFirstPage = false;
            }
            slideNext = false;
        }
        return slideNext;
    }

    @Override
    protected void initServices() {
        super.initServices();
        // initCustomization runs before setCustomizedValues, whose seeders read featureConfig.
        initCustomization();
        setCustomizedValues();
    }

    @Override
    protected void onCustomizePages() {
        super.onCustomizePages();
        moveDataCollectionPageForFrp();
    }

    private void moveDataCollectionPageForFrp() {
        // Only non-isCustomer13 builds move the page. If page 36 exists and either a challenge is
        // needed or frpDataCollection is already set, the page is removed and the flag set; the
        // break stops after that first match.
        for (Iterator<PageConfig> it = pageList.iterator(); it.hasNext();) {
            PageConfig temp = it.next();
            final int actCode = temp.getActivityCode();
            if (36 == actCode && !ProjectConfig.isCustomer13) {
                if (challengeState.isChallengeNeeded() || frpDataCollection) {
                    Log.w(LOG_TAG, "Remove activity id = " + actCode + ", move data collection page for FRP");
                    frpDataCollection = true;
                    it.remove();
                    break;
                }
            }
        }
    }

    private void setCustomizedValues() {
        Log.v(LOG_TAG, "set customized values");
        // Each seeder writes only when its setting reads -1, so an existing value is never
        // overwritten.
        seedMobileDataDefault();
        seedLocationDefault();
        seedPrivacyDefault();
        seedWifiScanAlwaysDefault();
    }

    private void seedMobileDataDefault() {
        final ContentResolver contents = getContentResolver();

        int value = Settings.System.getInt(contents, "oobe_mobile_data", -1);
        if (value == -1) {
            // Any default other than "no" in any case, including null, seeds 1, since
            // equalsIgnoreCase(null) is false.
            if ("no".equalsIgnoreCase(featureConfig.getMobileDataDefault())) {
                Settings.System.putInt(contents, "oobe_mobile_data", 0);
            } else {
                Settings.System.putInt(contents, "oobe_mobile_data", 1);
            }
        }
    }

    private void seedLocationDefault() {
        final ContentResolver contents = getContentResolver();
        // The setting named network gets 1 when the customization allows location consent, and 0
        // otherwise.
        int value = Settings.System.getInt(contents, "network", -1);
        if (-1 == value) {
            Settings.System.putInt(contents, "network",
                    featureConfig.isAllowLocationConsent() ? 1 : 0);
        }
    }

    private void seedPrivacyDefault() {
        final ContentResolver contents = getContentResolver();
        int value = Settings.System.getInt(contents, "oobe_allow_privacy", -1);
        if (value == -1) {
            Settings.System.putInt(contents, "oobe_allow_privacy",
                    featureConfig.isAllowPrivacyCheck() ? 1 : 0);
        }
    }

    private void seedWifiScanAlwaysDefault() {
        final ContentResolver contents = getContentResolver();
        int value = Settings.System.getInt(contents, "oobe_allow_wifi_scan_always", -1);
        if (value == -1) {
            Settings.System.putInt(contents,
                    "oobe_allow_wifi_scan_always",
                    featureConfig.isAllowWifiScanAlways() ? 1 : 0);
        }
    }

    @Override
    protected void updatePageIndices() {
        // Each page's result code is its index, so the third page gets 2, and every page has
        // setFinalPage(false).
        for (int i = 0; i < pageList.size(); i++) {
            PageConfig temp = (PageConfig) pageList.get(i);
            temp.setResultCode(i);
            temp.setFinalPage(false);
        }
    }

    @Override
    protected void returnFromGoogleSuw() {
        // For isCustomer13 while paused, returning goes to step 100 instead of the usual
        // superclass handling.
        if (ProjectConfig.isCustomer13 && paused) {
            Log.w(LOG_TAG, "return from google suw, go back to summary");
            startNextSuwStep(100);
        } else {
            super.returnFromGoogleSuw();
        }
    }

    @Override
    protected void onFirstLaunch() {
        super.onFirstLaunch();
        if (!ProjectConfig.isCustomer13) {
            Log.w(LOG_TAG, "set background color to transparent color");
            // Only non-isCustomer13 builds get the transparent window background on first launch.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    protected void onSetupContentExtra(boolean fullscreen) {
        super.onSetupContentExtra(fullscreen);

        // isCustomer13 builds leave the window flags exactly as the superclass set them.
        if (!ProjectConfig.isCustomer13) {
            if (fullscreen) {
                getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
        }
    }

    @Override
    protected boolean shouldSkipMainFunc() {
        boolean shouldSkip = false;
        // The superclass result is dropped. Skipping happens in demo mode, which also starts the
        // follow-on setup flow, or when user setup is already complete, and both reset currentStep
        // to 0.
        super.shouldSkipMainFunc();
        if (MainActivity.isVzwDemoMode(this, false)) {
            Log.w(LOG_TAG, "Vzw demo mode");
            currentStep = 0;
            startGoogleSuwFlow();
            shouldSkip = true;
        } else if (MainActivity.isUserSetupCompleted(this)) {
            currentStep = 0;
            shouldSkip = true;
        }
        return shouldSkip;
    }

}
