/*
 * Runs the device customization step: it shows a waiting screen, starts the external
 * CustomizationSetup SetupService, reacts to SIM-state and customization broadcasts, and finishes
 * with a result. onCreate picks a theme and layout. It then either starts a FOTA migration through
 * the migration receiver and thread, or calls startSetupService, which registers simStateReceiver,
 * starts the service and arms a four-minute timeout on handler. onSimStateChanged,
 * launchCslSelection, handleMultiSim and checkPcoAndPrepaid are never called inside this class;
 * they are entry points for the receiver, handler, runnable and callback objects built with this
 * activity, which share its fields. The closing chain is finishCustomization, then
 * checkPcoAndPrepaid and handlePrepaidRedirect, then checkPrepaidAndFinish and finishWithResult,
 * which returns RESULT_OK.
 */
package com.htc.android.htcsetupwizard.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.android.setupwizardlib.SetupWizardLayout;
import com.htc.UpgradeSetup.UpgradeSetupActivity;
import com.htc.android.htcsetupwizard.ConnectingDialog;
import com.htc.android.htcsetupwizard.FunctionSupport;
import com.htc.android.htcsetupwizard.HttpRedirectHelper;
import com.htc.android.htcsetupwizard.MainActivity;
import com.htc.android.htcsetupwizard.MigrationServiceHelper;
import com.htc.android.htcsetupwizard.ProjectConfig;
import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.SearchlessProgressDialog;
import com.htc.android.htcsetupwizard.Util;
import com.htc.android.htcsetupwizard.utils.CustomAppInstallerHelper;
import com.htc.android.htcsetupwizard.utils.ExtraSimStateHelper;
import com.htc.android.htcsetupwizard.utils.PcoHelper;
import com.htc.customization.reader.CustomizationManager;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.migration.IMigrationSystem;

import java.io.File;

public class CustomizationActivity extends Activity implements DialogInterface.OnClickListener, DialogInterface.OnShowListener
{
    private static final String TAG = "OOBE_CustomizationActivity";
    
    /**
     * Reason string that switches the activity into its FOTA upgrade mode. In that mode the SUW
     * theme, the UpgradeSetupActivity init, the multi-SIM polling and the prop-by-SIM handling are
     * all skipped.
     */
    private static final String FOTA_UPGRADE_REASON = "com.htc.FOTA_UPGRADE";
    
    /**
     * Name of the private SharedPreferences file that holds both persisted flags below. The static
     * getters and setters let other components read and write them without an instance.
     */
    private static final String SP_NAME = "CustomizationActivity";
    
    /**
     * Int key for the user's answer to the insert-SIM dialog. 0 (the default) means no answer yet,
     * 1 is stored on confirm or on cancel with a SIM present, and 2 on cancel with no SIM.
     */
    private static final String SP_KEY_CONFIRM_SINGLE_CID_DIALOG = "isConfirmSingleCIDDialog";
    
    private static final String SP_KEY_HAS_BYPASS_LAUNCH_OOBE = "hasBypassLaunchOOBE";
    
    private static final String INTENT_CSL_MNS_PATH = "/system/customize/csl_mns_map.xml";
    
    private static final String ACTIVITY_CSLSELECTION = "com.htc.android.htcsetupwizard.csl.CslSelectionActivity";
    
    // Request codes for CslSelectionActivity and CustomizationPickerActivity
    private static final int CSL_SELECTION = 301;
    /**
     * Request codes that onActivityResult uses to tell a CslSelectionActivity result from a
     * CustomizationPickerActivity result.
     */
    private static final int CUSTOMIZATION_PICKER = 40;
    
    // Handler messages
    private static final int HANDLE_TCL_TIMEOUT = 12;
    /**
     * What codes 12 to 17 mean is decided where handler processes them; this class only posts or
     * removes them.
     */
    private static final int HANDLE_CSL_TIMEOUT = 13;
    private static final int HANDLE_TIMEOUT = 15;
    private static final int HANDLE_CHECK_SLOT2 = 16;
    private static final int HANDLE_SLOT2_TIMEOUT = 17;
    
    private static final String EXTRA_KEY_REASON = "com.htc.CUSTOMIZED_REASON";
    private static final String EXTRA_KEY_MNS_PROFILE_PATH = "MnsProfilePath";
    /**
     * Boolean extra that is read from the launching intent and passed unchanged to SetupService in
     * startSetupService.
     */
    private static final String EXTRA_KEY_DB_UPGRADE_CUSTOMIZATION = "RunDbUpgradeCustomization";
    
    /**
     * Permission that senders must hold for the custom actions registered in registerSimReceivers
     * and the FOTA_MIGRATION receiver. It is also required of receivers for the broadcasts sent in
     * confirmSystemPropBySim and cancelSystemPropBySim.
     */
    private static final String CUSTOMIZATION_CHANGE_PERMISSION = "htc.permission.CUSTOMIZATION_CHANGE";
    
    // Setup service timeout: 15s * 16 = 4 minutes
    private static final int SETUP_SERVICE_TIMEOUT_INTERVAL = 15 * 1000;
    /**
     * The timeout posted in startSetupService and onSimStateChanged is 15,000 ms × 16 = 240,000
     * ms, which is four minutes.
     */
    private static final int RETRY_COUNT = 16;
    
    IMigrationSystem migrationSystem;
    MigrationServiceHelper cleanupHelper;
    
    private BroadcastReceiver migrationReceiver;
    
    private static final String PACKAGE_NAME_CUSTOMIZATION = "com.htc.CustomizationSetup";
    
    /**
     * True while the last SIM state seen was LOCKED. It keeps the lock and unlock actions in
     * onSimStateChanged to one run per transition instead of one per repeated broadcast.
     */
    boolean simLocked = false;
    /**
     * Set when the SIM leaves the LOCKED state. The next LOADED state, if the SIM was previously
     * absent, consumes it to confirm or re-ask the prop-by-SIM choice.
     */
    private boolean systemPropPending = false;
    /**
     * Starts true and is restored from the saved state. It turns false only when an ABSENT state
     * is seen on the prop-by-SIM path, and it then gates the insert-SIM dialog in
     * startSetupService and the LOADED handling.
     */
    private boolean simInserted = true;
    /**
     * Updated from onResume and onPause so other objects sharing this activity can tell whether it
     * is in the foreground.
     */
    boolean resumed = true;
    
    private SearchlessProgressDialog unlockingDialog = null;
    private SearchlessProgressDialog loadingDialog = null;
    HtcAlertDialog simDialog = null;
    
    private HtcProgressDialog installDialog = null;
    
    private boolean receiverRegistered = false;
    
