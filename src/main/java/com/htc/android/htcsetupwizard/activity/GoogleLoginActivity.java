/*
 * Hosts an account login step. onCreate reads launch flags and FRP challenge flags from the intent
 * and picks a layout by ProjectConfig.isCustomer13. It then hands the login flow to a
 * GoogleLoginHelper, which either restores saved state or starts a fresh login. The helper also
 * receives saved state and every activity result. Finishing is gated: while frpPolicy reports that
 * a challenge is needed, finish() starts a FrpStatusFetcher thread instead of closing, and
 * finishWithoutFrpCheck is the way to close past that gate. A delayed message is queued on each
 * resume and dropped on pause.
 */
package com.htc.android.htcsetupwizard.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.htc.android.htcsetupwizard.GoogleLoginHelper;
import com.htc.android.htcsetupwizard.HTCSetupWizardConstants;
import com.htc.android.htcsetupwizard.MainActivity;
import com.htc.android.htcsetupwizard.ProjectConfig;
import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.Util;
import com.htc.android.htcsetupwizard.utils.CapabilityStatus;

public class GoogleLoginActivity extends Activity
{
    private GoogleLoginHelper loginFlow;
    private boolean launchByIcon = false;
    private boolean launchedBySummaryPage = false;
    /**
     * Chooses the result on a plain finish: true gives RESULT_OK and false gives RESULT_BACK_KEY.
     */
    boolean goToNextStep = true;
    /**
     * Filled from the isChallengeSupported and isChallengeRequired extras, which are false when
     * absent; finish() consults it on every call.
     */
    CapabilityStatus frpPolicy = new CapabilityStatus();
    private Handler handler = new GoogleLoginHandler(this);
    /**
     * Stays null until the first gated finish; once set, later finish() calls start no second
     * fetcher thread.
     */
    Thread finishThread;

    // Finishes the activity without going through the FRP check in finish()
    static void finishWithoutFrpCheck(GoogleLoginActivity activity)
    {
        // Calls Activity.finish directly, so neither the FRP gate nor the setResult in the
        // overridden finish() runs; any result must be set beforehand.
        activity.superFinish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Log.i("OOBE_GoogleLoginActivity", "onCreate");
        super.onCreate(savedInstanceState);
        Intent gapIntent = getIntent();
        if(gapIntent != null)
        {
            launchByIcon = gapIntent.getBooleanExtra("LaunchByIcon", false);
            launchedBySummaryPage = gapIntent.getBooleanExtra("LaunchedBySummaryPage", false);
            goToNextStep = gapIntent.getBooleanExtra("GoToNextStep", true);
            frpPolicy.supported = gapIntent.getBooleanExtra("isChallengeSupported", false);
            frpPolicy.challengeRequired = gapIntent.getBooleanExtra("isChallengeRequired", false);
            Log.i("OOBE_GoogleLoginActivity", "mbLaunchByIcon = " + launchByIcon + ", mbGoToNextStep = " + goToNextStep + ", FRP: " + frpPolicy);
        }
        com.android.setupwizardlib.util.SystemBarHelper.hideSystemBars(getWindow());

        if(ProjectConfig.isCustomer13) {
            setContentView(R.layout.common_main_activity_vzw);
            // Rotation is left to the system.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            Util.updateSuwHeader(this, false);
        } else {
            setContentView(R.layout.common_main_activity);
        }
        MainActivity.updateLayoutVisibility(this, ProjectConfig.isCustomer13);

        loginFlow = new GoogleLoginHelper(this, launchByIcon, new GoogleLoginCallback(this));
        // restoreState decides between resuming the saved flow and starting a new login; when it
        // returns false, for example on a first launch, loginGoogleAndRestore runs with the
        // summary-page flag.
        if(!loginFlow.restoreState(savedInstanceState))
            loginFlow.loginGoogleAndRestore(launchedBySummaryPage);
    }

    @Override
    protected void onDestroy()
    {
        Log.i("OOBE_GoogleLoginActivity", "onDestroy");
        super.onDestroy();
        try
        {
            // Blocks the calling thread for 500 ms after teardown; an interrupt ends the wait
            // early and is only logged.
            Thread.sleep(500L);
        }
        catch(InterruptedException e)
        {
            Log.d("OOBE_GoogleLoginActivity", "InterruptedException", e);
        }
    }

    @Override
    protected void onResume()
    {
        Log.i("OOBE_GoogleLoginActivity", "onResume");
        super.onResume();
        // GoogleLoginHandler processes message 302 400 ms after each resume, unless onPause
        // removes it first.
        handler.sendEmptyMessageDelayed(302, 400L);
    }

    @Override
    protected void onPause()
    {
        Log.i("OOBE_GoogleLoginActivity", "onPause");
        // Drops a still pending 302 so it is not delivered while the activity is paused.
        if(handler.hasMessages(302))
            handler.removeMessages(302);
        super.onPause();
    }

    public void finish()
    {
        Log.d("OOBE_GoogleLoginActivity", "finish");
        // While a challenge is needed, the activity stays open and no result is set here.
        if(frpPolicy.isChallengeNeeded())
        {
            if(finishThread == null)
            {
                finishThread = new Thread(new FrpStatusFetcher(this));
                finishThread.start();
            }
        } else
        {
            // The back result is returned when GoToNextStep was false.
            setResult(goToNextStep ? RESULT_OK : HTCSetupWizardConstants.RESULT_BACK_KEY);
            super.finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        Log.i("OOBE_GoogleLoginActivity", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        if(loginFlow != null)
            loginFlow.saveState(outState);
    }

    public void startActivityForResult(Intent intent, int requestCode)
    {
        try
        {
            super.startActivityForResult(intent, requestCode);
        }
        catch(ActivityNotFoundException e)
        {
            Log.w("OOBE_GoogleLoginActivity", "ActivityNotFoundException: " + e);
            // When no activity matches the launch, this step ends through the overridden finish(),
            // so the FRP gate still applies.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results are not passed to the superclass, and any that arrive before onCreate has built
        // the helper are dropped.
        if(loginFlow != null)
            loginFlow.onActivityResult(requestCode, resultCode, data);
    }

    private void superFinish()
    {
        super.finish();
    }
}
