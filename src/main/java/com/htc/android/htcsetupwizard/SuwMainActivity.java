/*
 * Runs the device setup wizard as one host activity that starts each page as a child activity for
 * a result and walks an index, currentStep, through an ordered page list. loadActivityList builds
 * pageList and pageById from a string-array resource. initServices and prepareStepHelper then drop
 * pages that FunctionSupport does not support and renumber the rest. advanceStep moves the index
 * and posts a handler message that launches the current page; startActivityForResult adds
 * page-specific extras or skips the page by stepping again in the same direction. onActivityResult
 * turns each result into a forward or backward step, a list edit, or the end of the wizard. Flow
 * state kept in static fields and in the saved Bundle lets a recreated instance resume at the page
 * that was showing.
 */
package com.htc.android.htcsetupwizard;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.StatusBarManager;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.setupwizardlib.util.SystemBarHelper;
import com.android.setupwizardlib.util.WizardManagerHelper;
import com.htc.android.htcsetupwizard.activity.ChameleonHFAActivity;
import com.htc.android.htcsetupwizard.activity.CloudBackupVzwActivity;
import com.htc.android.htcsetupwizard.activity.CloudCautionVzwActivity;
import com.htc.android.htcsetupwizard.activity.CloudNetworkVzwActivity;
import com.htc.android.htcsetupwizard.activity.CloudWelcomeVzwActivity;
import com.htc.android.htcsetupwizard.activity.OOBELockActivity;
import com.htc.android.htcsetupwizard.activity.SetupAdditionalAccountsActivity;
import com.htc.android.htcsetupwizard.utils.AutoSetDevNameHelper;
import com.htc.android.htcsetupwizard.utils.CapabilityStatus;
import com.htc.android.htcsetupwizard.utils.PcoHelper;
import com.htc.android.htcsetupwizard.utils.ProcessingDialog;
import com.htc.android.htcsetupwizard.receiver.SimHotswapRegistrar;
import com.htc.lib.debug.DebugConfig;
import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.lib3.wfc.WfcUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class SuwMainActivity extends Activity implements CustomizationSource {
    /**
     * Static, so the device-name helper is built and started only once by initServices, even when
     * the activity is recreated; null is the signal to create it.
     */
    protected static AutoSetDevNameHelper helper;
    /**
     * Launch held back while the connecting dialog is shown. It is static so that doMainFunc in a
     * recreated instance finds it and posts message 210 again. startConnectingDialog reads
     * requireInternet from it, so it must be set before that message is handled.
     */
    static PendingLaunch connectTask;
    /**
     * Created once in onCreate, and only when ProjectConfig.isCustomer13. It stays null in other
     * configurations, which is why every use below checks for null first.
     */
    protected static VzwServicesManager htcAccountHelper;
    /**
     * Registered once by initServices while null, and kept for the life of the process.
     */
    protected static SimHotswapRegistrar statusReceiver;
    private static final boolean verbose = DebugConfig.DEBUG;
    private static SuwMainActivity currentInstance = null;
    /**
     * Static SIM flag. checkSimState, handleOtaResult and handleOtaSettingsResult write it;
     * checkAdditionalAccounts and startSummaryPage read it.
     */
    private static boolean simAbsent = false;
    /**
     * Latches to true the first time the wifi page returns with wifi connected. After that,
     * disableWifiIfNoNetwork no longer switches wifi off.
     */
    private static boolean wifiConnected = false;
    /**
     * -1 until the OTA settings page reads the "ota_result" setting. startCloudWelcome runs only
     * when it is 0. doMainFunc forces it to 0 when recovering into the cloud pages.
     */
    private static int otaResult = -1;
    protected static boolean frpDataCollection = false;
    protected static boolean googleSuwReturn = false;
    /**
     * Shared challenge flags, filled from the customization result, the wifi page result or the
     * saved Bundle. They are passed to FunctionSupport and copied into the intents of several
     * pages.
     */
    public static CapabilityStatus challengeState = new CapabilityStatus();
    /**
     * -1 until set from the customization result, from the saved Bundle, or by
     * PcoHelper.queryPcoValue after page 57 returns. Pages 41, 42, 58, 501 and the wifi step all
     * branch on it.
     */
    protected static int pcoValue = -1;
    protected static boolean prepaidRedirect = false;
    protected static boolean inSummaryGoogleFlow = false;
    private static StatusBarManager statusBarManager = null;
    /**
     * Built lazily by prepareStepHelper. updateWifiService, controlWifiScanService, insertPage and
     * several page starters dereference it, so initServices must run before any of them.
     */
    private FunctionSupport stepHelper;
    private boolean defaultTellHtcChecked;
    private boolean mvnoSupported;
    private boolean mvnoSupportedForSim2;
    ConnectingDialog onlineDialog;
    private Locale appLocale;
    /**
     * Holds an activity result that arrived before doMainFunc completed. doMainFunc posts message
     * 211 for it, and its request code takes priority over the saved start code.
     */
    ActivityResultHolder pendingResult;
    protected CustomizationReader featureConfig;
    protected boolean finishOnPause;
    protected boolean postFinishExecuted;
    protected boolean relaunching;
    private String versionInfo;
    /**
     * getLogSuffix is called from a field initializer, so a subclass override runs before that
     * subclass's own fields are initialised.
     */
    String logTag = "OOBE_SuwMainActivity[" + getLogSuffix() + "]";
    boolean cloudPending = false;
    /**
     * Counter for the message-205 polling chain; doMainFunc sets it back to 0 each time it
     * restarts that chain.
     */
    int pollCount = 0;
    Handler handler = new MainHandler(this);
    /**
     * -1 means no page has run yet; advanceStep(true) then moves to index 0.
     */
    protected int currentStep = -1;
    /**
     * finish() in this class only tears down UI state and records the call here. Code that must
     * end the activity at once calls super.finish() directly.
     */
    private boolean finishCalled = false;
    boolean paused = false;
    private boolean phoneFunction = true;
    /**
     * Ordered pages still to run, indexed by currentStep. Pages are removed and inserted while the
     * wizard runs, so every edit is followed by refreshPageList.
     */
    protected ArrayList pageList = new ArrayList();
    /**
     * Activity code to page for every page that loadActivityList kept. Pruning removes pages only
     * from pageList, so insertPage can take a dropped page from here and put it back.
     */
    protected SparseArray pageById = new SparseArray();
    /**
     * Pages that followed the AppCloud page when it was taken out. addAppCloudStep uses them to
     * find where the page goes back in.
     */
    private ArrayList appCloudTail = new ArrayList();
    private boolean appCloudAdded = false;
    /**
     * Progress dialog owned by this activity and dismissed in doPostFinish.
     */
    ProcessingDialog activityCleaner = new ProcessingDialog(this);
    /**
     * Set on back results. When the wifi step has no visible content, startOnlineService keeps
     * moving backward instead of forward while it is true.
     */
    private boolean backToWifi = false;
    /**
     * True after a move backward. Pages that skip themselves call advanceStep(!goingBack) so the
     * wizard keeps moving in the same direction.
     */
    boolean goingBack = false;
    /**
     * Sent to page 26 as "MailHuxResultOk". checkAdditionalAccounts and page 401 set it.
     */
    private boolean mailHuxResult = true;
    private boolean simDialogPerformed = false;
    /**
     * Result of page 57 or the "showWifi" extra from page 68. The value 11 removes the OTA page
     * and sets showWifi, and going back through pages 57 or 68 restores that page.
     */
    private int simDialogResultCode = 0;
    /**
     * Gates the wifi step and page 41 when ProjectConfig.isCustomer13. It is cleared again when
     * page 33, 57 or 68 is reached going backward.
     */
    private boolean showWifi = false;
    protected final boolean singleShot = false;
    /**
     * Request code of the page marked as first by startAppCloudIntentPrep. A back result from that
     * page ends the wizard.
     */
    private int firstActivityCode = -1;
    /**
     * NONE by default. prepareStepHelper appends the next-wizard page only for the two post-setup
     * modes, and prepareStepIntent reports any other value as "LaunchedByR2G".
     */
    protected ActivityMode setupType = ActivityMode.NONE;
    private boolean hasCustomization = true;
    private boolean reverseAnimation = false;
    private boolean multiSim = false;
    private int slot1PhoneType = 0;
    private int slot2PhoneType = 0;
    private boolean fromVzwPortal = false;
    /**
     * While false, startActivityForResult records the request code and launches the intent with no
     * page-specific handling. doPostFinish sets it back to false.
     */
    boolean isExist = false;
    /**
     * False from onCreate until the end of doMainFunc. onActivityResult queues results in
     * pendingResult during that window.
     */
    private boolean mainFuncDone = false;
    /**
     * Request code of the last page started through this class's startActivityForResult.
     * onActivityResult ignores results for any other code, and the value is saved as
     * "recoverStartActivityCode".
     */
    private int startActivityCode = -1;
    /**
     * Start code restored from the saved Bundle, -1 on a fresh launch. initServices only updates
     * the wifi scan service when it is -1, and getCustomizationId exposes it.
     */
    private int oopStartActivityCode = -1;
    /**
     * Drops a result whose request code equals the previous one. Paths that expect the same code
     * again reset it to -1.
     */
    protected int lastRequestCode = -1;
    protected boolean omadmRelaunch = false;
    private boolean startedFromWifi = false;
    private BroadcastReceiver localeChangeReceiver = null;
    /**
     * -1 until isNetworkReady first reads the wifi default state from featureConfig.
     */
    private int connectionState = -1;

    protected String getLogSuffix() {
        return "";
    }

    /**
     * String-array resource listing the pages; subclasses override it to run a different list.
     */
    protected int getPreActivityListRes() {
        return R.array.pre_activity_list;
    }

    @Override // com.htc.android.htcsetupwizard.CustomizationSource
    public CustomizationReader getCustomizationReader() {
        return this.featureConfig;
    }

    @Override // com.htc.android.htcsetupwizard.CustomizationSource
    public int getCustomizationId() {
        return this.oopStartActivityCode;
    }

    protected void enableStatusBar() {
        // Only undoes a disable done by disableStatusBar in this process. Clearing the manager
        // afterwards lets a later disableStatusBar call act again.
        Log.w(this.logTag, "enableStatusBar");
        if (statusBarManager != null) {
            Log.i(this.logTag, " disable none");
            statusBarManager.disable(StatusBarManager.DISABLE_NONE);
            statusBarManager = null;
        }
    }

    protected void disableStatusBar() {
        // Acts only while statusBarManager is null, so repeated calls do not stack; the disable
        // stays until enableStatusBar runs.
        Log.w(this.logTag, "disableStatusBar");
        if (statusBarManager == null) {
            statusBarManager = (StatusBarManager) getApplicationContext().getSystemService("statusbar");
            if (statusBarManager != null) {
                Log.i(this.logTag, " disable status bar, recent, home, and search");
                statusBarManager.disable(60882944);
            }
        }
    }

    /**
     * Loads the page list and picks the step to resume from. On a fresh launch it steps to index
     * 0. When restoring, it points currentStep at the page that was showing, without launching it,
     * so the result that page returns is matched to it. Afterwards it replays any queued result,
     * brings back a connecting dialog, and restarts the message-205 poll.
     */
    protected void doMainFunc(Bundle savedInstanceState) {
        this.phoneFunction = SystemProperties.getBoolean("ro.phone.function", true);
        Log.d(this.logTag, "mbPhoneFunc = " + this.phoneFunction);
        loadActivityList(getPreActivityListRes());
        // loadActivityList or onStart may already have ended the activity; in that case no page is
        // launched.
        if (isFinishing()) {
            Log.w(this.logTag, "doMainFunc: isFinishing");
            return;
        }
        // Reset so that a fresh launch reads -1 both here and in getCustomizationId.
        this.oopStartActivityCode = -1;
        Log.d(this.logTag, "savedInstanceState: " + savedInstanceState);
        if (savedInstanceState != null) {
            // Which keys are read depends on ProjectConfig.isCustomer13, matching the keys
            // onSaveInstanceState writes.
            if (!ProjectConfig.isCustomer13) {
                frpDataCollection = savedInstanceState.getBoolean("isFrpDataCollection", false);
            } else {
                this.mailHuxResult = savedInstanceState.getBoolean("recoverMailHuxResult", this.mailHuxResult);
                this.simDialogPerformed = savedInstanceState.getBoolean("recoverSimDialogPerformed", false);
                this.simDialogResultCode = savedInstanceState.getInt("recoverSimDialogResultCode", 0);
                this.showWifi = savedInstanceState.getBoolean("recoverIsShowWifi", false);
                prepaidRedirect = savedInstanceState.getBoolean("recoverVzwPrepaidRedirect", false);
                inSummaryGoogleFlow = savedInstanceState.getBoolean("inSummaryGoogleAccountFlow", false);
                pcoValue = savedInstanceState.getInt("recoverVzwPrepaidRedirectPCO", -1);
                otaResult = savedInstanceState.getInt("OTAResult", -1);
            }
            this.oopStartActivityCode = savedInstanceState.getInt("recoverStartActivityCode", -1);
            // A result already queued names the page that really returned, so its request code
            // replaces the saved start code.
            if (this.pendingResult != null && this.oopStartActivityCode != this.pendingResult.requestCode) {
                Log.w(this.logTag, "requestCode != mOOPStartActivityCode, requestCode = " + this.pendingResult.requestCode);
                this.oopStartActivityCode = this.pendingResult.requestCode;
            }
            challengeState.supported = savedInstanceState.getBoolean("isChallengeSupported", false);
            challengeState.challengeRequired = savedInstanceState.getBoolean("isChallengeRequired", false);
            this.mvnoSupported = savedInstanceState.getBoolean("isMvnoSupported", false);
            this.mvnoSupportedForSim2 = savedInstanceState.getBoolean("isMvnoSupportedForSim2", false);
            if (this.oopStartActivityCode == -1) {
                advanceStep(true);
            } else if (this.oopStartActivityCode == 1) {
                Log.w(this.logTag, "relaunch from CustomizationActivity");
                if (this.pendingResult != null) {
                    this.startActivityCode = this.oopStartActivityCode;
                    this.currentStep = 0;
                } else {
                    Log.w(this.logTag, " mActivityResultVaule = null");
                    advanceStep(true);
                }
            } else {
                this.startActivityCode = this.oopStartActivityCode;
                initServices();
                if (ProjectConfig.isCustomer13) {
                    // Replays the SIM dialog outcome, so the OTA page removed before recreation is
                    // removed again from the rebuilt list.
                    if (this.simDialogPerformed) {
                        handleSimWarningResult();
                    }
                    onRestorePages();
                }
                // The lock page (63) is launched again directly; its request code skips the step
                // bookkeeping in startActivityForResult.
                if (this.oopStartActivityCode == 63) {
                    this.currentStep = 0;
                    startOobeLock(63);
                } else if (Util.isSpecialErrorCode(this.oopStartActivityCode)) {
                    Log.w(this.logTag, "recovery vzw cloud pages");
                    // Recovery into the cloud pages points currentStep at page 42. otaResult is
                    // set to 0 so that startCloudWelcome does not skip it for lack of an OTA
                    // result.
                    this.currentStep = 0;
                    int cloudWelcomeIdx = findPageIndex(42);
                    if (-1 != cloudWelcomeIdx) {
                        this.currentStep = cloudWelcomeIdx;
                        otaResult = 0;
                    } else {
                        Log.w(this.logTag, "VZW_CLOUD_WELCOME is not in mExecutingActivityList");
                        advanceStep(true);
                    }
                } else if (this.oopStartActivityCode == 10001) {
                    Log.w(this.logTag, "OOP at ACTIVITY_CODE_GENERIC_GOOGLE_SUW_NEXT: " + this.pageList.size());
                    // 10001 is the request code of startNextSuwStep. Placing currentStep one past
                    // the end means returnFromGoogleSuw's backward step lands on the last page:
                    // with 7 pages, 7 becomes 6.
                    this.currentStep = this.pageList.size();
                } else {
                    // Any other restored code resumes at that page's index. If the page was
                    // pruned, the wizard moves to the page after the current one.
                    int startIdx = findPageIndex(this.startActivityCode);
                    if (-1 != startIdx) {
                        this.currentStep = startIdx;
                    } else {
                        Log.w(this.logTag, "mStartActivityCode not in mExecutingActivityList, mStartActivityCode:" + this.startActivityCode);
                        advanceStep(true);
                    }
                }
                onPostMainFunc(savedInstanceState);
                updateWifiService();
            }
        } else if (-1 == this.currentStep) {
            // Fresh launch: currentStep -1 becomes 0 on advanceStep(true).
            onBeforeSetup();
            advanceStep(true);
        }
        // A branch above may have ended the activity; then the flag stays false and no messages
        // are posted.
        if (isFinishing()) {
            Log.w(this.logTag, "doMainFunc: isFinishing");
            return;
        }
        this.mainFuncDone = true;
        if (this.pendingResult != null) {
            // From here on onActivityResult handles results directly; the queued one is replayed
            // through message 211.
            this.handler.sendEmptyMessage(211);
        }
        if (connectTask != null) {
            Log.w(this.logTag, "recover ConnectingDialog");
            this.handler.sendEmptyMessage(210);
        }
        // Removing message 205 before sending it keeps a single polling chain running.
        this.handler.removeMessages(205);
        this.pollCount = 0;
        this.handler.sendEmptyMessage(205);
    }

    protected void onPostMainFunc(Bundle savedInstanceState) {
    }

    protected void onBeforeSetup() {
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        // versionInfo is built before super.onCreate. PreMainActivity logs it at creation and
        // PostMainActivity logs it at destruction.
        Log.w(this.logTag, "onCreate OOBE @" + Integer.toHexString(hashCode()));
        getWindow().setFormat(PixelFormat.RGBA_8888);
        PackageManager pm = getPackageManager();
        if (pm != null) {
            try {
                PackageInfo pkgInfo = pm.getPackageInfo(getPackageName(), 0);
                if (pkgInfo != null) {
                    this.versionInfo = Util.concat("  Version: ", pkgInfo.versionName, " (", Integer.valueOf(pkgInfo.versionCode), ")");
                    if (this instanceof PreMainActivity) {
                        Log.w(this.logTag, this.versionInfo);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(this.logTag, "getPackageInfo: " + e);
            }
        }
        super.onCreate(savedInstanceState);
        currentInstance = this;
        // shouldSkipMainFunc lets a subclass keep onCreate from building the UI or starting the
        // restore thread.
        if (!shouldSkipMainFunc()) {
            setupContentView(savedInstanceState != null);
            if (savedInstanceState == null) {
                onFirstLaunch();
            }
            onCreateExtra(savedInstanceState);
            // Cleared before the restore thread starts, so results that come in meanwhile are
            // queued in pendingResult.
            this.mainFuncDone = false;
            if (ProjectConfig.isCustomer13 && htcAccountHelper == null) {
                htcAccountHelper = new VzwServicesManager(this, false);
                htcAccountHelper.start(savedInstanceState);
            }
            // The restore work runs off the main thread with the saved Bundle, which is null on a
            // fresh launch.
            new Thread(new RestoreStateTask(this, savedInstanceState)).start();
        }
    }

    protected void onFirstLaunch() {
    }

    protected boolean shouldSkipMainFunc() {
        return false;
    }

    protected void onCreateExtra(Bundle savedInstanceState) {
    }

    private void checkLocaleChanged() {
        // appLocale is null on the first call, so the first call always sets the default browser
        // and stores the locale. Later calls do so only when the system locale has changed.
        Locale locale = Locale.getDefault();
        Log.d(this.logTag, "mLocale = " + this.appLocale + ", locale = " + locale);
        if (!locale.equals(this.appLocale)) {
            Util.setDefaultBrowser(this, false);
            this.appLocale = locale;
        }
    }

    private void registerLocaleReceiver() {
        // Registers at most one receiver; a second call while one is registered does nothing.
        if (this.localeChangeReceiver == null) {
            Log.i(this.logTag, "registerLocaleChangeReceiver");
            this.localeChangeReceiver = new LocaleChangeReceiver(this);
            IntentFilter filter = new IntentFilter("android.intent.action.LOCALE_CHANGED");
            registerReceiver(this.localeChangeReceiver, filter, null, null);
        }
    }

    private void unregisterLocaleReceiver() {
        // Called from both finish and onDestroy. The catch and the reset to null make the second
        // call harmless.
        if (this.localeChangeReceiver != null) {
            Log.i(this.logTag, "unregisterLocaleChangeReceiver");
            try {
                unregisterReceiver(this.localeChangeReceiver);
            } catch (IllegalArgumentException e) {
                Log.w(this.logTag, "unregisterLocaleChangeReceiver: " + e);
            }
            this.localeChangeReceiver = null;
        }
    }

    private void setupContentView(boolean isExisted) {
        // The theme is applied before setContentView so the inflated layout uses it. The layout
        // and the locale receiver differ when ProjectConfig.isCustomer13.
        int style = R.style.SuwCommonTheme;
        getTheme().applyStyle(style, true);
        HtcCommonUtil.initTheme(this, 0);
        if (ProjectConfig.isCustomer13) {
            setContentView(R.layout.common_main_activity_vzw);
            // finish() sets the orientation back to portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            checkLocaleChanged();
            registerLocaleReceiver();
        } else {
            setContentView(R.layout.common_main_activity);
        }
        MainActivity.updateLayoutVisibility(this, isExisted || ProjectConfig.isCustomer13);
        SystemBarHelper.hideSystemBars(getWindow());
        onSetupContentExtra(!isExisted);
    }

    protected void onSetupContentExtra(boolean isExisted) {
    }

    protected void initCustomization() {
        // Reads the log default and whether the feature is enabled. When it is disabled, the
        // feature is switched off immediately.
        TellHtcCustomization customization = new TellHtcCustomization(this);
        this.defaultTellHtcChecked = customization.isApplicationLogEnabled();
        this.hasCustomization = customization.isTellHtcEnabled();
        if (!this.hasCustomization) {
            TellHtcUtils.disableTellHtc2(this);
        }
    }

    protected boolean isNetworkReady() {
        // While featureConfig is null the state stays -1 and later calls try again. Only the value
        // 1 counts as ready.
        if (this.connectionState == -1 && this.featureConfig != null) {
            this.connectionState = this.featureConfig.getWifiDefaultState();
        }
        if (this.connectionState == 1) {
            return true;
        }
        return false;
    }

    private void updateWifiService() {
        // Scanning runs only when the network is ready or the wifi page is supported, and the wifi
        // page is still ahead of currentStep.
        if ((isNetworkReady() || this.stepHelper.isActivitySupported(8)) && isWifiStepAhead()) {
            controlWifiScanService(true);
        } else {
            controlWifiScanService(false);
        }
    }

    private boolean isWifiStepAhead() {
        // Example: with the wifi page at index 3, currentStep 1 gives true, and 3 or higher gives
        // false. A list without the wifi page gives false.
        int wifiStep = findPageIndex(8);
        Log.w(this.logTag, "wifiStep = " + wifiStep + ", mnCurStep = " + this.currentStep);
        if (wifiStep != -1 && this.currentStep < wifiStep) {
            return true;
        }
        return false;
    }

    private boolean hasPendingTransition() {
        // True only when no cloud UI wait or connecting dialog is pending and currentStep is
        // between 1 and the list size minus one. With 5 pages, steps 1 to 4 qualify and step 0
        // does not.
        return (this.cloudPending || this.onlineDialog != null || this.currentStep < 1 || this.currentStep >= this.pageList.size()) ? false : true;
    }

    protected boolean isLastStepFinish() {
        return true;
    }

    /**
     * True while a background task still needs the progress dialog; polling then leaves it shown.
     */
    protected boolean isPageEnabled() {
        // When true, the polling started by doMainFunc leaves the progress dialog on screen.
        return false;
    }

    /**
     * Static bridges that let other classes in the package call these private methods on a given
     * instance.
     */
    static boolean needsTopActivityCheck(SuwMainActivity activity) {
        return activity.hasPendingTransition();
    }

    static void runPendingAction(SuwMainActivity activity) {
        activity.applyStepAnimation();
    }

    static void checkLocaleChanged(SuwMainActivity activity) {
        activity.checkLocaleChanged();
    }

    @Override // android.app.Activity
    protected void onResume() {
        Log.w(this.logTag, "onResume");
        super.onResume();
        // Cleared here and set in onPause; other code can check it to see whether the activity is
        // in the foreground.
        this.paused = false;
    }

    @Override // android.app.Activity
    public void onWindowFocusChanged(boolean hasFocus) {
        // The system bars come back after some focus changes, so they are hidden again each time
        // focus returns.
        Log.i(this.logTag, "onWindowFocusChanged(" + hasFocus + ")");
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            SystemBarHelper.hideSystemBars(getWindow());
        }
    }

    @Override // android.app.Activity
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // State is restored in doMainFunc from the Bundle passed to onCreate; this override only
        // logs it.
        Log.i(this.logTag, "onRestoreInstanceState:" + savedInstanceState);
    }

    @Override // android.app.Activity
    protected void onSaveInstanceState(Bundle outState) {
        Log.i(this.logTag, "onSaveInstanceState");
        // The keys written here must match those read in doMainFunc. The isCustomer13 set and the
        // frpDataCollection key are mutually exclusive in both places.
        outState.putInt("recoverStartActivityCode", this.startActivityCode);
        outState.putBoolean("isChallengeSupported", challengeState.supported);
        outState.putBoolean("isChallengeRequired", challengeState.challengeRequired);
        outState.putBoolean("isMvnoSupported", this.mvnoSupported);
        outState.putBoolean("isMvnoSupportedForSim2", this.mvnoSupportedForSim2);
        if (ProjectConfig.isCustomer13) {
            outState.putBoolean("recoverMailHuxResult", this.mailHuxResult);
            outState.putBoolean("recoverSimDialogPerformed", this.simDialogPerformed);
            outState.putInt("recoverSimDialogResultCode", this.simDialogResultCode);
            outState.putBoolean("recoverIsShowWifi", this.showWifi);
            outState.putBoolean("recoverVzwPrepaidRedirect", prepaidRedirect);
            outState.putBoolean("inSummaryGoogleAccountFlow", inSummaryGoogleFlow);
            outState.putInt("recoverVzwPrepaidRedirectPCO", pcoValue);
            outState.putInt("OTAResult", otaResult);
        } else {
            outState.putBoolean("isFrpDataCollection", frpDataCollection);
        }
        Log.i(this.logTag, " outState: " + outState);
    }

    @Override // android.app.Activity
    protected void onStart() {
        Log.w(this.logTag, "onStart");
        super.onStart();
        // If setup is already marked complete, the launcher entry is re-enabled and the activity
        // ends before any page runs.
        if (MainActivity.isUserSetupCompleted(this)) {
            Util.enableLaunchEntry(this);
            super.finish();
        }
        DevicePolicyManager manager = getSystemService(DevicePolicyManager.class);
        // The Google flow is told to continue with code 105 before finishing.
        if (manager != null && manager.getUserProvisioningState() == DevicePolicyManager.STATE_USER_SETUP_COMPLETE) {
            Log.i(this.logTag, "Provision Completed. SuwMainActivity update settings key and finish.");
            Util.enableLaunchEntry(this);
            startNextSuwStep(105);
            super.finish();
        }
    }

    @Override // android.app.Activity
    protected void onStop() {
        // Stops the polling chain while the activity is not visible; doMainFunc restarts it.
        this.handler.removeMessages(205);
        super.onStop();
        Log.w(this.logTag, "onStop");
    }

    @Override // android.app.Activity
    protected void onPause() {
        Log.w(this.logTag, "onPause");
        // With finishOnPause set, teardown runs now instead of waiting for onDestroy;
        // postFinishExecuted keeps it from running twice.
        this.paused = true;
        this.handler.removeMessages(205);
        if (this.finishOnPause) {
            doPostFinish();
        }
        super.onPause();
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        // doPostFinish here covers the cases where neither onPause nor a backward exit has already
        // run it.
        Log.w(this.logTag, "onDestroy @" + Integer.toHexString(hashCode()));
        if (this instanceof PostMainActivity) {
            Log.w(this.logTag, this.versionInfo);
        }
        this.handler.removeMessages(205);
        unregisterLocaleReceiver();
        doPostFinish();
        super.onDestroy();
    }

    protected void doPostFinish() {
        // Runs at most once per postFinishExecuted cycle. It dismisses the dialogs, drops every
        // pending handler message and callback, and empties the page lists. currentStep returns to
        // -1, so a later advanceStep(true) would start at index 0.
        Log.w(this.logTag, "doPostFinish start");
        Log.w(this.logTag, "mIsDoPostFinishExecuted:" + this.postFinishExecuted);
        if (!this.postFinishExecuted) {
            this.isExist = false;
            this.activityCleaner.dismiss();
            if (this.onlineDialog != null) {
                Log.w(this.logTag, "dismiss connecting dialog");
                this.onlineDialog.dismiss();
                this.onlineDialog = null;
            }
            this.handler.removeCallbacksAndMessages(null);
            this.pageById.clear();
            this.pageList.clear();
            this.appCloudTail.clear();
            this.appCloudAdded = false;
            this.postFinishExecuted = true;
            this.currentStep = -1;
            Log.w(this.logTag, "doPostFinish end");
        }
    }

    @Override // android.app.Activity
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The listed key codes are consumed and do nothing while the wizard is in front; all other
        // keys get the default handling.
        Log.i(this.logTag, "onKeyDown == " + keyCode);
        switch (keyCode) {
            case 3:
            case 4:
            case 5:
            case 82:
            case 84:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void applyStepAnimation() {
        // useSlideAnimation wins and uses zero resource ids. Otherwise reverseAnimation picks the
        // back or next slide pair. The chosen options are passed to the current page's launch.
        Bundle bundle = null;
        if (useSlideAnimation()) {
            bundle = ActivityOptions.makeCustomAnimation(this, 0, 0).toBundle();
        } else if (this.reverseAnimation) {
            bundle = ActivityOptions.makeCustomAnimation(this, R.anim.suw_slide_back_in, R.anim.suw_slide_back_out).toBundle();
        } else {
            bundle = ActivityOptions.makeCustomAnimation(this, R.anim.suw_slide_next_in, R.anim.suw_slide_next_out).toBundle();
        }
        if (this.currentStep >= 0 && this.currentStep < this.pageList.size()) {
            ((PageConfig) this.pageList.get(this.currentStep)).launch(bundle);
        } else {
            // An index outside the list cannot be launched, so finish() tears down the UI instead.
            Log.w(this.logTag, "!!! Index out of bound: mnCurStep = " + this.currentStep);
            finish();
        }
    }

    protected boolean useSlideAnimation() {
        return false;
    }

    private boolean containsAppCloudStep(PageConfig step) {
        // Matches by activity code only, so a remembered tail page matches any page in the list
        // that has the same code.
        for (int i = 0; i < this.appCloudTail.size(); i++) {
            int compareId = ((PageConfig) this.appCloudTail.get(i)).getActivityCode();
            Log.w(this.logTag, "[Appcloud] findAppCloudTailPos compareId(" + compareId + ")");
            if (step.getActivityCode() == compareId) {
                Log.w(this.logTag, "[Appcloud] findAppCloudTailPos Result(" + compareId + ")");
                return true;
            }
        }
        return false;
    }

    private void keepTailList(int startIndex, ArrayList dst) {
        // Clears appCloudTail before filling dst. With appCloudTail as dst, its only use, the tail
        // is replaced by every non-null page from startIndex to the end.
        this.appCloudTail.clear();
        int i = startIndex;
        while (i < this.pageList.size()) {
            PageConfig tPageConfig = (PageConfig) this.pageList.get(i);
            if (tPageConfig != null) {
                dst.add(tPageConfig);
                Log.w(this.logTag, "[Appcloud]keepTailList(" + this.pageList.get(i) + ")");
            }
            i++;
        }
    }

    // Removes the AppCloud page and remembers the pages that followed it.
    private void stashAppCloudTail(int startIndex, int endIndex) {
        // Only indices from startIndex to endIndex, capped at the list size, are searched. When
        // currentStep is 2, that is indices 3 and 4.
        for (int idx = startIndex; idx <= endIndex && idx < this.pageList.size(); idx++) {
            PageConfig step = (PageConfig) this.pageList.get(idx);
            if (step != null && step.getActivityCode() == 131) {
                keepTailList(idx + 1, this.appCloudTail);
                removeExecutingPage(step.getActivityCode());
                this.appCloudAdded = false;
                break;
            }
        }
    }

    private void addAppCloudStep(int startIndex, int endIndex) {
        // Searches the next two pages for an insert position. The first page that belongs to the
        // remembered tail puts AppCloud just before it; otherwise a final page puts it just after.
        // Example: with tail [A, B], currentStep 2 and page A at index 3, AppCloud goes in at 3.
        // With neither match, nothing is inserted and the tail is kept.
        int appCloudPos = -1;
        Log.w(this.logTag, "[Appcloud] addAppCloud");
        int idx = startIndex;
        while (true) {
            if (idx <= endIndex && idx < this.pageList.size()) {
                PageConfig step = (PageConfig) this.pageList.get(idx);
                if (step != null) {
                    if (containsAppCloudStep(step)) {
                        appCloudPos = idx;
                        Log.w(this.logTag, "[Appcloud] findAppCloudTailPos: " + appCloudPos);
                        break;
                    } else if (step.isFinalPage()) {
                        appCloudPos = idx + 1;
                        Log.w(this.logTag, "[Appcloud] add position after cur final page: " + appCloudPos);
                        break;
                    }
                }
                idx++;
            } else {
                break;
            }
        }
        if (appCloudPos != -1) {
            insertPage(appCloudPos, 131);
            this.appCloudTail.clear();
            this.appCloudAdded = true;
        } else {
            Log.w(this.logTag, "[Appcloud] addActivityToList: " + appCloudPos);
        }
    }

    // Adds or removes the AppCloud page depending on whether it can be shown now.
    private void handleAppCloud() {
        // Any exception is logged and swallowed, so advanceStep still moves on.
        try {
            Log.w(this.logTag, "handleAppCloud");
            // The page has to have been loaded by loadActivityList. It is added when its component
            // is enabled and the network is up, and removed otherwise, always within the next two
            // pages.
            PageConfig step = (PageConfig) this.pageById.get(131);
            if (step == null) {
                Log.w(this.logTag, "[Appcloud] AppCloud is not added by default.");
            } else if (this.pageList.size() > 0 && (this.currentStep >= 0 || this.currentStep < this.pageList.size())) {
                ComponentName cn = new ComponentName(step.getPackageName(), step.getClassName());
                int expectedStartIndex = this.currentStep + 1;
                int expectedEndIndex = this.currentStep + 2;
                boolean expectedExisted = Util.isComponentEnabled(this, cn) && Util.isNetworkConnected(this.logTag, this);
                if (this.appCloudAdded && !expectedExisted) {
                    stashAppCloudTail(expectedStartIndex, expectedEndIndex);
                } else if (!this.appCloudAdded && expectedExisted) {
                    addAppCloudStep(expectedStartIndex, expectedEndIndex);
                }
            } else {
                Log.w(this.logTag, "[Appcloud] out of boundary of mExecutingActivityList");
            }
        } catch (Exception e) {
            Log.w(this.logTag, "handleAppCloud: " + e);
        }
    }

    protected void advanceStep(boolean forward) {
        // Synchronized because steps can be started from handler callbacks and helper tasks. Going
        // forward, AppCloud is handled before the increment so a page inserted at currentStep + 1
        // is the next one shown. Going backward, the index is corrected through backToValidStep.
        synchronized (this) {
            this.goingBack = !forward;
            if (true == forward) {
                handleAppCloud();
                this.currentStep++;
            } else {
                this.currentStep--;
                // postFinishExecuted is set before super.finish, so doPostFinish in onPause and
                // onDestroy does nothing on this exit.
                if (this.currentStep < 0 && finishWhenBackAtStart()) {
                    this.postFinishExecuted = true;
                    super.finish();
                    return;
                }
                // Nothing precedes the first page, so it shows again going forward; a page there
                // that skips itself going back would otherwise bounce forever.
                if (this.currentStep < 0) {
                    this.goingBack = false;
                }
                backToValidStep();
            }
            // Message 301 launches the page at the new index; any index outside the list sends
            // 303. Example: with 6 pages, stepping forward from 5 gives 6 and sends 303.
            if (this.currentStep < 0 || this.currentStep >= this.pageList.size()) {
                Log.d(this.logTag, "mnCurStep = " + this.currentStep + ", mExecutingActivityList size = " + this.pageList.size());
                this.handler.sendEmptyMessage(303);
            } else {
                if (verbose) {
                    Log.v(this.logTag, "package name = " + ((PageConfig) this.pageList.get(this.currentStep)).getPackageName());
                    Log.v(this.logTag, "class name = " + ((PageConfig) this.pageList.get(this.currentStep)).getClassName());
                    Log.v(this.logTag, "Id = " + ((PageConfig) this.pageList.get(this.currentStep)).getActivityCode());
                }
                this.handler.sendEmptyMessage(301);
            }
        }
    }

    protected int getDefaultRequestCode() {
        return -1;
    }

    // Steps back over timezone pages that are skipped because the timezone is set automatically.
    protected void backToValidStep() {
        // Counts how many timezone pages in a row end at currentStep and subtracts that count
        // while automatic timezone is set. Example: with page 13 at index 4 and currentStep 4, one
        // page is skipped and currentStep becomes 3. The result is clamped to 0 at the low end.
        int nJumpStep = 0;
        try {
            if (this.currentStep >= 0) {
                for (int i = this.currentStep; i >= 0 && this.pageList.size() != 0 && 13 == ((PageConfig) this.pageList.get(i)).getActivityCode(); i--) {
                    if (FunctionSupport.isAutoTimezoneSet(this)) {
                        nJumpStep++;
                    }
                }
                this.currentStep -= nJumpStep;
                Log.v(this.logTag, "backToValidStep, mnCurStep = " + this.currentStep + ", nJumpStep = " + nJumpStep + ", mExecutingActivityList size = " + this.pageList);
            }
            if (this.currentStep < 0) {
                this.currentStep = 0;
            }
        } catch (Exception e) {
            Log.e(this.logTag, "backToValidStepAndSetDefValue: e=" + e);
        }
    }

    /**
     * Hook used by advanceStep; with the default false, going back from index 0 shows the first
     * page again instead of ending.
     */
    protected boolean finishWhenBackAtStart() {
        return false;
    }

    protected void startNextSuwStep(int code) {
        // Builds the next intent from this activity's launch intent with the given result code. It
        // goes through this class's startActivityForResult with request code 10001, so the return
        // reaches returnFromGoogleSuw.
        Log.w(this.logTag, "nextSuwStep: " + code);
        startActivityForResult(WizardManagerHelper.getNextIntent(getIntent(), code), 10001);
    }

    @Override // android.app.Activity
    public void finish() {
        // Hides the layout, restores portrait orientation and the status bar, but does not end the
        // activity; callers that must end it use super.finish().
        Log.w(this.logTag, "finish");
        unregisterLocaleReceiver();
        hideActivityLayout();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        enableStatusBar();
        if (this.finishCalled) {
            Log.w(this.logTag, "finish is called before, should not call again");
        } else {
            this.finishCalled = true;
        }
    }

    protected void hideActivityLayout() {
        // Makes the window transparent so the wallpaper shows after the wizard layout is hidden.
        // Exceptions are logged so that finish can continue.
        Log.i(this.logTag, "hideActivityLayout");
        try {
            View rootView = findViewById(R.id.main_activity_layout);
            if (rootView != null) {
                Log.i(this.logTag, "hide layout");
                rootView.setVisibility(View.GONE);
            }
            Log.i(this.logTag, "show wallpaper");
            Window window = getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The wallpaper shows behind the cleared background.
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
            window.getDecorView().invalidate();
        } catch (Exception ex) {
            Log.w(this.logTag, "hideActivityLayout exception", ex);
        }
    }

    protected void startWifiScanService() {
        // Does nothing on an emulator or when wifi calling is enabled. Under
        // ProjectConfig.isCustomer13 it enables wifi directly instead of starting the scan
        // service.
        if (WfcUtils.isTmoWifiImsEnabled()) {
            Log.d(this.logTag, "enableTmoWifiIms = true, skip startWIFIScanService");
            return;
        }
        String isGoldfish = SystemProperties.get("ro.kernel.qemu");
        if (isGoldfish.equals("1")) {
            Log.d(this.logTag, "SystemProperties ro.kernel.qemu = 1");
        } else if (ProjectConfig.isCustomer13) {
            Log.i(this.logTag, "pre turn on wifi for Verizon");
            Util.enableWifi(this);
        } else if (!MainActivity.skipSetupWizard) {
            Intent intent = new Intent();
            intent.setClassName(this, "com.htc.android.htcsetupwizard.WIFIScanAPService");
            intent.putExtra("LaunchBySetupWizard", false);
            intent.putExtra("LaunchedBy", "LaunchedByOOBE");
            Log.d(this.logTag, "force startWifiScanService, enable Wifi");
            startService(intent);
        }
    }

    protected void controlWifiScanService(boolean turnOffIfPossible) {
        // true starts scanning, or enables wifi under isCustomer13, as long as the network is
        // ready or the wifi page is supported; false always stops the service. Example: true with
        // the wifi page pruned and the network not ready still stops it. Emulators and skipped
        // setups are left untouched.
        String isRunningEmulator = SystemProperties.get("ro.kernel.qemu");
        if (isRunningEmulator.equals("1")) {
            Log.w(this.logTag, "SystemProperties ro.kernel.qemu = 1");
        } else if (MainActivity.skipSetupWizard) {
            Log.w(this.logTag, "skip controlWIFIScanService");
        } else {
            Intent intent = new Intent();
            intent.setClassName(this, "com.htc.android.htcsetupwizard.WIFIScanAPService");
            intent.putExtra("LaunchBySetupWizard", false);
            intent.putExtra("LaunchedBy", "LaunchedByOOBE");
            if (!turnOffIfPossible || (!isNetworkReady() && !this.stepHelper.isActivitySupported(8))) {
                try {
                    Log.d(this.logTag, "stopWifiScanService");
                    stopService(intent);
                    return;
                } catch (Exception e) {
                    Log.w(this.logTag, "Stop wifi scan service exception");
                    return;
                }
            }
            if (ProjectConfig.isCustomer13) {
                Log.i(this.logTag, "turn on wifi for Verizon");
                Util.enableWifi(this);
                return;
            }
            Log.d(this.logTag, "startWifiScanService, enable Wifi");
            startService(intent);
        }
    }

    private boolean isAfterWifiPage(int activityCode) {
        // True only when the page with this code sits directly after the wifi page (8). A match at
        // index 0 returns false at once.
        for (int i = 0; i < this.pageList.size(); i++) {
            if (((PageConfig) this.pageList.get(i)).getActivityCode() == activityCode) {
                if (i == 0) {
                    return false;
                } else if (((PageConfig) this.pageList.get(i - 1)).getActivityCode() == 8) {
                    return true;
                }
            }
        }
        Log.d(this.logTag, "activity " + activityCode + " is not previous Wifi page");
        return false;
    }

    private void handleSimWarningResult() {
        // Result 11 removes the OTA page (33) from the pages still ahead and makes the wifi step
        // show.
        Log.w(this.logTag, "doSimWarningDialogReturned: " + this.simDialogResultCode);
        if (this.simDialogResultCode == 11) {
            this.showWifi = true;
            Log.i(this.logTag, "remove OTA");
            removeExecutingPage(33);
        }
    }

    @Override // android.app.Activity
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        // Checks run in order: setup already complete, relaunching, results queued before
        // doMainFunc completes, duplicate request codes, the lock page, result normalisation, a
        // request code that is not the current page, cancels, first-page and desktop exits, and
        // finally per-page handling. Moving a check changes which results reach the switch.
        Log.w(this.logTag, "onActivityResult: requestCode = " + requestCode + ", resultCode = " + resultCode);
        DevicePolicyManager manager = getSystemService(DevicePolicyManager.class);
        if (manager != null && manager.getUserProvisioningState() == DevicePolicyManager.STATE_USER_SETUP_COMPLETE) {
            Log.i(this.logTag, "Provision Completed. SuwMainActivity onActivityResult update settings key and finish.");
            Util.enableLaunchEntry(this);
            startNextSuwStep(105);
            super.finish();
        }
        // During a relaunch, results only trigger teardown; no page is advanced.
        if (this.relaunching) {
            Log.w(this.logTag, "re-launching, call doPostFinish");
            doPostFinish();
            return;
        }
        if (!this.mainFuncDone) {
            Log.i(this.logTag, "DoMainFunc is not done, postpond the event");
            this.pendingResult = new ActivityResultHolder(this, requestCode, resultCode, resultIntent);
            return;
        }
        // Two results in a row with the same request code are treated as one. Paths that expect
        // the same code again reset lastRequestCode to -1.
        if (requestCode != this.lastRequestCode) {
            this.lastRequestCode = requestCode;
        } else {
            Log.d(this.logTag, "skip dual page: " + this.lastRequestCode);
            return;
        }
        if (requestCode == 63) {
            // A non-cancel result from the lock page completes customization. A cancel is ignored
            // and the duplicate filter is reset, so the next lock result is accepted.
            if (resultCode != 0) {
                finishCustomization(resultCode);
                return;
            } else {
                this.lastRequestCode = -1;
                Log.i(this.logTag, "ignore canceled from OOBE lock");
                return;
            }
        }
        // Normalises page-specific results into the back result. For 67, RESULT_FIRST_USER
        // becomes RESULT_OK and any other non-OK value becomes back. For 49, 601 and 701, a cancel
        // becomes back.
        if (requestCode == 67) {
            if (resultCode == RESULT_FIRST_USER) {
                resultCode = RESULT_OK;
            } else if (resultCode != RESULT_OK) {
                resultCode = HTCSetupWizardConstants.RESULT_BACK_KEY;
            }
        } else if (requestCode == 201) {
            // When the account type already exists, page 201 is removed from the pages already
            // run, so a later backward step does not return to it.
            boolean hasHtcAccount = Util.hasAccountType(this, "com.htc.cs");
            if (hasHtcAccount) {
                Log.i(this.logTag, "Skip HtcAccount page. AccountSinged:  " + hasHtcAccount);
                removeLaunchedPage(201);
            }
        } else if (requestCode == 49) {
            if (resultCode == RESULT_CANCELED) {
                resultCode = HTCSetupWizardConstants.RESULT_BACK_KEY;
            }
        } else if (requestCode == 601) {
            if (resultCode == RESULT_CANCELED) {
                resultCode = HTCSetupWizardConstants.RESULT_BACK_KEY;
            }
        } else if (requestCode == 701 && resultCode == RESULT_CANCELED) {
            resultCode = HTCSetupWizardConstants.RESULT_BACK_KEY;
        }
        // A back result picks the reverse animation and records whether the page sits right after
        // the wifi page.
        if (HTCSetupWizardConstants.RESULT_BACK_KEY == resultCode) {
            this.reverseAnimation = true;
            if (isAfterWifiPage(requestCode)) {
                this.backToWifi = true;
            } else {
                this.backToWifi = false;
            }
        } else {
            this.reverseAnimation = false;
        }
        // A result for a page other than the last one launched is dropped here, after the
        // animation flags are set.
        if (this.startActivityCode != requestCode) {
            Log.w(this.logTag, "nRequestCode != mStartActivityCode, mStartActivityCode = " + this.startActivityCode);
            return;
        }
        // Except for pages 111 and 10001, a cancel or result 4 moves forward. A cancel from the
        // customization page (1) also resets currentStep to -1, so the forward step shows index 0
        // again.
        if (requestCode != 111 && requestCode != 10001) {
            if (resultCode == RESULT_CANCELED) {
                Log.w(this.logTag, "Activity RESULT_CANCELED");
                if (requestCode == 1) {
                    Log.w(this.logTag, " SuwMainActivity restarts unexpectedly, call CustomizationActivity");
                    this.lastRequestCode = -1;
                    this.currentStep = -1;
                }
                advanceStep(true);
                return;
            } else if (resultCode == 4) {
                Log.w(this.logTag, "Activity RESULT_CANCELED 2");
                advanceStep(true);
                return;
            }
        }
        // Back from the page marked first (see startAppCloudIntentPrep) ends the wizard through
        // message 302, as does the desktop result.
        if (this.firstActivityCode != -1 && this.firstActivityCode == requestCode && HTCSetupWizardConstants.RESULT_BACK_KEY == resultCode) {
            Log.w(this.logTag, "Finished by first activity");
            this.handler.sendEmptyMessage(302);
            return;
        }
        if (HTCSetupWizardConstants.RESULT_DESKTOP == resultCode) {
            Log.d(this.logTag, "Finished by desktop ready");
            this.handler.sendEmptyMessage(302);
            return;
        }
        switch (requestCode) {
            case -1:
                return;
            case 1:
                Log.w(this.logTag, "onCustomizationSetupResult, isSkipSetupWizardPropertySet = " + MainActivity.skipSetupWizard);
                // Customization result: the wizard ends when setup is skipped or the user is not
                // primary. A user-trial build shows the lock page. Otherwise the result is applied
                // and the remaining pages are prepared.
                if (MainActivity.skipSetupWizard || !Util.isPrimaryUser()) {
                    this.handler.sendEmptyMessage(302);
                } else if (Util.isUserTrialBuild()) {
                    Log.i(this.logTag, "startOOBELock");
                    applyCustomizationResult(resultIntent);
                    startOobeLock(63);
                } else {
                    boolean skipSetupWizard = MainActivity.isSkipSetupWizard(this);
                    Log.w(this.logTag, "onCustomizationSetupResult, isSkipSetupWizard = " + skipSetupWizard);
                    if (skipSetupWizard) {
                        this.handler.sendEmptyMessage(302);
                    } else {
                        applyCustomizationResult(resultIntent);
                        finishCustomization(resultCode);
                    }
                }
                return;
            case 8:
                // After the wifi page, the timezone page is removed when automatic timezone is
                // already set.
                if (FunctionSupport.isAutoTimezoneSet(this)) {
                    removeExecutingPage(13);
                }
                if (!wifiConnected) {
                    wifiConnected = Util.isNetworkTypeConnected(this.logTag, this, ConnectivityManager.TYPE_WIFI);
                    Log.d(this.logTag, " onActivityResult [Wifi_Setting]for mbWiFiHaveBeenConnected set from false to true");
                }
                handleWifiResult(resultCode, resultIntent);
                return;
            case 17:
                handleOtaResult(resultCode, resultIntent);
                return;
            case 33:
                handleOtaSettingsResult(resultCode, resultIntent);
                return;
            case 42:
                // Back from the cloud welcome page steps back past the cloud pages. Other results
                // are routed by handleVzwCloudResult, using the page index carried in the intent.
                if (HTCSetupWizardConstants.RESULT_BACK_KEY == resultCode) {
                    this.backToWifi = true;
                    advanceStep(false);
                    return;
                }
                handleVzwCloudResult(resultIntent);
                return;
            case 45:
            case 46:
            case 47:
                handleVzwCloudResult(resultIntent);
                return;
            case 57:
            case 68:
                // Page 57 returns its choice as the result code, where 101 goes to the next-wizard
                // SIM step, while page 68 returns it as the "showWifi" extra. Both then share the
                // back and forward handling below.
                if (57 == requestCode) {
                    this.simDialogResultCode = resultCode;
                    if (101 == this.simDialogResultCode) {
                        advanceToSimPage();
                        return;
                    } else {
                        pcoValue = PcoHelper.queryPcoValue();
                        Log.w(this.logTag, "update PCO for IOT : " + pcoValue);
                    }
                } else {
                    this.simDialogResultCode = resultIntent != null ? resultIntent.getIntExtra("showWifi", 0) : 0;
                }
                if (HTCSetupWizardConstants.RESULT_BACK_KEY == resultCode) {
                    this.simDialogPerformed = false;
                    this.backToWifi = true;
                    advanceStep(false);
                    return;
                }
                handleSimWarningResult();
                this.simDialogPerformed = true;
                this.backToWifi = false;
                advanceStep(true);
                return;
            case 58:
                // Result 102 hands off to the prepaid step of the next wizard and marks
                // inSummaryGoogleFlow; any other result clears that flag.
                if (102 == resultCode) {
                    inSummaryGoogleFlow = true;
                    advanceToPrepaidPage();
                    return;
                }
                inSummaryGoogleFlow = false;
                if (HTCSetupWizardConstants.RESULT_BACK_KEY == resultCode) {
                    this.backToWifi = true;
                    advanceStep(false);
                    return;
                }
                this.backToWifi = false;
                advanceStep(true);
                return;
            case 60:
                handleHfaResult(resultCode);
                return;
            case 100:
                handleSetupEndResult(resultCode);
                return;
            case 111:
                // Once page 111 has run, page 201 is dropped if it is still in the list.
                // removeExecutingPage looks only from currentStep onward.
                for (int i = 0; i < this.pageList.size(); i++) {
                    if (((PageConfig) this.pageList.get(i)).getActivityCode() == 201) {
                        Log.i(this.logTag, "HTC OOBE advantage and HTC Account both exist in executing activity List. Remove HTC account page.");
                        removeExecutingPage(201);
                        break;
                    }
                }
                if (HTCSetupWizardConstants.RESULT_BACK_KEY == resultCode) {
                    Log.d(this.logTag, "HTC Account returns Back key");
                    this.backToWifi = true;
                    advanceStep(false);
                    return;
                }
                Log.d(this.logTag, "HTC Account returns " + resultCode);
                this.backToWifi = false;
                advanceStep(true);
                return;
            case 301:
                // Page 2 is removed unless the customization result enabled the MVNO option.
                boolean b_isMvnoSupported = this.mvnoSupported;
                Log.d(this.logTag, " onActivityResult for CSL isMvnoSupported()" + b_isMvnoSupported);
                if (!b_isMvnoSupported) {
                    removeExecutingPage(2);
                }
                this.backToWifi = false;
                advanceStep(true);
                return;
            case 401:
                if (HTCSetupWizardConstants.RESULT_BACK_KEY == resultCode) {
                    this.backToWifi = true;
                    advanceStep(false);
                    return;
                }
                this.mailHuxResult = true;
                this.backToWifi = false;
                advanceStep(true);
                return;
            case 501:
                exitActivation();
                return;
            case 10001:
                returnFromGoogleSuw();
                return;
            default:
                if (HTCSetupWizardConstants.RESULT_BACK_KEY == resultCode) {
                    this.backToWifi = true;
                    advanceStep(false);
                    return;
                }
                this.backToWifi = false;
                advanceStep(true);
                return;
        }
    }

    private void handleVzwCloudResult(Intent resultIntent) {
        // A missing intent keeps moving in the current direction. Otherwise the intent gives the
        // direction and a page index. Index -2 sends the cloud selections before stepping, -1 or
        // an unknown index just steps, and indices 0 to 3 launch that cloud page.
        if (resultIntent == null) {
            Log.w(this.logTag, "onVzwCloudActivityResult: intent = null");
            advanceStep(this.goingBack ? false : true);
            return;
        }
        Bundle opts = null;
        // A backward result sets goingBack and uses the back animation. The flag and the animation
        // are always set together.
        if (!VzwCloudHelper.isDirectionForward(resultIntent)) {
            this.goingBack = true;
            opts = ActivityOptions.makeCustomAnimation(this, R.anim.suw_slide_back_in, R.anim.suw_slide_back_out).toBundle();
        } else {
            this.goingBack = false;
            opts = ActivityOptions.makeCustomAnimation(this, R.anim.suw_slide_next_in, R.anim.suw_slide_next_out).toBundle();
        }
        int pageIndex = VzwCloudHelper.getPageIndex(resultIntent);
        Log.d(this.logTag, "pageIndex = " + pageIndex);
        switch (pageIndex) {
            case -2:
                if (htcAccountHelper != null && htcAccountHelper.getCloudHelper() != null) {
                    htcAccountHelper.getCloudHelper().sendSelections(this);
                }
                advanceStep(this.goingBack ? false : true);
                return;
            case -1:
                advanceStep(this.goingBack ? false : true);
                return;
            case 0:
            case 1:
            case 2:
            case 3:
                launchCloudPage(opts, pageIndex);
                return;
            default:
                Log.w(this.logTag, "unsupported page index: " + pageIndex);
                advanceStep(this.goingBack ? false : true);
                return;
        }
    }

    private void exitActivation() {
        // Leaving the portal page (501) always continues forward.
        Log.w(this.logTag, "exit activation from Online portal");
        this.backToWifi = false;
        advanceStep(true);
    }

    protected void returnFromGoogleSuw() {
        // Returning from the next wizard goes back one page, with the back animation.
        Log.w(this.logTag, "return from google suw, go back step");
        this.reverseAnimation = true;
        advanceStep(false);
    }

    private void launchCloudPage(Bundle options, int pageIndex) {
        // Maps the cloud page index to its activity and request code, 42, 45, 46 or 47. The call
        // goes through this class's startActivityForResult, so startActivityCode becomes that code
        // and the result passes the match check.
        Intent intent = new Intent();
        int requestCode;
        switch (pageIndex) {
            case 0:
                intent.setClass(this, CloudWelcomeVzwActivity.class);
                requestCode = 42;
                break;
            case 1:
                intent.setClass(this, CloudBackupVzwActivity.class);
                requestCode = 45;
                break;
            case 2:
                intent.setClass(this, CloudNetworkVzwActivity.class);
                requestCode = 46;
                break;
            case 3:
                intent.setClass(this, CloudCautionVzwActivity.class);
                requestCode = 47;
                break;
            default:
                advanceStep(this.goingBack ? false : true);
                return;
        }
        prepareStepIntent(intent, 42);
        intent.putExtra("PageIndex", pageIndex);
        startActivityForResult(intent, requestCode, options);
    }

    private void checkAdditionalAccounts() {
        // Without an additional account, or with no SIM or an existing Exchange account, the
        // wizard moves on immediately. Otherwise mailHuxResult starts false and ShowNextPageTask
        // is handed to the service start.
        if (!MainActivity.hasAdditionalAccount(this)) {
            this.mailHuxResult = true;
            this.backToWifi = false;
            advanceStep(true);
            return;
        }
        boolean exchangeExists = Util.hasAccountType(this, "com.htc.android.mail.eas");
        if (simAbsent || exchangeExists) {
            this.mailHuxResult = exchangeExists;
            this.backToWifi = false;
            advanceStep(true);
            return;
        }
        this.mailHuxResult = false;
        MainActivity.startHuxService(this, new ShowNextPageTask(this));
    }

    private void handleWifiResult(int resultCode, Intent resultIntent) {
        // Back from the wifi page steps backward. Any other result copies the challenge flags from
        // the intent, when present, and steps forward.
        if (HTCSetupWizardConstants.RESULT_BACK_KEY == resultCode) {
            WifiManager wifiMgr = (WifiManager) getSystemService("wifi");
            // Scanning resumes when the user backs out of the wifi page.
            if (wifiMgr != null && wifiMgr.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                controlWifiScanService(true);
            }
            advanceStep(false);
            return;
        }
        if (resultIntent != null) {
            challengeState.supported = resultIntent.getBooleanExtra("isChallengeSupported", false);
            challengeState.challengeRequired = resultIntent.getBooleanExtra("isChallengeRequired", false);
            Log.w(this.logTag, "FRP: " + challengeState);
        }
        advanceStep(true);
    }

    private void handleSetupEndResult(int resultCode) {
        // Result 101 goes to the next-wizard SIM step. A forward result updates the layout
        // visibility before stepping.
        if (HTCSetupWizardConstants.RESULT_BACK_KEY == resultCode) {
            this.backToWifi = true;
            advanceStep(false);
            return;
        }
        if (101 == resultCode) {
            advanceToSimPage();
            return;
        }
        if (!ProjectConfig.isCustomer13) {
            onSetupContentExtra(false);
        }
        MainActivity.updateLayoutVisibility(this, true);
        this.backToWifi = false;
        advanceStep(true);
    }

    private void advanceToSimPage() {
        // currentStep is moved past the current page without launching anything, so the backward
        // step in returnFromGoogleSuw lands on the page that asked. Example: 3 becomes 4 here and
        // 3 again on return.
        this.currentStep++;
        startNextSuwStep(101);
    }

    private void advanceToPrepaidPage() {
        this.currentStep++;
        startNextSuwStep(102);
    }

    private void applyCustomizationResult(Intent customizationResult) {
        // A null intent leaves every value as it was. Missing extras fall back to false, or -1 for
        // the PCO value.
        if (customizationResult != null) {
            prepaidRedirect = customizationResult.getBooleanExtra("prepaid_redirect", false);
            challengeState.supported = customizationResult.getBooleanExtra("isChallengeSupported", false);
            challengeState.challengeRequired = customizationResult.getBooleanExtra("isChallengeRequired", false);
            pcoValue = customizationResult.getIntExtra("pco_value", -1);
            this.mvnoSupported = customizationResult.getBooleanExtra("isMvnoSupported", false);
            this.mvnoSupportedForSim2 = customizationResult.getBooleanExtra("isMvnoSupportedForSim2", false);
            return;
        }
        Log.w(this.logTag, "Customization result intent is null");
    }

    private void finishCustomization(int resultCode) {
        // The SIM serials are saved before initServices builds the page list. relaunchOmadm takes
        // over the choice of start page when omadmRelaunch is set.
        MainActivity.saveSimSerialNumbers(this);
        initServices();
        if (ProjectConfig.isCustomer13) {
            onRestorePages();
        } else {
            getWindow().setBackgroundDrawable(new ColorDrawable(-1));
        }
        if (this.omadmRelaunch) {
            relaunchOmadm();
        } else {
            advanceStep(true);
        }
    }

    protected void onRestorePages() {
    }

    protected void addPrepaidPortal(int index) {
        // Inserts the portal page at index and registers it in pageById. The list is not
        // renumbered here.
        PageConfig page = new PageConfig(this, "501/com.htc.setupwizard.VZW_PREPAID_PORTAL");
        Intent intent = page.getIntent();
        intent.putExtra("LaunchByIcon", false);
        intent.putExtra("LaunchedBy", "LaunchedByOOBE");
        this.pageList.add(index, page);
        this.pageById.put(page.getActivityCode(), page);
    }

    /**
     * currentStep is put one before the target so that advanceStep(true) lands on it. Example: with
     * the wifi page at index 3, currentStep becomes 2 and the wizard shows page 3. When connected,
     * the target is size, so the wizard runs off the end of the list (message 303). A missing wifi
     * page leaves currentStep as it is.
     */
    private void relaunchOmadm() {
        int index;
        if (Util.isNetworkConnected(this.logTag, this)) {
            Log.w(this.logTag, "OMADM relaunch, start from Google account");
            index = this.pageList.size();
        } else {
            Log.w(this.logTag, "OMADM relaunch, start from Wifi settings");
            index = findPageIndex(8);
            this.startedFromWifi = true;
        }
        if (index > -1) {
            this.currentStep = index - 1;
        }
        advanceStep(true);
    }

    protected void initServices() {
        // Order matters: the SIM state feeds FunctionSupport when prepareStepHelper prunes the
        // list. The receiver and the device-name helper are created only once. The wifi scan
        // service is only updated on a fresh launch.
        checkSimState();
        prepareStepHelper();
        if (statusReceiver == null) {
            statusReceiver = new SimHotswapRegistrar(this);
            statusReceiver.registerReceiver();
        }
        if (this.oopStartActivityCode == -1) {
            updateWifiService();
        }
        if (helper == null) {
            helper = new AutoSetDevNameHelper(this);
            helper.startAutoSetDevName(false, this.featureConfig);
        }
    }

    protected void refreshPageList() {
        updatePageIndices();
    }

    protected void updatePageIndices() {
        // Each page's result code becomes its index, and only the last page is marked final.
        // Example: with 4 pages, the codes are 0 to 3, index 3 is final, and a page at 2 that was
        // final before is cleared. addAppCloudStep relies on this flag.
        for (int i = 0; i < this.pageList.size(); i++) {
            PageConfig step = (PageConfig) this.pageList.get(i);
            step.setResultCode(i);
            if (i == this.pageList.size() - 1) {
                Log.w(this.logTag, "set FinalPage: " + step.getShortName());
                step.setFinalPage(true);
            } else if (step.isFinalPage()) {
                step.setFinalPage(false);
            }
        }
    }

    private void prepareStepHelper() {
        // FunctionSupport shares pageById and the challenge state and decides which activity codes
        // stay. The next-wizard page is appended after refreshPageList, so it is not renumbered
        // and the page before it keeps the final flag.
        if (this.featureConfig == null) {
            this.featureConfig = CustomizationReader.getInstance(this);
        }
        if (this.stepHelper == null) {
            this.stepHelper = new FunctionSupport(this, this, this.pageById, this.setupType, false, this.hasCustomization, htcAccountHelper, challengeState, pcoValue);
            if (this.stepHelper != null) {
                this.stepHelper.setStep2Supported(this.mvnoSupported);
                this.stepHelper.setStep56Supported(this.mvnoSupportedForSim2);
            }
        }
        try {
            Iterator iter = this.pageList.iterator();
            while (iter.hasNext()) {
                PageConfig step = (PageConfig) iter.next();
                int activityCode = step.getActivityCode();
                String actionName = step.getShortName();
                if (this.stepHelper != null && !this.stepHelper.isActivitySupported(activityCode)) {
                    if (verbose) {
                        Log.v(this.logTag, "Remove activity id = " + activityCode + ", " + actionName);
                    }
                    iter.remove();
                }
            }
        } catch (Exception e) {
            Log.w(this.logTag, " exception", e);
        }
        onCustomizePages();
        refreshPageList();
        if (this.setupType == ActivityMode.POST_R2G_SETUP_ACTIVITY || this.setupType == ActivityMode.NON_OWNER_OEM_POST_SETUP) {
            addGoogleSuwPage();
        }
        if (verbose) {
            for (int i = 0; i < this.pageList.size(); i++) {
                PageConfig step = (PageConfig) this.pageList.get(i);
                int activityCode = step.getActivityCode();
                String actionName = step.getShortName();
                Log.v(this.logTag, "Customized activity list id = " + activityCode + ", " + actionName);
            }
            Log.v(this.logTag, "After customize list, mExecutingActivityList size = " + this.pageList.size());
        }
    }

    protected void onCustomizePages() {
    }

    private void addGoogleSuwPage() {
        // Copies scriptUri, actionId and theme from this activity's launch intent so that the next
        // wizard continues the same script.
        PageConfig page = new PageConfig(this, "10000/com.android.wizard.NEXT");
        Intent intent = page.getIntent();
        Intent launchIntent = getIntent();
        String scriptUri = launchIntent.getStringExtra("scriptUri");
        String actionId = launchIntent.getStringExtra("actionId");
        String theme = launchIntent.getStringExtra("theme");
        Log.w(this.logTag, "Google SUW intent action:" + intent.getAction() + " scriptUri:" + scriptUri + " actionId:" + actionId + " theme:" + theme);
        intent.putExtra("scriptUri", scriptUri);
        intent.putExtra("actionId", actionId);
        intent.putExtra("theme", theme);
        intent.putExtra("com.android.setupwizard.ResultCode", -1);
        this.pageList.add(page);
        this.pageById.put(page.getActivityCode(), page);
    }

    private void handleOtaResult(int resultCode, Intent resultIntent) {
        // Reads "ota_result" with 26 as the default, so a missing setting counts as SIM absent.
        // Any value other than 26 or 9 leaves simAbsent unchanged.
        if (HTCSetupWizardConstants.RESULT_BACK_KEY == resultCode) {
            advanceStep(false);
            return;
        }
        int otaResultFromOffline = Settings.System.getInt(getContentResolver(), "ota_result", 26);
        if (otaResultFromOffline == 26) {
            simAbsent = true;
        } else if (otaResultFromOffline == 9) {
            simAbsent = false;
        } else {
            Log.w(this.logTag, "Get wrong OTA result");
        }
        advanceStep(true);
    }

    private void handleOtaSettingsResult(int resultCode, Intent resultIntent) {
        // Result 11 shows the wifi step. When OTA is required, the stored OTA result decides SIM
        // presence and may start the cloud helper, and checkAdditionalAccounts takes over the next
        // step.
        if (HTCSetupWizardConstants.RESULT_BACK_KEY == resultCode) {
            advanceStep(false);
            return;
        }
        if (11 == resultCode) {
            this.showWifi = true;
        }
        if (this.stepHelper.isVzwOtaRequired()) {
            otaResult = Settings.System.getInt(getContentResolver(), "ota_result", -1);
            if (otaResult == 0) {
                simAbsent = false;
                if (this.stepHelper.isVcastSupported() && htcAccountHelper != null && htcAccountHelper.getCloudHelper() != null) {
                    htcAccountHelper.getCloudHelper().startCloud();
                }
            } else {
                simAbsent = true;
            }
            checkAdditionalAccounts();
            return;
        }
        advanceStep(true);
    }

    private void handleHfaResult(int resultCode) {
        // A failed activation removes page 111 before the back or forward step.
        if (ChameleonHFAActivity.isHfaFailed()) {
            Log.d(this.logTag, "HFA failed, remove online pages");
            removeExecutingPage(111);
        }
        if (HTCSetupWizardConstants.RESULT_BACK_KEY == resultCode) {
            this.backToWifi = true;
            advanceStep(false);
            return;
        }
        this.backToWifi = false;
        advanceStep(true);
    }

    private void removeLaunchedPage(int step) {
        Log.w(this.logTag, "removeLaunchedActivityFromList(" + step + ")");
        // Searches only indices 0 to currentStep. A removal there also lowers currentStep so that
        // it still points at the same page. Example: with pages A, B, C and currentStep 2,
        // removing B leaves C at 1 and currentStep at 1.
        int execcutingActivityListSize = this.pageList.size();
        if (this.currentStep >= 0) {
            int i = 0;
            while (true) {
                if (i > this.currentStep || i >= execcutingActivityListSize) {
                    break;
                } else if (((PageConfig) this.pageList.get(i)).getActivityCode() == step) {
                    this.pageList.remove(i);
                    this.currentStep--;
                    break;
                } else {
                    i++;
                }
            }
            refreshPageList();
            return;
        }
        Log.w(this.logTag, "no launched activity from list");
    }

    protected void removeExecutingPage(int step) {
        Log.w(this.logTag, "removeActivityFromList(" + step + ")");
        // Searches from currentStep, or 0 before the first step, to the end and removes only the
        // first page with this code.
        int startIndex = this.currentStep < 0 ? 0 : this.currentStep;
        int execcutingActivityListSize = this.pageList.size();
        int i = startIndex;
        while (true) {
            if (i >= execcutingActivityListSize) {
                break;
            } else if (((PageConfig) this.pageList.get(i)).getActivityCode() == step) {
                this.pageList.remove(i);
                break;
            } else {
                i++;
            }
        }
        refreshPageList();
    }

    private void startOnlineService(Intent intent, int step, Bundle options) {
        // Step 8 is the wifi step and may show a connecting dialog, be skipped, or launch the wifi
        // page. Step 26 only adds the mail flag before launching.
        Log.v(this.logTag, "In startOnlineService, nRequestCode = " + step);
        if (step == 8) {
            // After an omadmRelaunch into the wifi step, the launch is held in connectTask and
            // message 210 shows the dialog. startedFromWifi is cleared so this happens only once.
            if (this.omadmRelaunch && !this.goingBack && this.startedFromWifi) {
                Log.w(this.logTag, "OMADM relaunch, show connecting dialog");
                if (this.onlineDialog == null) {
                    connectTask = new PendingLaunch(this, intent, step, options);
                    connectTask.showDialog = false;
                    this.handler.sendEmptyMessage(210);
                }
                this.startedFromWifi = false;
            } else if (ProjectConfig.isCustomer13
                    && ((!this.showWifi && (!PcoHelper.featureEnabled || pcoValue != 3))
                    || (!this.stepHelper.isVzwOtaRequired() && Util.isNetworkTypeConnected(this.logTag, this, ConnectivityManager.TYPE_WIFI)))) {
                // Under ProjectConfig.isCustomer13 the wifi step is skipped in the current
                // direction: when neither showWifi nor the PCO value 3 asks for it, or when OTA is
                // not required and wifi is already connected.
                Log.w(this.logTag, "skip wifi");
                advanceStep(this.goingBack ? false : true);
            } else if (!this.featureConfig.isShowMobileSwitch() && !this.featureConfig.isShowWifiList()) {
                // With neither the mobile switch nor the wifi list to show, the page has no
                // content; the direction comes from backToWifi.
                Log.v(this.logTag, "In startOnlineService, mBackToWifi = " + this.backToWifi + ", mbSIMAbsent = " + simAbsent);
                if (!this.backToWifi) {
                    controlWifiScanService(false);
                    advanceStep(true);
                } else {
                    advanceStep(false);
                }
            } else {
                controlWifiScanService(false);
                startWifiPage(intent, options);
            }
        } else {
            if (step == 26) {
                intent.putExtra("MailHuxResultOk", this.mailHuxResult);
            }
            startActivitySafely(intent, step, options);
        }
    }

    final void startConnectingDialog() {
        // connectTask must be set before this runs, because its requireInternet is read here.
        this.onlineDialog = ConnectingDialog.showConnectingDialog(this, new ConnectionStatusCallback(this), connectTask.requireInternet);
    }

    protected int findPageIndex(int activityCode) {
        // Returns the first index with this code, or -1 when the page is not in pageList.
        for (int i = 0; i < this.pageList.size(); i++) {
            if (activityCode == ((PageConfig) this.pageList.get(i)).getActivityCode()) {
                return i;
            }
        }
        Log.w(this.logTag, "activity code not found: " + activityCode);
        return -1;
    }

    private void startWithChallenge(Intent intent, int step, Bundle options) {
        intent.putExtra("isChallengeSupported", challengeState.supported);
        startActivitySafely(intent, step, options);
    }

    private void startAdvantagePage(Intent intent, int step, Bundle options) {
        // Under ProjectConfig.isCustomer4 with the account already present, page 111 is skipped in
        // the current direction.
        if (ProjectConfig.isCustomer4 && Util.hasAccountType(this, "com.htc.cs")) {
            Log.w(this.logTag, "skip Advantage");
            advanceStep(this.goingBack ? false : true);
            return;
        }
        startActivitySafely(intent, step, options);
    }

    private void startTellHtcPage(Intent intent, int step, Bundle options) {
        // The page's options come from FunctionSupport and featureConfig. The location and usage
        // defaults are sent only for the special-carrier setup.
        intent.putExtra("ShowTellHtc", this.stepHelper.isFeedbackAvailable());
        intent.putExtra("IsDefaultTellHtcChecked", this.defaultTellHtcChecked);
        if (this.stepHelper.isSpecialCarrierSetup()) {
            intent.putExtra("ShowBlinkfeed", this.featureConfig.isShowBlinkfeed());
            intent.putExtra("defaultPreciseLocation", this.featureConfig.getPreciseLocationChecked());
            intent.putExtra("defaultUsageData", this.featureConfig.getUsageDataChecked());
        } else {
            intent.putExtra("ShowBlinkfeed", false);
        }
        startActivitySafely(intent, step, options);
    }

    private void startBlinkfeedPage(Intent intent, int step, Bundle options) {
        intent.putExtra("ShowTellHtc", false);
        intent.putExtra("ShowBlinkfeed", true);
        intent.putExtra("defaultPreciseLocation", this.featureConfig.getPreciseLocationChecked());
        intent.putExtra("defaultUsageData", this.featureConfig.getUsageDataChecked());
        startActivitySafely(intent, step, options);
    }

    private void startTimezonePage(Intent intent, int step, Bundle options) {
        // Going forward with automatic timezone set, the page is skipped.
        if (!FunctionSupport.isAutoTimezoneSet(this)) {
            startActivitySafely(intent, step, options);
        } else {
            Log.d(this.logTag, "skip the Timezone page");
            advanceStep(true);
        }
    }

    @Override // android.app.Activity
    public void startActivityForResult(Intent intent, int step) {
        startActivityForResult(intent, step, null);
    }

    @Override // android.app.Activity
    public void startActivityForResult(Intent intent, int step, Bundle options) {
        // Request codes -1 and 63 are launched as they are and do not change startActivityCode.
        // Every other code is recorded first. When isExist is true, the common extras are added
        // and the code is routed to its page starter.
        Log.d(this.logTag, "startActivityForResult nRequestCode == " + step + ", mnCurStep == " + this.currentStep + ", isExist == " + this.isExist + ", options == " + options);
        if (step == -1) {
            startActivitySafely(intent, step, options);
        } else if (step == 63) {
            startActivitySafely(intent, step, options);
        } else {
            this.startActivityCode = step;
            if (!this.isExist) {
                startActivitySafely(intent, step, options);
                return;
            }
            // When the page just before is the customization page (1) and setup is to be skipped,
            // the wizard ends instead of launching.
            if (this.currentStep > 0 && ((PageConfig) this.pageList.get(this.currentStep - 1)).getActivityCode() == 1) {
                boolean isSkipSetupWizard = MainActivity.isSkipSetupWizard(this);
                Log.w(this.logTag, "startActivityForResult, isSkipSetupWizard = " + isSkipSetupWizard);
                if (isSkipSetupWizard) {
                    this.handler.sendEmptyMessage(302);
                    return;
                }
            }
            // The timezone page is dropped one step early when automatic timezone is already set,
            // so the next forward step does not land on it.
            if (this.currentStep + 1 < this.pageList.size() && ((PageConfig) this.pageList.get(this.currentStep + 1)).getActivityCode() == 13) {
                Log.d(this.logTag, "The step is before timezone, check isAutoSetTimeZone");
                if (FunctionSupport.isAutoTimezoneSet(this)) {
                    removeExecutingPage(13);
                }
            }
            prepareStepIntent(intent, step);
            switch (step) {
                case 1:
                    startCustomizationPage(intent, step, options);
                    return;
                case 2:
                case 56:
                    startSimCheckPage(intent, step, options);
                    return;
                case 8:
                case 26:
                    startOnlineService(intent, step, options);
                    return;
                case 13:
                    startTimezonePage(intent, step, options);
                    return;
                case 33:
                    // Reaching the OTA page going backward clears showWifi, which hides the wifi
                    // step again on the next forward pass.
                    if (this.goingBack && this.showWifi) {
                        this.showWifi = false;
                    }
                    startOtaPage(intent, step, options);
                    return;
                case 36:
                    startTellHtcPage(intent, step, options);
                    return;
                case 37:
                    startBlinkfeedPage(intent, step, options);
                    return;
                case 41:
                    // Page 41 runs only when the wifi step is shown and the PCO value is not 2, or
                    // when a prepaid redirect was requested.
                    if ((this.showWifi && pcoValue != 2) || prepaidRedirect) {
                        intent.putExtra("prepaid_redirect", prepaidRedirect);
                        startActivitySafely(intent, step, options);
                        return;
                    }
                    advanceStep(this.goingBack ? false : true);
                    return;
                case 42:
                    startCloudWelcome(intent, step, options);
                    return;
                case 49:
                    intent.setClassName("com.tmobile.pr.mytmobile", "com.tmobile.pr.mytmobile.iqtoggle.ui.IQToggleActivity");
                    startActivitySafely(intent, step, options);
                    return;
                case 55:
                    startWithChallenge(intent, step, options);
                    return;
                case 57:
                    startLanguagePage(intent, step, options);
                    return;
                case 58:
                    startSummaryPage(intent, step, options);
                    return;
                case 60:
                    if (ChameleonHFAActivity.isHfaSkipped()) {
                        Log.i(this.logTag, "skip HFA");
                        advanceStep(this.goingBack ? false : true);
                        return;
                    }
                    startActivitySafely(intent, step, options);
                    return;
                case 67:
                    intent.putExtra("is_network_required", challengeState.isChallengeNeeded());
                    intent.putExtra("useImmersiveMode", true);
                    // The back button is hidden only when ProjectConfig.isCustomer13, a prepaid
                    // redirect and a required challenge all hold.
                    intent.putExtra("hide_back_button", !ProjectConfig.isCustomer13 || !prepaidRedirect || !challengeState.isChallengeNeeded() ? false : true);
                    startActivitySafely(intent, step, options);
                    return;
                case 68:
                    startSimWarningPage(intent, step, options);
                    return;
                case 100:
                    startWelcomePage(intent, step, options);
                    return;
                case 111:
                    startAdvantagePage(intent, step, options);
                    return;
                case 201:
                    startProgressPage(intent, step, options);
                    return;
                case 301:
                    this.fromVzwPortal = true;
                    startActivitySafely(intent, step, options);
                    return;
                case 501:
                    intent.putExtra("pco_value", pcoValue);
                    startActivitySafely(intent, step, options);
                    return;
                case 701:
                    intent.putExtra("com.sprint.wizard.extra.activityForResult", true);
                    startActivitySafely(intent, step, options);
                    return;
                default:
                    startActivitySafely(intent, step, options);
                    return;
            }
        }
    }

    private void startSummaryPage(Intent intent, int step, Bundle options) {
        // Passes the SIM, account-flow, PCO and challenge state that the summary page shows.
        intent.putExtra("SIMCardAbsent", !simAbsent);
        intent.putExtra("IsBuASupported", htcAccountHelper != null && htcAccountHelper.isBaFlow());
        intent.putExtra("pco_value", pcoValue);
        intent.putExtra("isChallengeSupported", challengeState.supported);
        startActivitySafely(intent, step, options);
    }

    private void startSimWarningPage(Intent intent, int step, Bundle options) {
        // Going backward, page 68 is never shown. The OTA page is put back at currentStep + 1 if
        // result 11 had removed it, and the wizard keeps moving back. Example: at index 2 the OTA
        // page returns at 3.
        if (this.goingBack) {
            Log.i(this.logTag, "enter language selection by back key");
            this.simDialogPerformed = false;
            if (this.simDialogResultCode == 11) {
                this.showWifi = false;
                Log.i(this.logTag, "add back OTA");
                insertPage(this.currentStep + 1, 33);
            }
            advanceStep(false);
            return;
        }
        startActivitySafely(intent, step, options);
    }

    private void startOtaPage(Intent intent, int step, Bundle options) {
        intent.putExtra("IsNeedOTA", this.stepHelper.isVzwOtaRequired());
        intent.putExtra("IsBuASupported", htcAccountHelper != null && htcAccountHelper.isBaFlow());
        intent.putExtra("pco_value", pcoValue);
        startActivitySafely(intent, step, options);
    }

    private void startCloudWelcome(Intent intent, int step, Bundle options) {
        // The cloud welcome page is skipped unless OTA is required and succeeded, the cloud is not
        // done, the cloud helper exists, and PCO value 3 is not in effect.
        if (!this.stepHelper.isVzwOtaRequired() || otaResult != 0 || VzwCloudHelper.isCloudDone(this) || htcAccountHelper == null || htcAccountHelper.getCloudHelper() == null || (PcoHelper.featureEnabled && pcoValue == 3)) {
            Log.w(this.logTag, "skip Cloud welcome");
            advanceStep(this.goingBack ? false : true);
            return;
        }
        Runnable task = new LaunchPageTask(this, intent, step, options);
        VzwCloudHelper cloud = htcAccountHelper.getCloudHelper();
        // When the cloud pages are ready and no selections have been sent, the page launches now.
        // Otherwise cloudPending is set and the helper runs the task or the abort callback later.
        if (cloud.hasPages() && !cloud.hasSentSelections()) {
            runOnUiThread(task);
        } else {
            Runnable abort = new UiNotReadyTask(this);
            this.cloudPending = true;
            cloud.requestUi(task, abort);
        }
    }

    private void prepareStepIntent(Intent intent, int step) {
        // Every routed page gets these extras. "GoToNextStep" tells the page the current
        // direction.
        startAppCloudIntentPrep(intent, step);
        intent.putExtra("LaunchByIcon", false);
        intent.putExtra("LaunchedNotByOOBE", false);
        intent.putExtra("GoToNextStep", !this.goingBack);
        intent.putExtra("LaunchedByR2G", this.setupType != ActivityMode.NONE);
        intent.putExtra("LaunchedByGoogleSUW", true);
    }

    // Marks the page as the first one, which finishes the wizard when its back key is pressed.
    protected void startAppCloudIntentPrep(Intent intent, int step) {
        boolean firstActivity;
        // A page counts as first when it is at index 0, directly follows the customization page
        // (1), or directly follows page 301 while fromVzwPortal is false. Example: at index 3 with
        // page 1 at index 2, it is first.
        if (isBackNavigation()) {
            if (this.currentStep == 0) {
                firstActivity = true;
            } else if (this.currentStep > 0 && 1 == ((PageConfig) this.pageList.get(this.currentStep - 1)).getActivityCode()) {
                firstActivity = true;
            } else if (this.currentStep <= 0 || 301 != ((PageConfig) this.pageList.get(this.currentStep - 1)).getActivityCode() || this.fromVzwPortal) {
                firstActivity = false;
            } else {
                firstActivity = true;
            }
        } else {
            firstActivity = false;
        }
        if (firstActivity) {
            this.firstActivityCode = step;
            Log.d(this.logTag, "Finish by back key = " + firstActivity + ", mFirstActivity = " + this.firstActivityCode);
        } else {
            Log.v(this.logTag, "Need to back to previous activity after back key pressed");
        }
        intent.putExtra("SelfFinishBackKeyPressed", firstActivity);
    }

    protected boolean isBackNavigation() {
        // Hook; returning false never marks a page as first, so back from any page only steps
        // backward.
        return true;
    }

    private void startPhoneFunctionPage(Intent intent, int step, Bundle options) {
        intent.putExtra("PhoneFunction", this.phoneFunction);
        startActivitySafely(intent, step, options);
    }

    private void startOobeLock(int step) {
        // Uses request code 63, so startActivityForResult launches it without touching
        // startActivityCode. onActivityResult handles 63 before its request-code check.
        Intent intent = new Intent();
        intent.setClass(this, OOBELockActivity.class);
        intent.putExtra("SelfFinishBackKeyPressed", true);
        startActivityForResult(intent, step);
    }

    private void startWelcomePage(Intent intent, int step, Bundle options) {
        // Without a wifi page in the list, the welcome page is asked to check the connection
        // itself.
        if (!isOobeDefaultTimeSetCheck()) {
            Log.i(this.logTag, "welcome check connection");
            intent.putExtra("CheckConnection", true);
        }
        intent.putExtra("isChallengeSupported", challengeState.supported);
        intent.putExtra("isChallengeRequired", challengeState.challengeRequired);
        startPhoneFunctionPage(intent, step, options);
    }

    private void startLanguagePage(Intent intent, int step, Bundle options) {
        // Going backward into the language page resets the SIM dialog state and restores the OTA
        // page after it if result 11 had removed it. Unlike page 68, the page is still shown.
        if (this.goingBack) {
            Log.i(this.logTag, "enter language selection by back key");
            this.simDialogPerformed = false;
            if (this.simDialogResultCode == 11) {
                this.showWifi = false;
                Log.i(this.logTag, "add back OTA");
                insertPage(this.currentStep + 1, 33);
            }
        }
        intent.putExtra("isChallengeSupported", challengeState.supported);
        intent.putExtra("isChallengeRequired", challengeState.challengeRequired);
        startPhoneFunctionPage(intent, step, options);
    }

    private boolean isOobeDefaultTimeSetCheck() {
        return -1 != findPageIndex(8);
    }

    private void startSimCheckPage(Intent intent, int step, Bundle options) {
        // Only multi-SIM devices get the slot number and that slot's phone type; page 2 gets slot
        // 1 and page 56 gets slot 2.
        if (this.multiSim) {
            if (step == 2) {
                intent.putExtra("Slot", 1);
                intent.putExtra("Type", this.slot1PhoneType);
            } else if (step == 56) {
                intent.putExtra("Slot", 2);
                intent.putExtra("Type", this.slot2PhoneType);
            }
        }
        Util.skipStartingWindow(this);
        startActivitySafely(intent, step, options);
    }

    private void startProgressPage(Intent intent, int step, Bundle options) {
        Bundle data = new Bundle();
        data.putInt("ProgressBarNumber", 0);
        data.putInt("ProgressBarMaxNumber", 0);
        intent.putExtras(data);
        startActivitySafely(intent, step, options);
    }

    final void startActivitySafely(Intent intent, int request, Bundle options) {
        // A missing activity skips the page in the current direction. Any other exception is only
        // logged, so the wizard stays on the current step.
        try {
            super.startActivityForResult(intent, request, options);
        } catch (ActivityNotFoundException e) {
            Log.w(this.logTag, "ActivityNotFoundException, nRequestCode = " + request);
            advanceStep(!this.goingBack);
        } catch (Exception e2) {
            Log.w(this.logTag, "startActivity exception, nRequestCode = " + request, e2);
        }
    }

    private void startCustomizationPage(Intent intent, int step, Bundle options) {
        Log.w(this.logTag, "Customization has not run.");
        startActivitySafely(intent, step, options);
    }

    protected void startGoogleSuwFlow() {
        // googleSuwReturn marks that the next wizard was entered from here before it is started
        // with result code 100.
        googleSuwReturn = true;
        startNextSuwStep(100);
    }

    private void startWifiPage(Intent intent, Bundle options) {
        controlWifiScanService(false);
        if (this.featureConfig != null) {
            // The mobile switch is never shown under ProjectConfig.isCustomer13. The long
            // connecting timeout applies only to those projects when activation was skipped.
            intent.putExtra("isShowMobile", !ProjectConfig.isCustomer13 && this.featureConfig.isShowMobileSwitch());
            intent.putExtra("isShowWifi", this.featureConfig.isShowWifiList());
            intent.putExtra("isPromptMobileAlert", this.featureConfig.isPromptMobileWarning());
        }
        if (ProjectConfig.isCustomer10Or85Or98 && ChameleonHFAActivity.isHfaSkipped()) {
            intent.putExtra("UseConnectingLongTimeout", true);
        }
        Util.skipStartingWindow(this);
        startPhoneFunctionPage(intent, 8, options);
    }

    protected void disableWifiIfNoNetwork() {
        // Wifi is turned off and the "wifi_on" setting set to 0 when there is no saved network or
        // wifi is not connected, and the wifi page never saw a connection. Example: two saved
        // networks but no connection and no earlier connection still turns wifi off.
        WifiManager wifiMgr = (WifiManager) getSystemService("wifi");
        if (wifiMgr == null) {
            Log.w(this.logTag, "wifiMgr null");
            return;
        }
        List<WifiConfiguration> arWifiConf = wifiMgr.getConfiguredNetworks();
        Log.d(this.logTag, "disableWiFiIfNoWiFiNwk()  mbWiFiHaveBeenConnected = " + wifiConnected);
        if ((arWifiConf == null || arWifiConf.size() <= 0 || !Util.isNetworkTypeConnected(this.logTag, this, ConnectivityManager.TYPE_WIFI)) && !wifiConnected) {
            if (wifiMgr.isWifiEnabled()) {
                Log.d(this.logTag, "Set wifi disable");
                wifiMgr.setWifiEnabled(false);
            }
            Settings.Global.putInt(getContentResolver(), "wifi_on", 0);
        } else if (arWifiConf != null) {
            int number = arWifiConf.size();
            Log.v(this.logTag, "total wifi configurated network number = " + number);
        } else {
            Log.w(this.logTag, "arWifiConf == null");
        }
    }

    private void checkSimState() {
        int phoneType;
        int simState1;
        // On multi-SIM devices, the SIM counts as absent only when both slots report state 1. A
        // slot with no subscription id gets phone type 0.
        this.multiSim = false;
        TelephonyManager telMgr = TelephonyManager.from(this);
        if (telMgr != null && telMgr.isMultiSimEnabled()) {
            this.multiSim = true;
            int simState = telMgr.getSimState(0);
            int simState2 = telMgr.getSimState(1);
            Log.d(this.logTag, "SIM state = " + simState + ", SIM2 state = " + simState2);
            simAbsent = 1 == simState && 1 == simState2;
            int subId1 = Util.getSubIdForSlot(0);
            if (subId1 != -1) {
                simState1 = telMgr.getCurrentPhoneType(subId1);
            } else {
                simState1 = 0;
            }
            this.slot1PhoneType = simState1;
            int subId2 = Util.getSubIdForSlot(1);
            if (subId2 != -1) {
                phoneType = telMgr.getCurrentPhoneType(subId2);
            } else {
                phoneType = 0;
            }
            this.slot2PhoneType = phoneType;
        }
        if (!this.multiSim) {
            if (telMgr != null) {
                phoneType = telMgr.getPhoneType();
                simState1 = telMgr.getSimState();
            } else {
                simState1 = 0;
                phoneType = 0;
            }
            Log.d(this.logTag, "phoneType=" + phoneType + ", simState=" + simState1);
            // On single-SIM devices, state 1 means absent, except with phone type 2 when
            // MainActivity.isSimSupported is false.
            if (simState1 != 1 || (phoneType == 2 && !MainActivity.isSimSupported())) {
                simAbsent = false;
            } else {
                simAbsent = true;
            }
        }
        Log.v(this.logTag, "handle SIM State after Customization, mbSIMAbsent = " + simAbsent);
    }

    protected void loadActivityList(int configId) {
        // An empty or missing array returns early and leaves the previous lists in place. Each
        // entry is kept when its activity is installed or its action resolves; the AppCloud page
        // (131) is also kept when only its package is installed. With duplicate codes pageList
        // keeps both pages, but pageById keeps only the last.
        String[] actionStrRsc = getResources().getStringArray(configId);
        if (actionStrRsc == null || actionStrRsc.length <= 0) {
            Log.w(this.logTag, "invalid config array");
            return;
        }
        this.pageList.clear();
        this.pageById.clear();
        for (int i = 0; i < actionStrRsc.length; i++) {
            if (verbose) {
                Log.v(this.logTag, "Activity string = " + actionStrRsc[i]);
            }
            PageConfig page = new PageConfig(this, actionStrRsc[i]);
            if (Util.isActivityInstalled(this, page.getPackageName(), page.getClassName()) || Util.isIntentActionAvailable(this, page.getAction())) {
                this.pageList.add(page);
                this.pageById.put(page.getActivityCode(), page);
            } else if (page.getActivityCode() != 131 || !Util.isPackageInstalled(this, page.getPackageName())) {
                Log.w(this.logTag, "Fail to Add Activity id= " + page.getActivityCode() + "==>" + actionStrRsc[i]);
            } else {
                this.pageList.add(page);
                this.pageById.put(page.getActivityCode(), page);
            }
        }
        initAppCloudState();
    }

    private void initAppCloudState() {
        // appCloudAdded follows whether the AppCloud page survived loading, and any tail left from
        // an earlier list is dropped.
        PageConfig step = (PageConfig) this.pageById.get(131);
        if (step != null) {
            Log.w(this.logTag, "[Appcloud] Add default AppCloud StepSetting.");
            this.appCloudAdded = true;
        } else {
            Log.w(this.logTag, "[Appcloud] No default AppCloud StepSetting.");
            this.appCloudAdded = false;
        }
        this.appCloudTail.clear();
    }

    protected void insertPage(int index, int activityCode) {
        // Only a page that was loaded and that FunctionSupport still supports goes back in, so
        // stepHelper must exist. The list is renumbered even when nothing is inserted.
        PageConfig step = (PageConfig) this.pageById.get(activityCode);
        if (step != null && this.stepHelper.isActivitySupported(activityCode)) {
            this.pageList.add(index, step);
        }
        refreshPageList();
    }
}