    // Default is empty
    String customizedReason = "";
    /**
     * These three flags are read from the intent only when the reason is the FOTA upgrade reason;
     * otherwise they keep their false defaults.
     */
    private boolean runFotaCustomization = false;
    private boolean runFotaMigration = false;
    private boolean runDbUpgradeCustomization = false;
    
    /**
     * Handler built with this activity. Every timeout, CSL and slot-2 message in this class goes
     * through it, so onDestroy and finish remove pending messages from it.
     */
    Handler handler = new CustomizationHandler(this);
    
    // Polling of the SIM in slot 2
    private static final int SLOT2_INDEX = 1;
    /**
     * Slot 2 is polled at one-second intervals. simPollCount counts polls in the current round and
     * retryCount counts the extra rounds already started, up to 6.
     */
    private static final int RETRY_SIM2_DELAY = 1000;// ms
    private int simPollCount = 0;
    private int retryCount = 0;
    
    /**
     * Intent of the most recently started SetupService. finish() uses it to stop the service, and
     * onActivityResult replaces it when the service is restarted with a profile path.
     */
    private Intent serviceIntent;
    
    /**
     * Saved across recreation so a restored activity does not restart the migration thread.
     * unregisterMigrationReceiver clears it.
     */
    boolean fotaMigrationPerformed = false;
    
    /**
     * Created lazily by getResultIntent. It may still be null when finishWithResult runs, and then
     * RESULT_OK is returned with no extras.
     */
    private Intent resultIntent = null;
    
    /**
     * Returns the one shared result intent, creating it on first use, so extras such as
     * prepaid_redirect added at different steps all reach finishWithResult.
     */
    final Intent getResultIntent()
    {
        if(resultIntent == null)
        {
            resultIntent = new Intent();
        }
        return resultIntent;
    }
    
    /**
     * A single receiver instance serves both filters registered in registerSimReceivers. That is
     * why onDestroy's single unregisterReceiver call is enough to remove both registrations.
     */
    private BroadcastReceiver simStateReceiver = new CustomizationStateReceiver(this);
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Log.w(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        
        // The launching intent decides the mode: its reason extra, and in FOTA mode the three run
        // flags. It must be read before the theme, keyguard and layout steps below, because they
        // all branch on customizedReason.
        Intent intent = getIntent();
        if(intent != null)
        {
            // getStringExtra returns null when the extra is missing, so customizedReason can be
            // null. Every later check therefore calls equals on the constant, and extras are added
            // only when it is non-null.
            customizedReason = intent.getStringExtra(EXTRA_KEY_REASON);
            Log.w(TAG, "Customized reason = " + customizedReason);
            
            if(FOTA_UPGRADE_REASON.equals(customizedReason))
            {
                runFotaCustomization = intent.getBooleanExtra("RunFotaCustomization", false);
                runFotaMigration = intent.getBooleanExtra("RunFotaMigration", false);
                runDbUpgradeCustomization =
                        intent.getBooleanExtra(EXTRA_KEY_DB_UPGRADE_CUSTOMIZATION, false);
                
                Log.w(TAG, "Fota customization = " + runFotaCustomization);
                Log.w(TAG, "DB upgrade customization = " + runDbUpgradeCustomization);
            }
        }
        
        // OOBE theme based on SUW
        if(ProjectConfig.isCustomer13 && !FOTA_UPGRADE_REASON.equals(customizedReason))
        {
            // setTheme has to run before setupLayout calls setContentView, or the theme would not
            // apply to the views inflated there.
            setTheme(R.style.CommonTheme);
            getTheme().applyStyle(R.style.SuwCommonTheme, true);
            HtcCommonUtil.initTheme(this, 0);
        }
        
        if(shouldDismissKeyguard())
        {
            Log.i(TAG, "add DISMISS_KEYGUARD flag");
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
        
        // Default result code 4 stands if the activity finishes by any path other than
        // finishWithResult, which overrides it with RESULT_OK.
        setResult(4);
        
        // The layout is set before the package check below, so a window is shown even when
        // customization ends at once.
        setupLayout();
        
        // If the CustomizationSetup package is not available, directly finish the customization.
        if(!Util.isPackageInstalled(this, PACKAGE_NAME_CUSTOMIZATION))
        {
            // Without the CustomizationSetup package there is no service to start, so the flow
            // jumps straight to the final FRP and app-install steps.
            Log.w(TAG, "CustomizationSetup package is not available");
            finishCustomization();
            return;
        }
        
        // After recreation, restore whether the SIM was seen absent and whether migration already
        // ran. Both are needed to avoid repeating the insert-SIM dialog or the migration thread.
        if(savedInstanceState != null)
        {
            Log.i(TAG, "savedInstanceState: " + savedInstanceState);
            simInserted = savedInstanceState.getBoolean("isSimAlreadyInserted", true);
            fotaMigrationPerformed =
                    savedInstanceState.getBoolean("isFotaMigrationPerformed", false);
        }
        
        // FOTA migration: register the FOTA_MIGRATION broadcast and handle its sticky intent
        if(FOTA_UPGRADE_REASON.equals(customizedReason) && runFotaMigration)
        {
            // The thread starts only when no sticky FOTA_MIGRATION intent was already handled
            // during registration and migration has not run yet. In the migration branch
            // startSetupService is not called here.
            if(registerMigrationReceiver() && !fotaMigrationPerformed)
            {
                startMigrationThread();
            }
        }
        else
        {
            startSetupService();
        }
    }
    
    @Override
    protected void onResume()
    {
        Log.i(TAG, "onResume");
        super.onResume();
        resumed = true;
    }
    
    @Override
    protected void onPause()
    {
        Log.i(TAG, "onPause");
        super.onPause();
        resumed = false;
    }
    
    /**
     * Starts the external setup service and arms the four-minute timeout. In FOTA mode it ends
     * customization right away when neither FOTA customization nor DB-upgrade customization was
     * requested.
     */
    final void startSetupService()
    {
        if(FOTA_UPGRADE_REASON.equals(customizedReason) && !runFotaCustomization && !runDbUpgradeCustomization)
        {
            Log.w(TAG, "FOTA Customization is not available");
            finishCustomization();
            return;
        }
        
        // Re-asks for a SIM only when the SIM was seen absent and the user has not yet answered
        // the dialog; any saved answer of 1 or 2 suppresses it.
        if(!simInserted && getConfirmSingleCidDialog(this) == 0)
        {
            showInsertSimDialog();
        }
        
        // Receivers are registered before startService, so broadcasts that the started service
        // sends in response have a listener already in place.
        registerSimReceivers();
        
        if(!FOTA_UPGRADE_REASON.equals(customizedReason))
        {
            UpgradeSetupActivity.init(this);
        }
        
        Log.w(TAG, "Start service");
        // The service is addressed by explicit package and class name because it lives in the
        // CustomizationSetup package rather than in this app.
        serviceIntent = new Intent();
        serviceIntent.setClassName("com.htc.CustomizationSetup", "com.htc.CustomizationSetup.SetupService");
        if(customizedReason != null)
        {
            serviceIntent.putExtra(EXTRA_KEY_REASON, customizedReason);
        }
        // The DB-upgrade flag is always sent, and is false outside FOTA mode, so the service gets
        // an explicit value in every mode.
        serviceIntent.putExtra(EXTRA_KEY_DB_UPGRADE_CUSTOMIZATION, runDbUpgradeCustomization);
        startService(serviceIntent);
        
        // Timeout if the setup service cannot finish
        handler.sendEmptyMessageDelayed(HANDLE_TIMEOUT,
                SETUP_SERVICE_TIMEOUT_INTERVAL * RETRY_COUNT);
    }
    
    /**
     * Migration runs on a plain background thread so the main thread stays free while it works.
     */
    private void startMigrationThread()
    {
        new Thread(new MigrationRunnable(this)).start();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        Log.i(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        
        // Only these two flags are persisted; every other field, including dialogs and pending
        // handler messages, starts fresh after recreation.
        outState.putBoolean("isSimAlreadyInserted", simInserted);
        outState.putBoolean("isFotaMigrationPerformed", fotaMigrationPerformed);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        Log.d(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * Builds the waiting screen. In the Customer13 non-FOTA case it uses a SetupWizardLayout
     * template with a visible progress bar and no boot image; in every other case it shows the
     * boot image only.
     */
    private void setupLayout()
    {
        // System bars are hidden first so both layout variants take the whole screen.
        com.android.setupwizardlib.util.SystemBarHelper.hideSystemBars(getWindow());
        
        if(ProjectConfig.isCustomer13 && !FOTA_UPGRADE_REASON.equals(customizedReason))
        {
            SetupWizardLayout mainLayout =
                    new SetupWizardLayout(this, R.layout.suw_template_vzw);
            mainLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            
            // Header text
            mainLayout.setHeaderText(R.string.customization_wait_title);
            
            // Hide navigation bar
            mainLayout.getNavigationBar().setVisibility(View.GONE);
            
            // The activity's own layout is placed inside the template, so image_boot and
            // progressbar exist in both variants and the findViewById lookups below are
            // null-checked in case the template differs.
            addTemplateContent(mainLayout, R.layout.main_customization_activity);
            
            setContentView(mainLayout);
            
            Util.showSuwHeader(this);
            
            ImageView defaultIcon = (ImageView) findViewById(R.id.image_boot);
            if(defaultIcon != null)
            {
                defaultIcon.setVisibility(View.GONE);
            }
            
            View progress = findViewById(R.id.progressbar);
            if(progress != null)
            {
                progress.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            setBootImage();
        }
    }
    
    // Boot up image
    private void setBootImage()
    {
        // Loads the boot image named by the customization setting "oobe_boot_image" from
        // /system/customize/resource, falling back to the bundled default drawable.
        Log.w(TAG, "setBootImage");
        
        try
        {
            setContentView(R.layout.main_customization_activity);
            
            ImageView defaultIcon = (ImageView) findViewById(R.id.image_boot);
            Drawable icon = null;
            
            // Load icon name from the customization setting
            String iconName = new CustomizationManager().getReader("Setup", 1, false)
                    .readString("oobe_boot_image", (String) null);
            
            // An empty or missing setting skips the file lookup and leaves icon null, so the
            // default image is used.
            if(!TextUtils.isEmpty(iconName))
            {
                String imagePath = "/system/customize/resource/" + iconName;
                Log.w(TAG, imagePath);
                // Drawable.createFromPath returns null when the file is missing or cannot be
                // decoded, which also leads to the default image.
                icon = Drawable.createFromPath(imagePath);
            }
            
            // Set icon if the resource file is available
            if(icon != null)
            {
                Log.w(TAG, "setImageDrawable: " + iconName);
                defaultIcon.setImageDrawable(icon);
            }
            else
            {
                Log.w(TAG, "setImageDrawable: default black");
                defaultIcon.setImageResource(R.drawable.setup_bootup_htc_001);
            }
        }
        catch(Exception e)
        {
            // Any failure, such as the reader throwing or image_boot being absent, is only logged;
            // the content view set at the start of the try stays in place.
            Log.w(TAG, "setBootImage Exception: " + e);
        }
    }
    
    /**
     * Inflates resId into container and stretches it to fill the container. A null container or a
     * zero resource id does nothing.
     */
    protected void addTemplateContent(SetupWizardLayout container, int resId)
    {
        if(container == null || resId == 0)
        {
            return;
        }
        
        // attachToRoot is false so the view gets layout params generated by the container without
        // being added yet. Its size is then overridden before the explicit addView.
        final View script = LayoutInflater.from(this).inflate(resId, container, false);
        
        // Fill the main content to parent size
        ViewGroup.LayoutParams lp = script.getLayoutParams();
        // If inflation produced no layout params, new MATCH_PARENT ones are created; otherwise the
        // existing params are kept and only their width and height are forced.
        if(lp == null)
        {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        else
        {
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        script.setLayoutParams(lp);
        
        container.addView(script);
    }
    
    /**
     * Undoes everything that outlives the activity: the pending timeout, both receivers, the SIM
     * and install dialogs, and the migration cleanup helper. Showing dialogs are dismissed so
     * their windows are not leaked.
     */
    @Override
    protected void onDestroy()
    {
        Log.w(TAG, "onDestroy");
        if(handler.hasMessages(HANDLE_TIMEOUT))
        {
            handler.removeMessages(HANDLE_TIMEOUT);
        }
        
        // receiverRegistered guards the call, because unregisterReceiver throws
        // IllegalArgumentException for a receiver that was never registered, for example when the
        // package check ended onCreate early.
        if(receiverRegistered)
        {
            receiverRegistered = false;
            unregisterReceiver(simStateReceiver);
        }
        
        unregisterMigrationReceiver();
        
        if(simDialog != null)
        {
            simDialog.dismiss();
            simDialog = null;
        }
        
        // The unlocking and loading dialogs are not dismissed here; only the SIM and install
        // dialogs are.
        dismissInstallAppDialog();
        
        if(cleanupHelper != null)
        {
            cleanupHelper.release();
            cleanupHelper = null;
        }
        
        super.onDestroy();
    }
    
    /**
     * super.finish runs first. The CSL and TCL messages are then removed so they cannot fire on a
     * finishing activity, and the setup service is stopped. HANDLE_TIMEOUT is left for onDestroy
     * to remove.
     */
    @Override
    public void finish()
    {
        super.finish();
        Log.w(TAG, "finish");
        
        handler.removeMessages(HANDLE_TCL_TIMEOUT);
        handler.removeMessages(HANDLE_CSL_TIMEOUT);
        
        // serviceIntent is null when the service was never started, for example in the migration
        // branch or when the package is missing.
        if(serviceIntent != null)
        {
            Log.d(TAG, "Stop service");
            stopService(serviceIntent);
        }
    }
    
    /**
     * Registers simStateReceiver twice: once for the system SIM_STATE_CHANGED action with no
     * sender permission, and once for the custom customization actions.
     */
    private void registerSimReceivers()
    {
        IntentFilter simFilter = new IntentFilter();
        simFilter.addAction("android.intent.action.SIM_STATE_CHANGED");
        // RECEIVER_EXPORTED is required for broadcasts from other apps, both for the system action
        // and for those sent from the CustomizationSetup package.
        registerReceiver(simStateReceiver, simFilter, Context.RECEIVER_EXPORTED);
        
        IntentFilter customFilter = new IntentFilter();
        customFilter.addAction("com.htc.intent.action.CUSTOMIZATION_CHANGE");
        customFilter.addAction("com.htc.oobe.sim_state_changed");
        customFilter.addAction("com.htc.action.CSL");
        customFilter.addAction("com.htc.action.CustomizationPicker");
        customFilter.addAction("com.htc.CustomizationSetup.action.resetril");
        // Only senders holding CUSTOMIZATION_CHANGE_PERMISSION can deliver the five custom
        // actions.
        registerReceiver(simStateReceiver, customFilter,
                CUSTOMIZATION_CHANGE_PERMISSION, null, Context.RECEIVER_EXPORTED);
        
        receiverRegistered = true;
    }
    
    // Returns false if the sticky intent has been processed directly
    private boolean registerMigrationReceiver()
    {
        // Registration happens at most once while migrationReceiver is set; a second call
        // registers nothing and returns true.
        if(migrationReceiver == null)
        {
            Log.i(TAG, "registerMigrationReceiver");
            migrationReceiver = new FotaMigrationReceiver(this);
            IntentFilter fotaFilter = new IntentFilter();
            fotaFilter.addAction("com.htc.intent.action.FOTA_MIGRATION");
            // registerReceiver returns the last sticky FOTA_MIGRATION broadcast, if any. The
            // receiver is then run on it synchronously and false tells onCreate not to start the
            // migration thread.
            Intent stickyIntent = registerReceiver(migrationReceiver,
                    fotaFilter, CUSTOMIZATION_CHANGE_PERMISSION, null, Context.RECEIVER_EXPORTED);
            Log.d(TAG, "stickyIntent = " + stickyIntent);
            // onReceive is not fired for the sticky intent, so handle it here
            if(stickyIntent != null)
            {
                migrationReceiver.onReceive(this, stickyIntent);
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Unregisters the FOTA receiver if one is held and clears fotaMigrationPerformed together with
     * it. Calling it when nothing is registered does nothing.
     */
    final void unregisterMigrationReceiver()
    {
        if(migrationReceiver != null)
        {
            Log.i(TAG, "unregisterMigrationReceiver");
            
            fotaMigrationPerformed = false;
            
            // The exception from unregistering a receiver that is no longer registered is caught
            // and logged so onDestroy can go on.
            try
            {
                unregisterReceiver(migrationReceiver);
            }
            catch(IllegalArgumentException e)
            {
                Log.w(TAG, "unregisterMigrationReceiver: " + e);
            }
            
            migrationReceiver = null;
        }
    }
    
    /**
     * Reacts to a SIM state string in two stages. First it tracks the LOCKED and unlocked
     * transitions for the keyguard flag, the unlocking dialog and the timeout. Then, when
     * prop-by-SIM is supported but not yet set, it handles the LOCKED, ABSENT and LOADED states.
     */
    void onSimStateChanged(String state)
    {
        Log.d(TAG, "SIM state: " + state);
        
        if("LOCKED".equals(state))
        {
            // On entering LOCKED the keyguard flag is cleared and HANDLE_TCL_TIMEOUT is posted
            // after 3 s. simLocked stops repeated LOCKED broadcasts from posting it again.
            if(!simLocked)
            {
                if(shouldDismissKeyguard())
                {
                    Log.i(TAG, "remove DISMISS_KEYGUARD flag");
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                }
                
                handler.sendEmptyMessageDelayed(HANDLE_TCL_TIMEOUT, 3000);
                simLocked = true;
            }
        }
        else
        {
            // Leaving LOCKED for any other state restores the flag, hides the unlocking dialog and
            // restarts the full four-minute timeout, since time spent locked should not count
            // against the service.
            if(simLocked)
            {
                if(shouldDismissKeyguard())
                {
                    Log.i(TAG, "add DISMISS_KEYGUARD flag after LOCK state");
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                }
                dismissUnlockingDialog();
                
                // Reset the timer after unlocking the SIM
                if(handler.hasMessages(HANDLE_TIMEOUT))
                {
                    Log.d(TAG, "remove setup service timer");
                    handler.removeMessages(HANDLE_TIMEOUT);
                }
                Log.d(TAG, "reset setup service timer");
                // Any pending timeout is removed first, so at most one HANDLE_TIMEOUT is queued
                // after the reset.
                handler.sendEmptyMessageDelayed(HANDLE_TIMEOUT,
                        SETUP_SERVICE_TIMEOUT_INTERVAL * RETRY_COUNT);
                
                simLocked = false;
                // Marks that the next LOADED state should settle the prop-by-SIM choice if the SIM
                // had been seen absent.
                systemPropPending = true;
            }
        }
        
        // This stage runs only in non-FOTA mode with Util.isPropBySim true, and only while the
        // "propbysim" system setting is not yet 1.
        if(isPcoSupported() && !isSystemPropBySimEnabled())
        {
            Log.i(TAG, "system prop by SIM supported");
            
            if("LOCKED".equals(state))
            {
                if(simDialog != null)
                {
                    simDialog.dismiss();
                    simDialog = null;
                }
            }
            else if("ABSENT".equals(state))
            {
                // With the setup wizard skipped there is nobody to answer a dialog, so the choice
                // is cancelled directly. Otherwise the user is asked to insert a SIM.
                if(MainActivity.skipSetupWizard)
                {
                    cancelSystemPropBySim();
                }
                else
                {
                    showInsertSimDialog();
                }
                
                // Without a SIM the service timeout is stopped so the activity does not time out
                // while it waits for a SIM or for the user.
                if(handler.hasMessages(HANDLE_TIMEOUT))
                {
                    Log.d(TAG, "remove setup service timer");
                    handler.removeMessages(HANDLE_TIMEOUT);
                }
                
                simInserted = false;
            }
            else if("LOADED".equals(state))
            {
                // Example: ABSENT sets simInserted false; a later unlock sets systemPropPending;
                // on LOADED the choice is confirmed, or the dialog is shown again, exactly once,
                // because the pending flag is cleared.
                if(systemPropPending && !simInserted)
                {
                    if(MainActivity.skipSetupWizard)
                    {
                        confirmSystemPropBySim();
                    }
                    else
                    {
                        showInsertSimDialog();
                    }
                    
                    systemPropPending = false;
                }
                
                // A loaded SIM also stops the service timeout on this path.
                if(handler.hasMessages(HANDLE_TIMEOUT))
                {
                    Log.d(TAG, "remove setup service timer");
                    handler.removeMessages(HANDLE_TIMEOUT);
                }
                
                // Re-enable the OK button
                if(simDialog != null)
                {
                    // The OK button is enabled and tagged FALSE. updateNegativeButton, which runs
                    // from onShow, only disables a button whose tag is null or TRUE, so the FALSE
                    // tag keeps it enabled if the show callback comes after this point.
                    Button neutralButton = simDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                    if(neutralButton != null)
                    {
                        neutralButton.setEnabled(true);
                        neutralButton.setTag(Boolean.FALSE);
                    }
                }
            }
        }
    }
    
    /**
     * Shows a fresh, non-cancelable insert-SIM dialog with cancel, OK and emergency-dial buttons,
     * all reported to this activity's onClick.
     */
    private void showInsertSimDialog()
    {
        if(simDialog != null)
        {
            // The old dialog's dismiss listener is removed before it is dismissed, so replacing
            // the dialog does not trigger the ActivityDismissListener of the old one.
            simDialog.setOnDismissListener(null);
            simDialog.dismiss();
        }
        
        simDialog =
                new HtcAlertDialog.Builder(this).setTitle(R.string.insert_sim_dialog_title)
                        .setMessage(R.string.insert_sim_dialog_description)
                        .setNegativeButton(R.string.va_cancel, this)
                        .setNeutralButton(R.string.va_ok, this)
                        .setPositiveButton(R.string.emergency_dial, this).setCancelable(false)
                        .create();
        // Together with setCancelable(false), this means the dialog can be closed only through its
        // buttons or by code.
        simDialog.setCanceledOnTouchOutside(false);
        simDialog.setOnShowListener(this);
        
        // Each new dialog gets its own ActivityDismissListener tied to this activity.
        simDialog.setOnDismissListener(new ActivityDismissListener(this));
        
        simDialog.show();
    }
    
    /**
     * Runs once the dialog is shown, when its buttons can be fetched, and adjusts them: the OK
     * button may be disabled and the emergency button gets its own listener.
     */
    @Override
    public void onShow(DialogInterface dialog)
    {
        HtcAlertDialog alertDialog = (HtcAlertDialog) dialog;
        updateNegativeButton(alertDialog);
        bindPositiveButton(alertDialog);
    }
    
    // Disables the OK button unless its tag says it was re-enabled
    private void updateNegativeButton(HtcAlertDialog dialog)
    {
        Button neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        if(neutralButton != null)
        {
            Boolean status = (Boolean) neutralButton.getTag();
            if(status == null || status)
            {
                neutralButton.setEnabled(false);
            }
        }
    }
    
    /**
     * Replaces the emergency-dial button's listener with a UtilClickListener, so clicks on it go
     * there rather than to onClick, which ignores BUTTON_POSITIVE anyway.
     */
    private void bindPositiveButton(HtcAlertDialog dialog)
    {
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if(positiveButton != null)
        {
            positiveButton.setOnClickListener(new UtilClickListener(this));
        }
    }
    
    /**
     * Shows a non-cancelable progress dialog while apps are installed. Any dialog already held is
     * dismissed first so two never stack up.
     */
    final void showInstallAppDialog()
    {
        Log.i(TAG, "showInstallAppDialog");
        
        if(installDialog != null)
        {
            installDialog.dismiss();
        }
        
        // HTC progress dialog
        HtcProgressDialog dialog = new HtcProgressDialog(this);
        dialog.setMessage(getText(R.string.install_app_dialog_message));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        
        // Util.setupDialog is applied to the install dialog and both lazily built progress
        // dialogs.
        Util.setupDialog(dialog);
        
        installDialog = dialog;
        installDialog.show();
    }
    
    final void dismissInstallAppDialog()
    {
        if(installDialog != null)
        {
            installDialog.dismiss();
            installDialog = null;
        }
    }
    
    /**
     * Opens CslSelectionActivity for result code 301 only when the csl_mns_map.xml file exists.
     * Without the file nothing is launched and the method returns after hiding the unlocking
     * dialog.
     */
    final void launchCslSelection()
    {
        Log.d(TAG, "handleCSL");
        
        // Dismiss dialog before launching CslSelectionActivity
        if(unlockingDialog != null && unlockingDialog.isShowing())
        {
            unlockingDialog.dismiss();
        }
        
        // The file's existence is checked on every call, not cached.
        boolean cslAvailable = (new File(INTENT_CSL_MNS_PATH)).exists();
        Log.i(TAG, INTENT_CSL_MNS_PATH + " found: " + cslAvailable);
        
        // Only when CSL assets are available
        if(cslAvailable)
        {
            // CslSelectionActivity is addressed by its class name string in this app's package;
            // when the activity cannot be started the exception is caught and only logged.
            Intent intent = new Intent();
            intent.setClassName("com.htc.android.htcsetupwizard",ACTIVITY_CSLSELECTION);
            
            try
            {
                startActivityForResult(intent, CSL_SELECTION);
            }
            catch(ActivityNotFoundException e)
            {
                Log.w(TAG, "ActivityNotFoundException: CslSelectionActivity");
                try
                {
                    Thread.sleep(1000L);
                }
                catch(InterruptedException e1)
                {
                    Log.w(TAG, "Should not InterruptedException");
                }
            }
        }
    }
    
    /**
     * Opens CustomizationPickerActivity for request code 40 after hiding the unlocking dialog. Its
     * result restarts the setup service in onActivityResult.
     */
    final void launchCustomizationPicker()
    {
        Log.d(TAG, "handle CustomizationPicker");
        
        // Dismiss dialog before launching CustomizationPickerActivity
        if(unlockingDialog != null && unlockingDialog.isShowing())
        {
            unlockingDialog.dismiss();
        }
        
        Intent intent = new Intent();
        intent.setClass(this, CustomizationPickerActivity.class);
        try
        {
            startActivityForResult(intent, CUSTOMIZATION_PICKER);
        }
        catch(ActivityNotFoundException e)
        {
            Log.w(TAG, "ActivityNotFoundException: activity.CustomizationPickerActivity");
            try
            {
                Thread.sleep(1000L);
            }
            catch(InterruptedException e1)
            {
                Log.w(TAG, "Should not InterruptedException");
            }
        }
    }
    
    /**
     * Hides the boot image and shows the unlocking dialog, building it first if needed.
     */
    final void showUnlockingDialog()
    {
        Log.d(TAG, "show unlocking progress dialog");
        
        // Hide boot icon while the dialog is shown
        ImageView defaultIcon = (ImageView) findViewById(R.id.image_boot);
        if(defaultIcon != null)
        {
            defaultIcon.setVisibility(View.GONE);
        }
        
        getUnlockingDialog().show();
    }
    
    /**
     * Shows the boot image again and drops the unlocking dialog. The next getUnlockingDialog call
     * then rebuilds it with a freshly localized message.
     */
    private void dismissUnlockingDialog()
    {
        ImageView defaultIcon = (ImageView) findViewById(R.id.image_boot);
        if(defaultIcon != null)
        {
            defaultIcon.setVisibility(View.VISIBLE);
        }
        
        if(unlockingDialog != null)
        {
            unlockingDialog.dismiss();
            unlockingDialog = null;
        }
    }
    
    /**
     * Hides the boot image and shows the lazily built loading dialog. Unlike the unlocking dialog,
     * it is kept and reused rather than set to null.
     */
    final void showLoadingDialog()
    {
        // Hide boot icon while the dialog is shown
        ImageView defaultIcon = (ImageView) findViewById(R.id.image_boot);
        if(defaultIcon != null)
        {
            defaultIcon.setVisibility(View.GONE);
        }
        
        getLoadingDialog().show();
    }
    
    /**
     * Builds the non-cancelable, indeterminate unlocking dialog with a blurred background on first
     * use and returns the cached one afterwards.
     */
    private Dialog getUnlockingDialog()
    {
        Log.d(TAG, "get unlocking progress dialog");
        
        if(unlockingDialog == null)
        {
            unlockingDialog = new SearchlessProgressDialog(this);
            unlockingDialog.setMessage(Util.getLocalizedString(this, R.string.lockscreen_sim_unlock_progress_dialog_message));
            unlockingDialog.setIndeterminate(true);
            unlockingDialog.setCancelable(false);
            
            unlockingDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            
            Util.setupDialog(unlockingDialog);
        }
        
        return unlockingDialog;
    }
    
    /**
     * Same lazy construction as getUnlockingDialog, with the CSL loading message taken from this
     * activity's resources.
     */
    private Dialog getLoadingDialog()
    {
        Log.d(TAG, "get loading progress dialog");
        
        if(loadingDialog == null)
        {
            loadingDialog = new SearchlessProgressDialog(this);
            loadingDialog.setMessage(getString(R.string.csl_loading));
            loadingDialog.setIndeterminate(true);
            loadingDialog.setCancelable(false);
            
            loadingDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                    WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            
            Util.setupDialog(loadingDialog);
        }
        
        return loadingDialog;
    }
    
    // On multi SIM devices, start polling the slot 2 SIM before finishing
    final void handleMultiSim()
    {
        // Multi-SIM polling runs only outside FOTA mode and only on devices with multi-SIM
        // enabled. In every other case, including a null TelephonyManager, customization finishes
        // at once.
        TelephonyManager teleMgr = TelephonyManager.from(this);
        if(!FOTA_UPGRADE_REASON.equals(customizedReason) && teleMgr != null
                && teleMgr.isMultiSimEnabled())
        {
            // Posted with zero delay rather than run directly, so the check happens on a later
            // handler turn.
            handler.sendEmptyMessageDelayed(HANDLE_CHECK_SLOT2, 0L);
        }
        else
        {
            finishCustomization();
        }
    }
    
    /**
     * One polling step for the SIM in slot 2. Each call either ends customization or posts
     * HANDLE_SLOT2_TIMEOUT one second later for another step, and any exception ends
     * customization.
     */
    final void pollSlot2SimState()
    {
        try
        {
            TelephonyManager teleMgr = TelephonyManager.from(this);
            if(teleMgr == null)
            {
                Log.w(TAG, "null teleMgr");
                simPollCount = 0;
                return;
            }
            // SLOT2_INDEX is 1 because slot indexes start at 0.
            int slot2State = teleMgr.getSimState(SLOT2_INDEX);
            
            // Query Slot2 ICCID if its state is LOADED
            String iccid = null;
            if(TelephonyManager.SIM_STATE_LOADED == slot2State)
            {
                int sub2Id = Util.getSubIdForSlot(SLOT2_INDEX);
                // A missing subscription id (-1) gives an empty ICCID, which counts as not
                // available yet, so polling goes on.
                iccid = sub2Id != -1 ? teleMgr.getSimSerialNumber(sub2Id) : "";
            }
            else if(TelephonyManager.SIM_STATE_ABSENT == slot2State)
            {
                // An absent second SIM ends polling immediately; there is nothing to wait for.
                Log.w(TAG, "last time: " + simPollCount + " No sim2: stop polling Slot2Value = "
                        + slot2State);
                simPollCount = 0;
                finishCustomization();
                return;
            }
            
            // Other states, such as NOT_READY, leave iccid null. Polling continues while
            // simPollCount is below 15, so a round takes 16 calls about one second apart.
            boolean timeout = simPollCount >= 15;
            
            // Stop polling if ICCID is available or timeout
            if(!TextUtils.isEmpty(iccid) || timeout)
            {
                if(!TextUtils.isEmpty(iccid))
                {
                    Log.w(TAG, "last time: " + simPollCount + " last slot2 state: "
                            + slot2State + " iccid: " + iccid);
                }
                else if(timeout)
                {
                    // On timeout a state other than PIN_REQUIRED starts a new round. Example:
                    // retryCount 0 becomes 1 and simPollCount resets to 0. After 6 extra rounds,
                    // or right away if the SIM needs a PIN, customization finishes.
                    if(TelephonyManager.SIM_STATE_PIN_REQUIRED != slot2State)
                    {
                        Log.w(TAG, "Retry count" + retryCount + " current slot2 state: " + slot2State);
                        // retryCount is never reset in this class, so the six extra rounds are
                        // counted over the activity's whole life.
                        if(retryCount < 6)
                        {
                            retryCount++;
                            simPollCount = 0;
                            handler.sendEmptyMessageDelayed(HANDLE_SLOT2_TIMEOUT, RETRY_SIM2_DELAY);
                            return;
                        }
                    }
                    else
                    {
                        Log.w(TAG, "timeout: " + simPollCount + " last slot2 state: " + slot2State);
                    }
                }
                // Reached when the ICCID was read, or on a timeout with no retry left; the counter
                // is reset before finishing.
                simPollCount = 0;
                finishCustomization();
            }
            else
            {
                // Not done yet: count this poll and schedule the next one.
                simPollCount++;
                handler.sendEmptyMessageDelayed(HANDLE_SLOT2_TIMEOUT, RETRY_SIM2_DELAY);
            }
        }
        catch(Exception e)
        {
            Log.w(TAG, "Exception: " + e);
            
            simPollCount = 0;
            finishCustomization();
        }
    }
    
    /**
     * Last stage of customization. It always starts the FRP status thread, either directly or, for
     * the primary user with prop-by-SIM support, through a ThreadStartCallback passed to the
     * custom app installer.
     */
    private void finishCustomization()
    {
        Log.i(TAG, "finishCustomization");
        
        // The thread is created up front so the installer callback can start the same instance
        // later.
        Thread frpThread = new Thread(new FrpStatusRunnable(this));
        if(Util.isPrimaryUser() && isPcoSupported())
        {
            new CustomAppInstallerHelper().startInstallation(this, new ThreadStartCallback(this, frpThread),
                            new ActivityCheckCallback(this));
        }
        else
        {
            frpThread.start();
        }
    }
    
    /**
     * Decides whether to wait for a PCO value before the prepaid check. With the setup wizard
     * skipped, PCO and the redirect logic are bypassed and only the SIM readiness check in
     * checkPrepaidAndFinish runs.
     */
    protected void checkPcoAndPrepaid()
    {
        PcoHelper _pcoHelper = new PcoHelper();
        
        if(MainActivity.skipSetupWizard)
        {
            Log.i(TAG, "skip PCO and prepaid");
            checkPrepaidAndFinish();
        }
        else
        {
            boolean isPcoProject = PcoHelper.featureEnabled;
            boolean isSimAbsent = isSimAbsent();
            
            Log.w(TAG, "isPcoProject: " + isPcoProject);
            Log.w(TAG, "isSimAbsent: " + isSimAbsent);
            
            // Wait for the PCO value if it is expected but not acquired yet
            if(isPcoProject && !isSimAbsent() && !_pcoHelper.hasPcoValue())
            {
                // Waits only when the feature is on, a SIM is present and no value has arrived
                // yet; PcoValueRunnable continues the flow once it does.
                _pcoHelper.waitForPco(new PcoValueRunnable(this, _pcoHelper));
            }
            else
            {
                // In every other case the current PCO value is used right away, even when none has
                // been acquired.
                handlePrepaidRedirect(_pcoHelper.getPcoValue());
            }
        }
    }
    
    /**
     * Checks the default SIM only, through TelephonyManager.getSimState().
     */
    private boolean isSimAbsent()
    {
        return TelephonyManager.from(this).getSimState() == TelephonyManager.SIM_STATE_ABSENT;
    }
    
    /**
     * Finishes at once unless the SIM is LOADED. With a loaded SIM it waits until the extra SIM
     * state has been sent, and ActivityFinishRunnable continues the flow after that.
     */
    final void checkPrepaidAndFinish()
    {
        if(TelephonyManager.SIM_STATE_LOADED != TelephonyManager.from(this).getSimState())
        {
            finishWithResult();
        }
        else
        {
            ExtraSimStateHelper simStateHelper = new ExtraSimStateHelper(this);
            if(simStateHelper.hasExtraSimStateSent())
            {
                finishWithResult();
            }
            else
            {
                // Wait for extra sim state to be ready
                simStateHelper.waitForExtraSimState(new ActivityFinishRunnable(this));
            }
        }
    }
    
    /**
     * Returns RESULT_OK, replacing the default code 4 set in onCreate, together with whatever
     * extras were gathered in the shared result intent.
     */
    final void finishWithResult()
    {
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }
    
    /**
     * Handles the two picker results by restarting SetupService with the chosen profile path;
     * every other request code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.w(TAG, "onActivityResult(), requestCode = " + requestCode);
        
        if(requestCode == CSL_SELECTION)
        {
            // HANDLE_CSL_TIMEOUT is sent immediately when the CSL result arrives; the
            // CustomizationPicker result does not send it.
            handler.sendEmptyMessage(HANDLE_CSL_TIMEOUT);
            
            // Without result data the path is sent as an empty string. If data exists but lacks
            // the extra, getStringExtra gives null and null is sent.
            String mnsProfilePath = "";
            if(data != null)
            {
                mnsProfilePath = data.getStringExtra(EXTRA_KEY_MNS_PROFILE_PATH);
            }
            
            Log.v(TAG, "get CSL result, path = " + mnsProfilePath + ", start service");
            
            serviceIntent = new Intent();
            serviceIntent.setClassName("com.htc.CustomizationSetup",
                    "com.htc.CustomizationSetup.SetupService");
            // IsCSLProfile is set only for the CSL result; the picker path below goes without it.
            serviceIntent.putExtra("IsCSLProfile", true);
            serviceIntent.putExtra(EXTRA_KEY_MNS_PROFILE_PATH, mnsProfilePath);
            if(customizedReason != null)
            {
                serviceIntent.putExtra(EXTRA_KEY_REASON, customizedReason);
            }
            startService(serviceIntent);
        }
        else if(requestCode == CUSTOMIZATION_PICKER)
        {
            String mnsProfilePath = "";
            if(data != null)
            {
                mnsProfilePath = data.getStringExtra(EXTRA_KEY_MNS_PROFILE_PATH);
            }
            
            Log.v(TAG, "get CustomizationPicker result, path = " + mnsProfilePath + ", start service");
            
            serviceIntent = new Intent();
            serviceIntent.setClassName("com.htc.CustomizationSetup", "com.htc.CustomizationSetup.SetupService");
            // A new serviceIntent replaces the old one, so finish() stops the service through the
            // latest intent.
            serviceIntent.putExtra(EXTRA_KEY_MNS_PROFILE_PATH, mnsProfilePath);
            if(customizedReason != null)
            {
                serviceIntent.putExtra(EXTRA_KEY_REASON, customizedReason);
            }
            startService(serviceIntent);
        }
    }

    /**
     * Consumes home, back, call, menu and search key presses so they do nothing on this screen;
     * all other keys keep their default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, keyCode+"");
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_SEARCH:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Keyguard dismissal is applied only when ProjectConfig.isCustomer7 is set, both in onCreate
     * and around SIM lock changes.
     */
    private boolean shouldDismissKeyguard()
    {
        return ProjectConfig.isCustomer7;
    }
    
    /**
     * Only clicks from the current simDialog are handled. OK confirms and cancel cancels the
     * prop-by-SIM choice, while the positive button has its own listener from bindPositiveButton.
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if(dialog == simDialog)
        {
            if(which == DialogInterface.BUTTON_NEUTRAL)
            {
                confirmSystemPropBySim();
            }
            else if(which == DialogInterface.BUTTON_NEGATIVE)
            {
                cancelSystemPropBySim();
            }
        }
    }
    
    /**
     * Stores answer 1 before broadcasting, so a later startSetupService call will not ask again.
     */
    private void confirmSystemPropBySim()
    {
        Log.d(TAG, "confirmSystemPropBySim");
        
        setConfirmSingleCidDialog(this, 1);
        
        Intent intent = new Intent("com.htc.CustomizationSetup.action.applySystemPropBySIM");
        intent.setPackage(PACKAGE_NAME_CUSTOMIZATION);
        // The broadcast is limited to the CustomizationSetup package, and receivers must hold the
        // customization permission.
        sendBroadcast(intent, CUSTOMIZATION_CHANGE_PERMISSION);
    }
    
    /**
     * Stores 1 when a SIM is present and 2 when none is. Either non-zero value stops
     * startSetupService from showing the insert-SIM dialog again.
     */
    private void cancelSystemPropBySim()
    {
        Log.d(TAG, "cancelSystemPropBySim");
        
        TelephonyManager teleMgr =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if(teleMgr.getSimState() != TelephonyManager.SIM_STATE_ABSENT)
        {
            Log.i(TAG, "SIM not absent");
            setConfirmSingleCidDialog(this, 1);
        }
        else
        {
            setConfirmSingleCidDialog(this, 2);
        }
        
        Intent intent = new Intent("com.htc.CustomizationSetup.action.cancelSystemPropBySIM");
        intent.setPackage(PACKAGE_NAME_CUSTOMIZATION);
        sendBroadcast(intent, CUSTOMIZATION_CHANGE_PERMISSION);
    }
    
    /**
     * Named for PCO, but it checks only for non-FOTA mode and Util.isPropBySim(); it does not
     * check the PCO feature flag.
     */
    private boolean isPcoSupported()
    {
        return !FOTA_UPGRADE_REASON.equals(customizedReason) && Util.isPropBySim();
    }
    
    /**
     * True only when the "propbysim" system setting is exactly 1; a missing setting reads as 0.
     */
    private boolean isSystemPropBySimEnabled()
    {
        return Settings.System.getInt(getContentResolver(),
                "propbysim", 0) == 1;
    }
    
    /**
     * Reads the stored insert-SIM answer (0, 1 or 2), with 0 when nothing was saved yet.
     */
    public static int getConfirmSingleCidDialog(Context context)
    {
        int value =
                context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getInt(
                        SP_KEY_CONFIRM_SINGLE_CID_DIALOG, 0);
        Log.i(TAG, "getConfirmSingleCIDDialog = " + value);
        
        return value;
    }
    
    public static void setConfirmSingleCidDialog(Context context, int isConfirmSingleCIDDialog)
    {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(SP_KEY_CONFIRM_SINGLE_CID_DIALOG, isConfirmSingleCIDDialog);
        // apply() writes asynchronously, but later reads in the same process see the new value at
        // once.
        editor.apply();
    }
    
    /**
     * Persisted flag in the same preferences file, read and written only through these two static
     * methods in this class.
     */
    public static boolean hasBypassLaunchOOBE(Context context)
    {
        boolean value =
                context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(
                        SP_KEY_HAS_BYPASS_LAUNCH_OOBE, false);
        Log.i(TAG, "hasBypassLaunchOOBE = " + value);
        
        return value;
    }
    
    public static void setBypassLaunchOOBE(Context context, boolean hasBypassLaunchOOBE)
    {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(SP_KEY_HAS_BYPASS_LAUNCH_OOBE, hasBypassLaunchOOBE);
        editor.apply();
    }
    
    /**
     * The prepaid check applies only when all five conditions hold: a PP model, UICC radio
     * support, a loaded SIM, a matching subscriber and a supported SIM. Checks after the first
     * false one are not evaluated.
     */
    final boolean needPrepayCheck()
    {
        TelephonyManager teleMgr =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        boolean needCheck =
                ProjectConfig.isModelPP && FunctionSupport.isUiccRadioSupported()
                        && TelephonyManager.SIM_STATE_LOADED == teleMgr.getSimState()
                        && FunctionSupport.isVzwSubscriber(teleMgr)
                        && ExtraSimStateHelper.isSupportedSim(this);
        Log.i(TAG, "need to check Prepay? " + needCheck);
        
        return needCheck;
    }
    
    /**
     * Handles the prepaid flow before finishing.
     * 
     * @param requestType the PCO value
     */
    void handlePrepaidRedirect(int requestType)
    {
        // Without a needed prepaid check, or with PCO off and mobile data off, the flow goes
        // straight to checkPrepaidAndFinish with no redirect extra.
        if(needPrepayCheck()
                && (PcoHelper.featureEnabled || ConnectingDialog.isMobileDataEnabled(this)))
        {
            if(PcoHelper.featureEnabled)
            {
                // With the PCO feature on, PCO values 3 and 5 mark a prepaid redirect. Example: 5
                // gives true and 0 gives false; the extra is written in both cases.
                getResultIntent().putExtra("prepaid_redirect",
                        requestType == 3 || requestType == 5);
                
                checkPrepaidAndFinish();
            }
            else
            {
                // Without PCO, the OTA requirement is read first. A result of -4 marks a redirect
                // immediately; any other value falls back to an HTTP redirect check whose callback
                // continues the flow.
                int otaResult = OtaVzwActivity.getOtaRequired(this);
                Log.i(TAG, "otaResult: " + otaResult);
                
                if(-4 == otaResult)
                {
                    getResultIntent().putExtra("prepaid_redirect", true);
                    checkPrepaidAndFinish();
                }
                else
                {
                    HttpRedirectHelper httpRedirectHelper = new HttpRedirectHelper();
                    httpRedirectHelper.startCheck(this, new RedirectCheckCallback(this, httpRedirectHelper));
                }
            }
        }
        else
        {
            checkPrepaidAndFinish();
        }
    }
}
