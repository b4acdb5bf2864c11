/*
 * Runs a first-run setup wizard as a single activity that launches each setup page in turn and
 * reacts to each page's result. Pages come from a string-array resource parsed into PageConfig
 * entries and are filtered by what is installed and by FunctionSupport. The pages kept are held in
 * executingActivityList, while activityById holds every known entry by its code so that pages can
 * be removed and inserted again later. currentStep indexes that list: advanceStep moves it and
 * posts a handler message, startActivityForResult dispatches on the page code to add extras or
 * skip the page, and onActivityResult maps each page's result back onto advanceStep. The finish
 * paths mark setup complete and start the home screen, and doPostFinish undoes the status bar, key
 * and receiver changes exactly once.
 */
package com.htc.android.htcsetupwizard;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlarmManager;
import android.app.StatusBarManager;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.setupwizardlib.SetupWizardLayout;
import com.htc.android.htcsetupwizard.activity.ChameleonHFAActivity;
import com.htc.android.htcsetupwizard.activity.CloudBackupVzwActivity;
import com.htc.android.htcsetupwizard.activity.CloudCautionVzwActivity;
import com.htc.android.htcsetupwizard.activity.CloudNetworkVzwActivity;
import com.htc.android.htcsetupwizard.activity.CloudWelcomeVzwActivity;
import com.htc.android.htcsetupwizard.activity.OOBELockActivity;
import com.htc.android.htcsetupwizard.activity.SetupAdditionalAccountsActivity;
import com.htc.android.htcsetupwizard.receiver.SimHotswapReceiver;
import com.htc.android.htcsetupwizard.utils.AutoSetDevNameHelper;
import com.htc.android.htcsetupwizard.utils.CapabilityStatus;
import com.htc.android.htcsetupwizard.utils.FrpHelper;
import com.htc.android.htcsetupwizard.utils.PcoHelper;
import com.htc.android.htcsetupwizard.utils.PostSetupTasks;
import com.htc.android.htcsetupwizard.utils.ProcessingDialog;
import com.htc.lib.debug.DebugConfig;
import com.htc.lib1.cc.util.HtcCommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MainActivity extends Activity implements CustomizationSource
{
  /**
   * Parameters for the connecting dialog that is waiting to be shown. They are set just before
   * message 210 is sent. Because the field is static it outlives a recreated activity, and
   * doMainFunc sends 210 again when it is still set.
   */
  static ConnectingDialogParams connectingDialogTask;
  private static final boolean debugEnabled = DebugConfig.DEBUG;
  /**
   * A non-null value means this code has disabled status bar features. enableStatusBar resets it
   * to null, so the disable call runs at most once per enable.
   */
  private static StatusBarManager ms_pStatusBarMan = null;
  /**
   * Set in onCreate. getStartActivityCode and markRelaunching read it so that other classes can
   * reach the running wizard.
   */
  static MainActivity instance = null;
  /**
   * Written by handleSimState and by the two OTA result handlers. It is static so that isSimAbsent
   * can report it without an instance.
   */
  private static boolean simAbsent = false;
  /**
   * Latches to true once the Wi-Fi page returns while Wi-Fi is connected. While it is true,
   * disableWifiIfNoNetwork leaves Wi-Fi on.
   */
  private static boolean wifiHaveBeenConnected = false;
  /**
   * Read once when the class loads. onCreate reads the properties again for system launches, so a
   * property changed after class load still takes effect.
   */
  public static boolean skipSetupWizard = isSkipSetupProperty();

  private CustomizationReader customization;
  private boolean defaultTellHtcChecked;
  private boolean finishCalled;
  private boolean postFinishExecuted;
  /**
   * Set through markRelaunching. onActivityResult then only runs doPostFinish, and doPostFinish
   * skips writing settings, restoring the status bar and stopping the scan service.
   */
  boolean relaunching;
  private boolean mvnoSupported;
  private boolean mvnoSupportedForSim2;
  ConnectingDialog connectingDialog;
  private Locale mLocale;
  /**
   * Holds a result that arrived before doMainFunc finished. doMainFunc also uses its requestCode
   * to correct the restored page code.
   */
  ActivityResultParams pendingActivityResult;
  private String versionInfo;
  /**
   * Created lazily in customizeActivityList. prepareWifiStep, controlWifiScanService,
   * addActivityAt and the page starters dereference it, so they must run after the list has been
   * customized.
   */
  private FunctionSupport stepFilter;

  /**
   * Passed into PostSetupTasks below, so both objects share one dialog, which doPostFinish
   * dismisses.
   */
  ProcessingDialog oobe_helper = new ProcessingDialog(this);
  PostSetupTasks saveRestoreHelper = new PostSetupTasks(this, oobe_helper);
  private AutoSetDevNameHelper settingsWriter = new AutoSetDevNameHelper(this);
  /**
   * Set while the cloud pages are waiting for their UI. isBackNavigation reports false while it is
   * set.
   */
  boolean hasPendingAction = false;
  int pollCount = 0;
  Handler mHandler = new ActivityHandler(this);
  /**
   * Index into executingActivityList. The value -1 means no page has been reached yet, so the
   * first forward advance lands on index 0.
   */
  int currentStep = -1;
  private int otaResult = -1;
  /**
   * Guards the override of finish so that its post-setup tasks or broadcast run only once.
   */
  private boolean finishRequested = false;
  boolean paused = false;
  private boolean frpDataCollection = false;
  private boolean mPhoneFunction = true;
  /**
   * The ordered pages that will actually run. Every helper that adds or removes a page calls
   * updatePageIndexes afterwards, so each page's result code stays equal to its position.
   */
  private ArrayList executingActivityList = new ArrayList<>();
  /**
   * Every loaded or inserted PageConfig, keyed by code. Entries stay here after they are removed
   * from executingActivityList, which lets addActivityAt put a page back by its code.
   */
  private SparseArray activityById = new SparseArray<>();
  private ArrayList activityNames = new ArrayList<>();
  /**
   * Pages that followed the code-131 page when it was last removed. addAppCloud uses them to find
   * where to put the page back.
   */
  private ArrayList appCloudTailList = new ArrayList<>();
  /**
   * Whether the code-131 page is currently in the executing list. handleAppCloud compares it with
   * live availability to decide whether to add or remove the page.
   */
  private boolean mbAddAppCloud = false;
  private WifiManager WiFiMgr = null;
  /**
   * Records whether the last back result came from a page directly after the Wi-Fi page.
   * startOnlineService uses it to choose its skip direction.
   */
  private boolean backToWifi = false;
  /**
   * Direction of the most recent move. Pages that decide to skip use goingBack ? false : true so
   * that the skip continues in that same direction.
   */
  boolean goingBack = false;
  boolean googleLoginDone = false;
  private boolean mailHuxResultOk = true;
  private boolean simDialogPerformed = false;
  private int simDialogResultCode = 0;
  private boolean showWifi = false;
  /**
   * Initialized from an overridable hook during construction. It is declared before cloudHelper,
   * whose constructor receives it, so the order of these field declarations matters.
   */
  boolean launchedByIcon = isIconLaunch();
  /**
   * Request code of the page that putCommonExtras last marked as first. A back result from that
   * page finishes the wizard instead of stepping back.
   */
  private int firstActivityCode = -1;
  private ActivityMode setupMode = getSetupMode();
  private boolean cnAvailable = true;
  private boolean backAnimation = false;
  /**
   * Suppresses the slide animation until the wizard first moves past index 1.
   */
  private boolean firstTransition = true;
  private boolean multiSim = false;
  private int slot1PhoneType = 0;
  private int slot2PhoneType = 0;
  private boolean cslLaunched = false;
  boolean activityStarted = false;
  private boolean mainFuncDone = false;
  /**
   * Code of the page most recently started through startActivityForResult, except for codes -1 and
   * 63. onActivityResult ignores results from other codes, and the value is saved under
   * recoverStartActivityCode.
   */
  private int startActivityCode = -1;
  /**
   * Code restored from saved state, or -1 on a fresh start. getCustomizationId exposes it.
   */
  private int restoredActivityCode = -1;
  /**
   * The last request code that was handled. A second result with the same code is dropped as a
   * duplicate, and the value is reset to -1 where a repeat must be allowed.
   */
  int lastRequestCode = -1;
  CapabilityStatus frpStatus = new CapabilityStatus();
  boolean omadmRelaunch = false;
  private boolean omadmFlag = false;
  private int pcoValue = -1;
  private boolean prepaidRedirect = false;
  private boolean afterPrepaidPortal = false;
  /**
   * Receives launchedByIcon, which is already initialized at this point because field initializers
   * run in declaration order.
   */
  private VzwServicesManager cloudHelper = new VzwServicesManager(this, launchedByIcon);

  // Key receiver
  private BroadcastReceiver mKeyFilterReceiver = null;
  private SimHotswapReceiver mSimHotswapReceiver = null;

  // Locale receiver
  private BroadcastReceiver mLocaleChangeReceiver = null;

  /**
   * Cached Wi-Fi default state from the customization reader. The value -1 means it has not been
   * read yet.
   */
  private int provisionState = -1;

  public static boolean isSimAbsent() {
    return simAbsent;
  }

  @Override
  public CustomizationReader getCustomizationReader() {
    return customization;
  }

  /**
   * Hook for subclasses. It is called from a field initializer, so an override runs while the
   * object is still being constructed.
   */
  protected boolean isIconLaunch() {
    return false;
  }

  /**
   * Hook for subclasses, also evaluated during construction. NONE is the mode for a normal
   * first-run launch; other modes change the back and skip rules.
   */
  protected ActivityMode getSetupMode() {
    return ActivityMode.NONE;
  }

  @Override
  public int getCustomizationId() {
    // Returns the page code restored from saved state, so on a fresh start this is -1.
    return restoredActivityCode;
  }

  /**
   * Restores all status bar features and drops the cached manager, so a later disableStatusBar
   * fetches it again.
   */
  private void enableStatusBar() {
    Log.w("OOBE_MainActivity", "enableStatusBar");
    if (ms_pStatusBarMan != null) {
      Log.i("OOBE_MainActivity", " disable none");
      ms_pStatusBarMan.disable(StatusBarManager.DISABLE_NONE);
      ms_pStatusBarMan = null;
    }
  }

  /**
   * Only acts when nothing is cached, so repeated calls do not stack disables. The mask passed is
   * a fixed constant, and the log line names the features it is meant to block.
   */
  private void disableStatusBar() {
    Log.w("OOBE_MainActivity", "disableStatusBar");
    if (ms_pStatusBarMan == null) {
      ms_pStatusBarMan = (StatusBarManager) getApplicationContext().getSystemService(Context.STATUS_BAR_SERVICE);
      if (ms_pStatusBarMan != null) {
        Log.i("OOBE_MainActivity", " disable status bar, recent, home, and search");
        ms_pStatusBarMan.disable(60882944);
      }
    }
  }

  /**
   * Registers a high-priority receiver for camera button broadcasts so the wizard can intercept
   * them. Icon launches skip this, and a receiver that is already registered is not registered
   * twice.
   */
  private void disableKeys() {
    Log.w("OOBE_MainActivity", "disableKeys");
    if (launchedByIcon || mKeyFilterReceiver != null) {
      return;
    }
    mKeyFilterReceiver = new AbortBroadcastReceiver(this);
    IntentFilter iFilter = new IntentFilter();
    iFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
    iFilter.addCategory(Intent.CATEGORY_DEFAULT);
    iFilter.addAction(Intent.ACTION_CAMERA_BUTTON);
    // If the reflective lookup fails, the filter keeps only the camera action and registration
    // still goes ahead.
    try {
      // Action only present on some builds, so it is looked up by name
      iFilter.addAction((String) Intent.class.getField("ACTION_CAMCORDER_BUTTON").get(null));
    } catch (Exception e) {
      e.printStackTrace();
      Log.d("OOBE_MainActivity", "no Intent.ACTION_CAMERA_BUTTON");
    }
    // Registered as exported so that button broadcasts sent by the system from outside this app
    // still reach the receiver.
    registerReceiver(mKeyFilterReceiver, iFilter, Context.RECEIVER_EXPORTED);
    Log.d("OOBE_MainActivity", "mKeyFilterReceiver registered");
  }

  private void enableKeys() {
    Log.w("OOBE_MainActivity", "enableKeys");
    if (mKeyFilterReceiver != null) {
      unregisterReceiver(mKeyFilterReceiver);
      mKeyFilterReceiver = null;
      Log.d("OOBE_MainActivity", "mKeyFilterReceiver unregistered");
    }
  }

  /**
   * Unregistering is wrapped so that a receiver which is no longer registered does not stop the
   * rest of doPostFinish.
   */
  private void unregisterSimHotswapReceiver() {
    if (mSimHotswapReceiver != null) {
      try {
        unregisterReceiver(mSimHotswapReceiver);
      } catch (Exception e) {
        Log.w("OOBE_MainActivity", "unregisterSimHotswapReceiver", e);
      }
      mSimHotswapReceiver = null;
    }
  }

  /**
   * Registers at most once. It listens for SIM state changes and is called on restore and from
   * restartSetup.
   */
  private void registerSimHotswapReceiver() {
    if (mSimHotswapReceiver == null) {
      mSimHotswapReceiver = new SimHotswapReceiver();
      IntentFilter filter = new IntentFilter();
      filter.addAction("android.intent.action.SIM_STATE_CHANGED");
      registerReceiver(mSimHotswapReceiver, filter);
      Log.w("OOBE_MainActivity", "registerSimHotswapReceiver");
    }
  }

  /**
   * Completes setup and leaves for the home screen. setSetupComplete runs before the broadcast,
   * and finishCalled is set so that onPause runs doPostFinish. super.finish skips the post tasks
   * that the finish override would start. The launcher swap happens only if a page was reached,
   * that is when currentStep is 0 or more.
   */
  void startNextHomeAndFinish(Intent intent) {
    Log.w("OOBE_MainActivity", "startNextHomeAndFinish");
    markSetupComplete();
    sendSetupFinishedBroadcast(this, launchedByIcon);
    finishCalled = true;
    Log.w("OOBE_MainActivity", "super finish");
    super.finish();
    if (currentStep >= 0) {
      Util.disableComponent(this, MainActivity.class);
      Util.enableLaunchEntry(this);
    }
    startHomeActivity(intent);
  }

  /**
   * Turns the given intent, or a new one, into a home intent. Any package the caller set is kept,
   * which is how onCreate can target a specific setup package. A missing home activity is only
   * logged.
   */
  private void startHomeActivity(Intent intent) {
    if (intent == null) {
      intent = new Intent();
    }
    intent.setAction(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_HOME);
    intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      startActivity(intent);
    } catch (ActivityNotFoundException e) {
      Log.w("OOBE_MainActivity", "HOME activity not found!");
    }
  }

  /**
   * Writes only USER_SETUP_COMPLETE, and only for the primary user when shouldShowWizard is false.
   */
  private void markSetupCompleteIfNeeded() {
    if (shouldShowWizard(this) == false && Util.isPrimaryUser()) {
      Settings.Secure.putInt(getContentResolver(),
              Settings.Secure.USER_SETUP_COMPLETE, 1);
    }
  }

  /**
   * Same conditions as markSetupCompleteIfNeeded, but it also marks the device as provisioned
   * before the user flag is written.
   */
  private void markSetupComplete() {
    if (shouldShowWizard(this) == false && Util.isPrimaryUser()) {
      markDeviceProvisioned();
      Settings.Secure.putInt(getContentResolver(),
              Settings.Secure.USER_SETUP_COMPLETE, 1);
    }
  }

  private void markDeviceProvisioned() {
    Settings.Global.putInt(getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
  }

  public static boolean isUserSetupCompleted(Context context) {
    // A missing setting reads as 0, so a device that never wrote the flag counts as not complete.
    boolean completed = Settings.Secure.getInt(context.getContentResolver(),
            Settings.Secure.USER_SETUP_COMPLETE, 0) != 0;
    Log.w("OOBE_MainActivity", "isUserSetupCompleted: " + completed);
    return completed;
  }

  public static boolean shouldShowWizard(Context context) {
    // True only when the project config flag is on, FunctionSupport finds the matching installed
    // package, and the skip property is not set.
    return ProjectConfig.supportsSynchronoss && FunctionSupport.isSynchronossInstalled(context)
            && !skipSetupWizard;
  }

  @Override
  protected void onNewIntent(Intent intent) {
    Log.i("OOBE_MainActivity", "onNewIntent");
    super.onNewIntent(intent);
    if (intent != null) {
      // An OOBE_Finish extra of 1 finishes through the override of finish, so the post-setup tasks
      // still run. Any other value, or no extra, is ignored.
      int finishMainActivity = intent.getIntExtra("OOBE_Finish", 0);
      if (finishMainActivity == 1) {
        Log.w("OOBE_MainActivity", "OOBE finished!");
        finish();
      }
    }
  }

  /**
   * Builds the page list and positions currentStep, either fresh or from saved state, and then
   * sets mainFuncDone. Results that arrive earlier are parked, and the final messages let the
   * handler resume parked results, the connecting dialog and polling.
   */
  void doMainFunc(Bundle savedInstanceState) {
    int nCurStep;
    // Defaults to true when the property is absent. The value is passed to pages as PhoneFunction.
    mPhoneFunction = SystemProperties.getBoolean("ro.phone.function", true);
    Log.d("OOBE_MainActivity", "mbPhoneFunc = " + mPhoneFunction);
    if (WiFiMgr == null) {
      Log.w("OOBE_MainActivity", "mWiFiMgr null, get mWiFiMgr again");
      WiFiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
    }
    // Must run before any findActivityIndex call below, because those calls search the list it
    // fills.
    loadActivityList();
    if (isFinishing()) {
      Log.w("OOBE_MainActivity", "doMainFunc: isFinishing");
      return;
    }
    if (launchedByIcon) {
      mvnoSupported = FunctionSupport.isMvnoSupported(this);
      mvnoSupportedForSim2 = FunctionSupport.isMvnoSupportedForSim2(this);
    }
    // Cleared so that a fresh start reports -1 through getCustomizationId.
    restoredActivityCode = -1;
    Log.d("OOBE_MainActivity", "savedInstanceState: " + savedInstanceState);
    if (savedInstanceState != null) {
      saveRestoreHelper.setupHelper.restoreState(savedInstanceState);
      if (!ProjectConfig.isCustomer13) {
        frpDataCollection = savedInstanceState.getBoolean("isFrpDataCollection", false);
      } else {
        mailHuxResultOk = savedInstanceState.getBoolean("recoverMailHuxResult", mailHuxResultOk);
        simDialogPerformed = savedInstanceState.getBoolean("recoverSimDialogPerformed", false);
        simDialogResultCode = savedInstanceState.getInt("recoverSimDialogResultCode", 0);
        showWifi = savedInstanceState.getBoolean("recoverIsShowWifi", false);
        prepaidRedirect = savedInstanceState.getBoolean("recoverVzwPrepaidRedirect", false);
        afterPrepaidPortal = savedInstanceState.getBoolean("recoverIsAfterPrepaidPortal", false);
        pcoValue = savedInstanceState.getInt("recoverVzwPrepaidRedirectPCO", -1);
      }
      // A parked result outranks the saved code. If the activity was recreated while a page was
      // returning, the page that returned is the one whose result is handled.
      restoredActivityCode = savedInstanceState.getInt("recoverStartActivityCode", -1);
      if (pendingActivityResult != null && restoredActivityCode != pendingActivityResult.requestCode) {
        Log.w("OOBE_MainActivity", "requestCode != mOOPStartActivityCode, requestCode = " + pendingActivityResult.requestCode);
        restoredActivityCode = pendingActivityResult.requestCode;
      }
      frpStatus.supported = savedInstanceState.getBoolean("isChallengeSupported", false);
      frpStatus.challengeRequired = savedInstanceState.getBoolean("isChallengeRequired", false);
      mvnoSupported = savedInstanceState.getBoolean("isMvnoSupported", false);
      mvnoSupportedForSim2 = savedInstanceState.getBoolean("isMvnoSupportedForSim2", false);
      // Nothing had been started before recreation, so the wizard starts from the beginning: -1
      // advanced once becomes index 0.
      if (restoredActivityCode == -1) {
        advanceStep(true);
      } else if (restoredActivityCode == 1) {
        Log.w("OOBE_MainActivity", "relaunch from CustomizationActivity");
        if (pendingActivityResult != null) {
          startActivityCode = restoredActivityCode;
          currentStep = 0;
        } else {
          Log.w("OOBE_MainActivity", " mActivityResultVaule = null");
          advanceStep(true);
        }
      } else {
        // Any other page needs the full customized list rebuilt before its index can be found.
        startActivityCode = restoredActivityCode;
        prepareCustomization();
        // These flags were restored above and are applied again here so that the rebuilt list
        // matches what the user had before recreation.
        if (ProjectConfig.isCustomer13) {
          if (simDialogPerformed) {
            handleSimWarningReturned();
          }
          applyVzwFrlRules();
          if (afterPrepaidPortal) {
            removeOnlineActivity();
          }
        }
        // The lock page is not part of the list, so it is relaunched directly with the step held
        // at 0.
        if (restoredActivityCode == 63) {
          currentStep = 0;
          startOobeLock(63);
        } else if (Util.isSpecialErrorCode(restoredActivityCode)) {
          Log.w("OOBE_MainActivity", "recovery vzw cloud pages");
          currentStep = 0;
          int cloudIdx = findActivityIndex(42);
          if (-1 != cloudIdx) {
            currentStep = cloudIdx;
            otaResult = 0;
          } else {
            Log.w("OOBE_MainActivity", "VZW_CLOUD_WELCOME is not in mExecutingActivityList");
            advanceStep(true);
          }
        } else {
          // If the saved page was filtered out of the rebuilt list, the wizard starts over rather
          // than resuming.
          nCurStep = findActivityIndex(startActivityCode);
          if (-1 != nCurStep) {
            currentStep = nCurStep;
          } else {
            Log.w("OOBE_MainActivity", "mStartActivityCode not in mExecutingActivityList, mStartActivityCode:" + startActivityCode);
            advanceStep(true);
          }
        }
        if (!launchedByIcon) {
          registerSimHotswapReceiver();
          prepareWifiStep();
        }
      }
    } else {
      // Only a fresh create with no step yet advances. A currentStep that is already set is left
      // as it is.
      if (-1 == currentStep) {
        advanceStep(true);
      }
    }
    if (isFinishing()) {
      Log.w("OOBE_MainActivity", "doMainFunc: isFinishing");
      return;
    }
    if (!launchedByIcon) {
      // The scan service starts only on a fresh create; the restore path handled Wi-Fi through
      // prepareWifiStep.
      if (savedInstanceState == null) {
        startWifiScanService();
      }
    }
    // This must be set before message 211 is sent, otherwise the parked result would be parked
    // again by onActivityResult.
    mainFuncDone = true;
    if (pendingActivityResult != null) {
      mHandler.sendEmptyMessage(211);
    }
    if (connectingDialogTask != null) {
      Log.w("OOBE_MainActivity", "recover ConnectingDialog");
      mHandler.sendEmptyMessage(210);
    }
    // Removing before sending leaves exactly one 205 message in the queue, with the poll counter
    // restarted at 0.
    mHandler.removeMessages(205);
    pollCount = 0;
    mHandler.sendEmptyMessage(205);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    String msg = "onCreate OOBE @" + Integer.toHexString(hashCode());
    Log.w("OOBE_MainActivity", msg);
    // Pixel format and a fresh read of the skip properties apply only when the system starts the
    // wizard.
    if (!launchedByIcon) {
      getWindow().setFormat(PixelFormat.RGBA_8888);
      skipSetupWizard = isSkipSetupProperty();
    }
    // The version string is logged again in onDestroy. It stays null if the package lookup fails.
    PackageManager pm = getPackageManager();
    if (pm != null) {
      try {
        PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
        if (packageInfo != null) {
          versionInfo = Util.concat("  Version: ", packageInfo.versionName, " (", packageInfo.versionCode, ")");
          Log.w("OOBE_MainActivity", versionInfo);
        }
      } catch (PackageManager.NameNotFoundException e) {
        Log.w("OOBE_MainActivity", "getPackageInfo: " + e);
      }
    }
    super.onCreate(savedInstanceState);
    instance = this;
    // The shared-preference flag makes the default clock setting run once for each app data
    // lifetime.
    if (!launchedByIcon && !isOobeDefaultTimeSet()) {
      setDefaultDateTime();
    }
    // Setup is already done, so the activity closes at once. postFinishExecuted is set first so
    // that doPostFinish does not undo settings, receivers or the status bar that this instance
    // never touched.
    if (!launchedByIcon && isUserSetupCompleted(this)) {
      Log.w("OOBE_MainActivity", "SetupCompleted is true, do not launch it again");
      currentStep = 0;
      postFinishExecuted = true;
      super.finish();
      Util.disableComponent(this, MainActivity.class);
      Util.disableComponent(this, PostSetup.class);
      if (!launchedByIcon) {
        Log.w("OOBE_MainActivity", "Start next HOME");
        startHomeActivity(null);
      }
    } else if (!launchedByIcon && !skipSetupWizard && !ProjectConfig.isRegion3() && !FunctionSupport.isSynchronossInstalled(this)) {
      Log.w("OOBE_MainActivity", "go google wizard manager flow");
      Util.disableComponent(this, PostSetup.class);
      postFinishExecuted = true;
      super.finish();
      Intent intent = new Intent();
      if (ProjectConfig.isCustomer7) {
        Log.w("OOBE_MainActivity", "set google suw package");
        intent.setPackage("com.google.android.setupwizard");
      } else {
        Log.w("OOBE_MainActivity", "disable main activity");
        Util.disableComponent(this, MainActivity.class);
      }
      startHomeActivity(intent);
    } else {
      // Normal path: set up the wizard, keys, layout and status bar, and then build the list on a
      // worker thread.
      prepareOnlineServices();
      disableKeys();
      // A non-null saved state means the activity was recreated. That changes header visibility
      // and the fullscreen flags in initLayout.
      initLayout(savedInstanceState == null ? false : true);
      if (savedInstanceState == null) {
        setWindowBackground();
      }
      if (!launchedByIcon) {
        disableStatusBar();
        // The auto-shutdown service is started only for the primary user, and a failure to start
        // it is only logged.
        if (Util.isPrimaryUser()) {
          Log.v("OOBE_MainActivity", "start AutoShutdown service.");
          Intent auto_shutdown = new Intent(this, AutoShutdownService.class);
          ComponentName service = startService(auto_shutdown);
          if (service != null) {
            Log.w("OOBE_MainActivity", "started AutoShutdown service: " + service.toString());
          } else {
            Log.e("OOBE_MainActivity", "Failed to start the service." + AutoShutdownService.class.toString());
          }
        } else {
          Log.w("OOBE_MainActivity", "It's not Owner, dont't start AutoShutdown service.");
        }
      }
      // Results that arrive until the worker thread's setup completes are parked in
      // pendingActivityResult.
      mainFuncDone = false;
      if (ProjectConfig.isCustomer13) {
        cloudHelper.start(savedInstanceState);
      }
      WiFiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
      // The setup work runs off the UI thread and receives the saved state, so the restore path
      // can use it.
      new Thread(new SetupStartTask(this, savedInstanceState)).start();
    }
  }

  /**
   * Only on a fresh create and only when not isCustomer13.
   */
  private void setWindowBackground() {
    if (!ProjectConfig.isCustomer13) {
      getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
  }

  /**
   * Reads the flag that setDefaultDateTime writes after it succeeds. An absent flag reads as
   * false.
   */
  private boolean isOobeDefaultTimeSet() {
    SharedPreferences pref = getApplicationContext().getSharedPreferences("OOBE", MODE_PRIVATE);
    boolean isOOBEDefaultTimeSet = pref.getBoolean("OOBE_Set_Default_Time_Finish", false);
    Log.w("OOBE_MainActivity", "isOOBEDefaultTimeSet returns " + isOOBEDefaultTimeSet);
    return isOOBEDefaultTimeSet;
  }

  /**
   * Saved asynchronously with apply, so the flag may not be on disk yet when this method returns.
   */
  private void saveDefaultTimeStatus(boolean status) {
    SharedPreferences pref = getApplicationContext().getSharedPreferences("OOBE", MODE_PRIVATE);
    SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean("OOBE_Set_Default_Time_Finish", status);
    editor.apply();
    Log.w("OOBE_MainActivity", "save DefaultTime status to sharedPreferences");
  }

  private void setSystemTime(Calendar cal) {
    // A missing alarm service is only logged, and the clock is left unchanged.
    AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
    if (alarmManager != null) {
      alarmManager.setTime(cal.getTimeInMillis());
    } else {
      Log.w("OOBE_MainActivity", "failed to set the system time");
    }
  }

  /**
   * Moves the clock forward to the first day of the build year at 12:00 when the current time is
   * earlier. The build time property is read in seconds and multiplied by 1000, so a value of 1000
   * becomes 1000000 ms. If the device clock already reads later than that moment, it is left
   * alone.
   */
  private void setDefaultDateTime() {
    try {
      long buildDate = SystemProperties.getLong("ro.build.date.utc", 0) * 1000; // second --> millisecond
      // A missing property reads as 0. The flag is then not saved, so the next system launch tries
      // again.
      if (buildDate == 0) {
        Log.w("OOBE_MainActivity", "the build date is null");
        return;
      } else {
        Calendar calendar = Calendar.getInstance();
        if (calendar != null) {
          calendar.setTimeInMillis(buildDate);
          calendar.set(Calendar.MONTH, 0);
          calendar.set(Calendar.DATE, 1);
          calendar.set(Calendar.HOUR_OF_DAY, 12); // 12 o'clock
          calendar.set(Calendar.MINUTE, 0);
          calendar.set(Calendar.SECOND, 0);
          calendar.set(Calendar.MILLISECOND, 0);
          // Only moves the clock forward, so a device whose clock is already correct keeps its
          // time.
          if (calendar.after(Calendar.getInstance())) {
            Log.w("OOBE_MainActivity", "set current time from : " + Calendar.getInstance().getTime().toString()
                    + " to ROM year xxxx/1/1 12:00:00 : " + calendar.getTime().toString());
            setSystemTime(calendar);
          }
          Log.w("OOBE_MainActivity", "saveDefaultTimePref");
          // Saved even when the clock was not changed, so the check is not repeated.
          saveDefaultTimeStatus(true);
        }
      }
    } catch (Exception e) {
      Log.w("OOBE_MainActivity", "setDefaultDateTime Exception", e);
    }
  }

  /**
   * For most setups the FRP status is fetched on a worker thread. For isCustomer13 or the POST_R2G
   * mode it is read synchronously into frpStatus right away.
   */
  final void checkFrpStatus() {
    if (!ProjectConfig.isCustomer13 && setupMode != ActivityMode.POST_R2G_SETUP_ACTIVITY) {
      new Thread(new FrpStatusTask(this)).start();
    } else {
      frpStatus = FrpHelper.getStatus(this);
      Log.w("OOBE_MainActivity", "FRP: " + frpStatus);
    }
  }

  public static boolean isVzwDemoMode(Context context, boolean launchedByIcon) {
    // True only for system launches with isCustomer13 and the demo-mode secure setting equal to 1.
    // A missing setting reads as -1, so it does not count as demo mode.
    return !launchedByIcon && ProjectConfig.isCustomer13 && 1 == Settings.Secure.getInt(context.getContentResolver(),
        "verizonwireless_store_demo_mode", -1);
  }

  private void prepareOnlineServices() {
    // The prepare task starts only for system launches when isCustomer7 and the OMADM spec flag
    // are both set.
    if (!launchedByIcon && ProjectConfig.isCustomer7 && FunctionSupport.isOmadmSpecSupported()) {
      new Thread(new PrepareActivityTask(this)).start();
    }
  }

  final void checkLocaleChanged() {
    // mLocale starts as null, so the first call always resets the browser default. Later calls do
    // so only after the locale has actually changed.
    Locale curLocale = Locale.getDefault();
    Log.d("OOBE_MainActivity", "mLocale = " + mLocale + ", locale = " + curLocale);
    if (!curLocale.equals(mLocale)) {
      // Update browser's default config
      Util.setDefaultBrowser(this, false);
      mLocale = curLocale;
    }
  }

  /**
   * Registers at most once, and only on the isCustomer13 layout path.
   */
  private void registerLocaleChangeReceiver() {
    if (mLocaleChangeReceiver == null) {
      Log.i("OOBE_MainActivity", "registerLocaleChangeReceiver");
      mLocaleChangeReceiver = new LocaleChangeReceiver(this);
      IntentFilter iFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
      registerReceiver(mLocaleChangeReceiver, iFilter, null, null);
    }
  }

  private void unregisterLocaleChangeReceiver() {
    // Both finish and doPostFinish call this. The null check makes the second call do nothing, and
    // an already-removed receiver is only logged.
    if (mLocaleChangeReceiver != null) {
      Log.i("OOBE_MainActivity", "unregisterLocaleChangeReceiver");
      try {
        unregisterReceiver(mLocaleChangeReceiver);
      } catch (IllegalArgumentException e) {
        Log.w("OOBE_MainActivity", "unregisterLocaleChangeReceiver: " + e);
      }
      mLocaleChangeReceiver = null;
    }
  }

  private void initLayout(boolean isRecreated) {
    // The theme is applied before setContentView so that the layout inflates with it.
    getTheme().applyStyle(R.style.SuwCommonTheme, true);
    HtcCommonUtil.initTheme(this, 0);
    if (ProjectConfig.isCustomer13) {
      setContentView(R.layout.common_main_activity_vzw);
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
      checkLocaleChanged();
      registerLocaleChangeReceiver();
    } else {
      setContentView(R.layout.common_main_activity);
    }
    // isCustomer13 always shows the header. Other setups show it only on recreation, because a
    // fresh start begins fullscreen with the header hidden.
    updateLayoutVisibility(this, isRecreated || ProjectConfig.isCustomer13);
    com.android.setupwizardlib.util.SystemBarHelper.hideSystemBars(getWindow());
    setWindowFlags(isRecreated ? false : true);
  }

  /**
   * Passing true requests fullscreen and false forces the window out of fullscreen. isCustomer13
   * windows keep their flags unchanged.
   */
  private void setWindowFlags(boolean fullscreen) {
    if (!ProjectConfig.isCustomer13) {
      if (fullscreen) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
      } else {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
      }
    }
  }

  /**
   * Static so that other activities sharing this layout id can reuse it. If the layout is not
   * found it does nothing. Next and back buttons are always hidden, so the pages themselves drive
   * navigation.
   */
  public static void updateLayoutVisibility(Activity activity, boolean homeVisible) {
    SetupWizardLayout layout = (SetupWizardLayout) activity.findViewById(R.id.main_activity_layout);
    if (layout == null) {
      return;
    }
    if (!ProjectConfig.isCustomer13) {
      setNavigationBarVisible(layout, homeVisible);
    }
    setHeaderVisible(layout, homeVisible);
    hideNavigationButtons(layout);
  }

  private static void setNavigationBarVisible(SetupWizardLayout layout, boolean isVisible) {
    View view = layout.findViewById(R.id.suw_layout_navigation_bar);
    if (view != null) {
      view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
  }

  private static void setHeaderVisible(SetupWizardLayout layout, boolean isVisible) {
    View view = layout.findViewById(R.id.suw_layout_header);
    if (view != null) {
      view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Assumes the layout has a navigation bar with both buttons.
   */
  private static void hideNavigationButtons(SetupWizardLayout layout) {
    layout.getNavigationBar().getNextButton().setVisibility(View.GONE);
    layout.getNavigationBar().getBackButton().setVisibility(View.GONE);
  }

  /**
   * Must run before customizeActivityList creates FunctionSupport, because cnAvailable is passed
   * into that constructor. It also reads the default checkbox state that startWithTellHtc passes
   * to its page.
   */
  private void initCustomization() {
    TellHtcCustomization tellHtcCustomization = new TellHtcCustomization(this);
    defaultTellHtcChecked = tellHtcCustomization.isApplicationLogEnabled();
    cnAvailable = tellHtcCustomization.isTellHtcEnabled();
    if (!cnAvailable) {
      TellHtcUtils.disableTellHtc2(this);
    }
  }

  /**
   * Each default below is written only while its setting is still absent, shown by reading -1. A
   * value from a user choice or an earlier run therefore survives. All of them need customization
   * to be loaded.
   */
  final void setCustomizedValues() {
    Log.v("OOBE_MainActivity", "set customized values");
    if (!launchedByIcon) {
      // On the restore path doMainFunc already called prepareWifiStep, so only a fresh start does
      // it here.
      if (restoredActivityCode == -1) {
        prepareWifiStep();
      }
    }
    setMobileDataDefault();
    setAutoSyncDefault();
    setNetworkDefault();
    setPrivacyDefault();
    setWifiScanDefault();
  }

  private void setMobileDataDefault() {
    if (Settings.System.getInt(getContentResolver(), "oobe_mobile_data", -1) == -1) {
      // Only the text "no", in any letter case, turns mobile data off by default. Any other value,
      // including none, writes 1.
      if ("no".equalsIgnoreCase(customization.getMobileDataDefault())) {
        Settings.System.putInt(getContentResolver(), "oobe_mobile_data", 0);
      } else {
        Settings.System.putInt(getContentResolver(), "oobe_mobile_data", 1);
      }
    }
  }

  private void setAutoSyncDefault() {
    if (Settings.System.getInt(getContentResolver(), "oobe_auto_sync_data_check", -1) == -1) {
      Settings.System.putInt(getContentResolver(), "oobe_auto_sync_data_check", customization.isSyncDataEnabled() ? 1 : 0);
    }
  }

  private void setNetworkDefault() {
    if (Settings.System.getInt(getContentResolver(), "network", -1) == -1) {
      Settings.System.putInt(getContentResolver(), "network", customization.isAllowLocationConsent() ? 1 : 0);
    }
  }

  private void setPrivacyDefault() {
    if (Settings.System.getInt(getContentResolver(), "oobe_allow_privacy", -1) == -1) {
      Settings.System.putInt(getContentResolver(), "oobe_allow_privacy", customization.isAllowPrivacyCheck() ? 1 : 0);
    }
  }

  private void setWifiScanDefault() {
    if (Settings.System.getInt(getContentResolver(), "oobe_allow_wifi_scan_always", -1) == -1) {
      Settings.System.putInt(getContentResolver(), "oobe_allow_wifi_scan_always", customization.isAllowWifiScanAlways() ? 1 : 0);
    }
  }

  final void launchWebPage() {
    // Disables the Google setup wizard component.
    Util.disableComponent(this, Util.googleSetupWizardComponent);
  }

  public static void disableAddGoogleAccount(Context context) {
    Log.i("OOBE_MainActivity", "disableAddGoogleAccount");
    // Writes the last_setup_shown secure string with a fixed value.
    Settings.Secure.putString(context.getContentResolver(), "last_setup_shown", "eclair_1");
  }

  /**
   * The value is cached only after customization exists. Before that it stays -1 and returns
   * false, so a later call reads it again.
   */
  private boolean isProvisionReady() {
    if (provisionState == -1 && customization != null) {
      provisionState = customization.getWifiDefaultState();
    }
    return (provisionState == 1);
  }

  /**
   * The scan service runs only when Wi-Fi provisioning applies and the Wi-Fi page, code 8, is
   * still ahead. Otherwise it is stopped.
   */
  private void prepareWifiStep() {
    if (isProvisionReady() || stepFilter.isActivitySupported(8)) {
      if (isWifiStepAhead()) {
        controlWifiScanService(true);
      } else {
        controlWifiScanService(false);
      }
    } else {
      controlWifiScanService(false);
    }
  }

  private boolean isWifiStepAhead() {
    // Example: with the Wi-Fi page at index 3, currentStep 1 gives true, while currentStep 3 or 4
    // gives false. A list without the page gives false.
    int wifiStep = findActivityIndex(8);
    Log.w("OOBE_MainActivity", "wifiStep = " + wifiStep + ", mnCurStep = " + currentStep);
    return (wifiStep != -1) && (currentStep < wifiStep);
  }

  /**
   * A back move is possible only from index 1 up to the end of the list, and not while a cloud UI
   * request or the connecting dialog is pending. Index 0 returns false.
   */
  final boolean isBackNavigation() {
    if (hasPendingAction || connectingDialog != null) {
      return false;
    }
    if (currentStep >= 1 && currentStep < executingActivityList.size()) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  protected void onResume() {
    Log.w("OOBE_MainActivity", "onResume");
    super.onResume();
    paused = false;
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    Log.i("OOBE_MainActivity", "onWindowFocusChanged(" + hasFocus + ")");
    super.onWindowFocusChanged(hasFocus);
    // Hides the system bars again whenever focus comes back, because dialogs or other windows can
    // bring them back.
    if (hasFocus) {
      com.android.setupwizardlib.util.SystemBarHelper.hideSystemBars(getWindow());
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    // Only logs. The saved bundle is applied in doMainFunc through the state passed to onCreate.
    Log.i("OOBE_MainActivity", "onRestoreInstanceState:" + savedInstanceState);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    Log.i("OOBE_MainActivity", "onSaveInstanceState");
    // The keys and branches here mirror the restore code in doMainFunc: isCustomer13 saves its
    // flow flags, and other setups save only the FRP data-collection flag.
    saveRestoreHelper.setupHelper.saveState(outState);
    outState.putInt("recoverStartActivityCode", startActivityCode);
    outState.putBoolean("isChallengeSupported", frpStatus.supported);
    outState.putBoolean("isChallengeRequired", frpStatus.challengeRequired);
    outState.putBoolean("isMvnoSupported", mvnoSupported);
    outState.putBoolean("isMvnoSupportedForSim2", mvnoSupportedForSim2);
    if (ProjectConfig.isCustomer13) {
      outState.putBoolean("recoverMailHuxResult", mailHuxResultOk);
      outState.putBoolean("recoverSimDialogPerformed", simDialogPerformed);
      outState.putInt("recoverSimDialogResultCode", simDialogResultCode);
      outState.putBoolean("recoverIsShowWifi", showWifi);
      outState.putBoolean("recoverVzwPrepaidRedirect", prepaidRedirect);
      outState.putBoolean("recoverIsAfterPrepaidPortal", afterPrepaidPortal);
      outState.putInt("recoverVzwPrepaidRedirectPCO", pcoValue);
    } else {
      outState.putBoolean("isFrpDataCollection", frpDataCollection);
    }
    Log.i("OOBE_MainActivity", " outState: " + outState);
  }

  @Override
  protected void onStart() {
    Log.w("OOBE_MainActivity", "onStart");
    super.onStart();
    // If setup has completed in the meantime, the override of finish is used, so the post-setup
    // tasks still run.
    if (launchedByIcon == false) {
      if (isUserSetupCompleted(this) == true) {
        Util.enableLaunchEntry(this);
        finish();
      }
    }
    DevicePolicyManager dpm = getSystemService(DevicePolicyManager.class);
    if ((launchedByIcon == false) && dpm != null) {
      // A provisioning state of complete from the device policy manager ends the wizard through
      // super.finish, skipping the post-setup tasks, after the user flag is written.
      if (dpm.getUserProvisioningState() == DevicePolicyManager.STATE_USER_SETUP_COMPLETE) {
        markSetupCompleteIfNeeded();
        Log.i("OOBE_MainActivity", "Provision Completed. MainActivity update settings key and finish.");
        Util.enableLaunchEntry(this);
        super.finish();
      }
    }
  }

  @Override
  protected void onStop() {
    // Stops the polling message while the activity is not visible. doMainFunc queues it again.
    mHandler.removeMessages(205);
    super.onStop();
    Log.w("OOBE_MainActivity", "onStop");
  }

  @Override
  protected void onPause() {
    Log.w("OOBE_MainActivity", "onPause");
    paused = true;
    mHandler.removeMessages(205);
    // Once the activity has actually finished, cleanup runs here rather than waiting for
    // onDestroy.
    if (finishCalled) {
      doPostFinish();
    }
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    Log.w("OOBE_MainActivity", "onDestroy @" + Integer.toHexString(hashCode()));
    Log.w("OOBE_MainActivity", versionInfo);
    mHandler.removeMessages(205);
    // Runs the cleanup in case onPause did not. postFinishExecuted makes the second call do
    // nothing.
    doPostFinish();
    super.onDestroy();
  }

  /**
   * Tears down everything the wizard set up, exactly once per instance. Afterwards the page lists
   * are empty, so a later startCurrentStep would take the out-of-range path and finish.
   */
  private void doPostFinish() {
    Log.i("OOBE_MainActivity", "doPostFinish start");
    Log.w("OOBE_MainActivity", "mIsDoPostFinishExecuted:" + postFinishExecuted);
    if (postFinishExecuted) {
      return;
    }
    activityStarted = false;
    // A relaunch keeps the settings, status bar and scan service, because another instance
    // continues the wizard.
    if (!relaunching) {
      writeSettingValues(this, launchedByIcon);
      enableStatusBar();
      controlWifiScanService(false);
    }
    cloudHelper.stop(relaunching);
    settingsWriter.stopAutoSetDevName();
    // Without Wi-Fi provisioning, Wi-Fi may be switched off here unless a network was used.
    if (!isProvisionReady() && WiFiMgr != null) {
      disableWifiIfNoNetwork();
    }
    oobe_helper.dismiss();
    if (connectingDialog != null) {
      Log.w("OOBE_MainActivity", "dismiss connecting dialog");
      connectingDialog.dismiss();
      connectingDialog = null;
    }
    // Dropping every queued callback and message includes any pending 205, 301 or 302, so nothing
    // runs on the torn-down state.
    mHandler.removeCallbacksAndMessages(null);
    activityById.clear();
    executingActivityList.clear();
    appCloudTailList.clear();
    mbAddAppCloud = false;
    saveRestoreHelper.setupHelper.release();
    unregisterSimHotswapReceiver();
    unregisterLocaleChangeReceiver();
    enableKeys();
    postFinishExecuted = true;
    Log.w("OOBE_MainActivity", "doPostFinish end");
  }

  public static void writeSettingValues(final Context context, boolean isLaunchedFromLauncher) {
    // Only system launches clear the enabler flag, and they do it on a worker thread.
    Log.i("OOBE_MainActivity", "writeSettingValues");
    if (!isLaunchedFromLauncher) {
      new Thread(new ClearOobeEnablerFlagTask(context)).start();
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    Log.i("OOBE_MainActivity", "onKeyDown == " + keyCode);
    // these keys are swallowed while the wizard runs
    switch (keyCode) {
    case KeyEvent.KEYCODE_HOME:
    case KeyEvent.KEYCODE_BACK:
    case KeyEvent.KEYCODE_CALL:
    case KeyEvent.KEYCODE_MENU:
    case KeyEvent.KEYCODE_SEARCH:
      return true;
    default:
      return super.onKeyDown(keyCode, event);
    }
  }

  /**
   * Launches the page at currentStep. The very first launch at index 0 or 1 has no animation. From
   * then on, pages slide forward or back according to backAnimation. For example, first reaching
   * index 2 sets firstTransition to false and uses the forward slide.
   */
  final void startCurrentStep() {
    Bundle pOptions;
    if (!firstTransition || currentStep > 1) {
      if (firstTransition) {
        firstTransition = false;
      }
      if (backAnimation) {
        pOptions = ActivityOptions.makeCustomAnimation(this,
          R.anim.suw_slide_back_in, R.anim.suw_slide_back_out).toBundle();
      } else {
        pOptions = ActivityOptions.makeCustomAnimation(this,
          R.anim.suw_slide_next_in, R.anim.suw_slide_next_out).toBundle();
      }
    } else {
      pOptions = null;
    }
    // An index outside the list means the wizard has run off its end, so it finishes.
    if (currentStep >= 0 && currentStep < executingActivityList.size()) {
      PageConfig activityStepSetting = (PageConfig) executingActivityList.get(currentStep);
      activityStepSetting.launch(pOptions);
    } else {
      Log.w("OOBE_MainActivity", "!!! Index out of bound: mnCurStep = " + currentStep);
      finish();
    }
  }

  /**
   * Linear search by page code through the recorded tail. It is true when the page was one of
   * those that followed the removed code-131 page.
   */
  private boolean isInAppCloudTail(PageConfig curActivityStepSetting) {
    boolean bExist = false;
    for (int i = 0; i < appCloudTailList.size(); i++) {
      int compareId = ((PageConfig) appCloudTailList.get(i)).getActivityCode();
      Log.w("OOBE_MainActivity", "[Appcloud] findAppCloudTailPos compareId(" + compareId + ")");
      if (curActivityStepSetting.getActivityCode() == compareId) {
        Log.w("OOBE_MainActivity", "[Appcloud] findAppCloudTailPos Result(" + compareId + ")");
        bExist = true;
        break;
      }
    }
    return bExist;
  }

  /**
   * The tail field is cleared first. Callers pass that same field, so it ends up holding every
   * page from nCurId to the end of the list.
   */
  private void keepTailList(int nCurId, ArrayList pTailList) {
    PageConfig curActivityStepSetting;
    appCloudTailList.clear();
    for (int i = nCurId; i < executingActivityList.size(); i++) {
      curActivityStepSetting = ((PageConfig) executingActivityList.get(i));
      if (curActivityStepSetting != null) {
        pTailList.add(curActivityStepSetting);
        Log.w("OOBE_MainActivity", "[Appcloud]keepTailList(" + executingActivityList.get(i) + ")");
      }
    }
  }

  /**
   * Searches only the window from nCurId to nEndId. When it finds code 131, it first records the
   * pages after it so that addAppCloud can restore the same position, and then removes it.
   */
  private void removeAppCloudFrom(int nCurId, int nEndId) {
    PageConfig curActivityStepSetting;
    for (int i = nCurId; i <= nEndId && i < executingActivityList.size(); i++) {
      curActivityStepSetting = (PageConfig) executingActivityList.get(i);
      if (curActivityStepSetting != null && curActivityStepSetting.getActivityCode() == 131) {
        keepTailList(i + 1, appCloudTailList);
        removeActivityFromList(curActivityStepSetting.getActivityCode());
        mbAddAppCloud = false;
        break;
      }
    }
  }

  /**
   * Chooses where to put code 131 back within the window. The first choice is the first page that
   * used to follow it; the fallback is right after a final page. For example, with currentStep 4
   * and the window 5 to 6, a recorded page at 5 puts code 131 at 5.
   */
  private void addAppCloud(int nCurId, int nEndId) {
    Log.w("OOBE_MainActivity", "[Appcloud] addAppCloud");
    int pos = -1;
    PageConfig curActivityStepSetting;
    for (int i = nCurId; i <= nEndId && i < executingActivityList.size(); i++) {
      curActivityStepSetting = ((PageConfig) executingActivityList.get(i));
      if (curActivityStepSetting != null) {
        if (isInAppCloudTail(curActivityStepSetting) == true) {
          Log.w("OOBE_MainActivity", "[Appcloud] findAppCloudTailPos: " + i);
          pos = i;
          break;
        }
        if (curActivityStepSetting.isFinalPage()) {
          pos = i + 1;
          Log.w("OOBE_MainActivity", "[Appcloud] add position after cur final page: " + pos);
          break;
        }
      }
    }
    // If no position is found within the window, code 131 stays out and a later advance tries
    // again.
    if (pos != -1) {
      addActivityAt(pos, 131);
      appCloudTailList.clear();
      mbAddAppCloud = true;
    } else {
      Log.w("OOBE_MainActivity", "[Appcloud] addActivityToList: " + pos);
    }
  }

  private void handleAppCloud() {
    try {
      Log.w("OOBE_MainActivity", "handleAppCloud");
      // Code 131 is handled only when loadActivityList found it. The page is then added or removed
      // as its component and the network come and go.
      PageConfig activityStepSetting = (PageConfig) activityById.get(131);
      if (activityStepSetting == null) {
        Log.w("OOBE_MainActivity", "[Appcloud] AppCloud is not added by default.");
      } else if ((executingActivityList.size() > 0) && ((currentStep >= 0) || (currentStep < executingActivityList.size()))) {
        ComponentName cnCur = new ComponentName(activityStepSetting.getPackageName(), activityStepSetting.getClassName());
        // Only the next two indexes are examined, so code 131 is inserted or removed just ahead of
        // the user.
        int nCurId = currentStep + 1;
        int nEndId = currentStep + 2;
        boolean appCloudAvailable;
        // Code 131 is available only when its component is enabled and a network is connected.
        if (Util.isComponentEnabled(this, cnCur) && Util.isNetworkConnected("OOBE_MainActivity", this)) {
          appCloudAvailable = true;
        } else {
          appCloudAvailable = false;
        }
        // Acts only on a change: available and absent means add, unavailable and present means
        // remove.
        if (mbAddAppCloud == true && appCloudAvailable == false) {
          removeAppCloudFrom(nCurId, nEndId);
        } else if (mbAddAppCloud == false && appCloudAvailable == true) {
          addAppCloud(nCurId, nEndId);
        }
      } else {
        Log.w("OOBE_MainActivity", "[Appcloud] out of boundary of mExecutingActivityList");
      }
    } catch (Exception e) {
      Log.w("OOBE_MainActivity", "handleAppCloud: " + e);
    }
  }

  /**
   * The only place that moves currentStep for navigation. Afterwards it posts 301 to launch the
   * page, or 302 when the index leaves the list. It is synchronized because it is reached both
   * from results and from skip decisions.
   */
  void advanceStep(boolean bIsForward) {
    synchronized (this) {
      goingBack = (bIsForward == true) ? false : true;
      if (true == bIsForward) {
        // handleAppCloud runs before the increment so that a code-131 page inserted at currentStep
        // + 1 becomes the next page.
        handleAppCloud();
        currentStep++;
      } else {
        backToValidStep();
        // Index 0 holds the first page, code 1. Backing onto it is replaced by moving to index 2,
        // or, for an icon launch in NONE mode, by ending the wizard with 302.
        if (currentStep == 0) {
          if (!launchedByIcon || setupMode != ActivityMode.NONE) {
            Log.w("OOBE_MainActivity", "Back to customization activity, go to the 2nd page");
            // Reset so that the next result with the same code is not dropped as a duplicate.
            lastRequestCode = -1;
            currentStep = currentStep + 2;
          } else {
            Log.w("OOBE_MainActivity", "Setup is finished by reaching to customization activity");
            mHandler.sendEmptyMessage(302);
            return;
          }
        }
      }
      if (currentStep >= 0 && currentStep < executingActivityList.size()) {
        if (debugEnabled) {
          PageConfig activityStepSetting = (PageConfig) executingActivityList.get(currentStep);
          Log.v("OOBE_MainActivity", "package name = " + activityStepSetting.getPackageName());
          Log.v("OOBE_MainActivity", "class name = " + activityStepSetting.getClassName());
          Log.v("OOBE_MainActivity", "Id = " + activityStepSetting.getActivityCode());
        }
        mHandler.sendEmptyMessage(301);
      } else {
        Log.d("OOBE_MainActivity", "mnCurStep = " + currentStep + ", mExecutingActivityList size = "
          + executingActivityList.size());
        // Running past either end of the list sends 302, the same message used for the finishing
        // cases.
        mHandler.sendEmptyMessage(302);
      }
    }
  }

  /**
   * Steps back one page and then over any code-13 pages directly before it while auto timezone is
   * on. Example: with code 13 at index 4 and currentStep 5, the decrement gives 4, that page is
   * counted, and the result is 3. The result never drops below 0.
   */
  private void backToValidStep() {
    int nJumpStep = 0;
    currentStep--;
    PageConfig activityStepSetting;
    if (currentStep < 0) {
      currentStep = 0;
      return;
    }
    // skip back over timezone pages when the timezone is set automatically
    for (int i = currentStep; i >= 0; i--) {
      activityStepSetting = (PageConfig) executingActivityList.get(i);
      if (13 == activityStepSetting.getActivityCode()) {
        if (FunctionSupport.isAutoTimezoneSet(this)) {
          nJumpStep++;
        }
        continue;
      }
      break;
    }
    // Code-13 pages are counted only when auto timezone is set, so when it is off the step stays
    // on the timezone page.
    currentStep = currentStep - nJumpStep;
    Log.v("OOBE_MainActivity", "backToValidStep, mnCurStep = " + currentStep + ", nJumpStep = " + nJumpStep);
    if (currentStep < 0) {
      currentStep = 0;
    }
  }

  /**
   * Hides the layout and, for system launches, shows the wallpaper before leaving. The post-setup
   * tasks or the broadcast run only on the first call.
   */
  @Override
  public void finish() {
    Log.w("OOBE_MainActivity", "finish");
    unregisterLocaleChangeReceiver();
    View view = findViewById(R.id.main_activity_layout);
    if (view != null) {
      Log.i("OOBE_MainActivity", "hide layout");
      view.setVisibility(View.GONE);
    }
    if (!launchedByIcon) {
      Log.i("OOBE_MainActivity", "show wallpaper");
      Window window = getWindow();
      window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
      window.getDecorView().invalidate();
    }
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    if (finishRequested) {
      Log.w("OOBE_MainActivity", "finish is called before, should not call again");
    } else {
      finishRequested = true;
      if (!launchedByIcon) {
        // System launches hand finishing to PostSetupTasks, which reports progress through the
        // given task. This path does not call super.finish here.
        saveRestoreHelper.runPostTasks(launchedByIcon, new ProgressUpdateTask(this));
      } else {
        sendSetupFinishedBroadcast(this, launchedByIcon);
        Log.w("OOBE_MainActivity", "super finish");
        // finishCalled makes the next onPause run doPostFinish.
        finishCalled = true;
        super.finish();
      }
    }
  }

  /**
   * Tries each case in order. A Wi-Fi calling setting reported by WfcUtils, or the emulator
   * property, skips the service. isCustomer13 only switches Wi-Fi on. Other setups start the scan
   * service unless the skip property is set.
   */
  private void startWifiScanService() {
    if (com.htc.lib3.wfc.WfcUtils.isTmoWifiImsEnabled()) {
      Log.d("OOBE_MainActivity", "enableTmoWifiIms = true, skip startWIFIScanService");
    } else if (SystemProperties.get("ro.kernel.qemu").equals("1")) {
      Log.d("OOBE_MainActivity", "SystemProperties ro.kernel.qemu = 1");
    } else if (ProjectConfig.isCustomer13) {
      Log.i("OOBE_MainActivity", "pre turn on wifi for Verizon");
      if (WiFiMgr != null) {
        WiFiMgr.setWifiEnabled(true);
      } else {
        Log.w("OOBE_MainActivity", "mWiFiMgr null");
      }
    } else if (!skipSetupWizard) {
      Intent intent = new Intent();
      intent.setClassName(this, "com.htc.android.htcsetupwizard.WIFIScanAPService");
      intent.putExtra("LaunchBySetupWizard", launchedByIcon);
      intent.putExtra("LaunchedBy", "LaunchedByOOBE");
      Log.d("OOBE_MainActivity", "force startWifiScanService, enable Wifi");
      startService(intent);
    }
  }

  /**
   * Starts or stops the scan service. It starts only when asked to and Wi-Fi provisioning applies.
   * isCustomer13 just switches Wi-Fi on instead. Every other case stops the service, and a failure
   * to stop is only logged.
   */
  private void controlWifiScanService(boolean bDoStart) {
    if (SystemProperties.get("ro.kernel.qemu").equals("1")) {
      Log.d("OOBE_MainActivity", "SystemProperties ro.kernel.qemu = 1");
    } else if (skipSetupWizard) {
      Log.w("OOBE_MainActivity", "skip controlWIFIScanService");
    } else {
      Intent intent = new Intent();
      intent.setClassName(this, "com.htc.android.htcsetupwizard.WIFIScanAPService");
      intent.putExtra("LaunchBySetupWizard", launchedByIcon);
      intent.putExtra("LaunchedBy", "LaunchedByOOBE");
      if (true == bDoStart && (isProvisionReady() || stepFilter.isActivitySupported(8))) {
        if (ProjectConfig.isCustomer13) {
          Log.i("OOBE_MainActivity", "turn on wifi for Verizon");
          if (WiFiMgr != null) {
            WiFiMgr.setWifiEnabled(true);
          } else {
            Log.w("OOBE_MainActivity", "mWiFiMgr null");
          }
        } else {
          Log.d("OOBE_MainActivity", "startWifiScanService, enable Wifi");
          startService(intent);
        }
      } else {
        try {
          Log.d("OOBE_MainActivity", "stopWifiScanService");
          stopService(intent);
        } catch (Exception e) {
          Log.w("OOBE_MainActivity", "Stop wifi scan service exception: " + e);
        }
      }
    }
  }

  /**
   * Broadcasts the end of the wizard with no receiver permission. The SetupWizardLaunchedBy extra
   * tells receivers whether an icon or the system started it.
   */
  public static void sendSetupFinishedBroadcast(final Context context, boolean isLaunchedFromIcon) {
    Intent intent = new Intent("com.htc.intent.action.SETUP_WIZARD_FINISHED");
    String from = null;
    if (isLaunchedFromIcon) {
      from = "LaunchedByIcon";
    } else {
      from = "LaunchedBySystem";
    }
    intent.putExtra("SetupWizardLaunchedBy", from);
    context.sendBroadcast(intent, null);
  }

  /**
   * True when the page directly before the page with this code is the Wi-Fi page, code 8. Example:
   * for codes 1, 8 and 10, asking for 10 gives true. A page at index 0 gives false, and a code
   * that is not in the list gives false.
   */
  private boolean isPreviousWifiPage(int nRequestCode) {
    PageConfig config = null;
    for (int i = 0; i < executingActivityList.size(); i++) {
      config = (PageConfig) executingActivityList.get(i);
      if (config.getActivityCode() == nRequestCode) {
        if (i == 0) {
          return false;
        }
        config = (PageConfig) executingActivityList.get(i - 1);
        if (config.getActivityCode() == 8) {
          return true;
        }
      }
    }
    Log.d("OOBE_MainActivity", "activity " + nRequestCode + " is not previous Wifi page");
    return false;
  }

  public static int getStartActivityCode() {
    // Returns -1 when no instance has been created.
    return (instance != null) ? instance.startActivityCode : -1;
  }

  public static void markRelaunching() {
    // Lets other components flag the running wizard before it is replaced. It does nothing when
    // there is no instance.
    if (instance != null)
      instance.relaunching = true;
  }

  private void handleSimWarningReturned() {
    Log.w("OOBE_MainActivity", "doSimWarningDialogReturned: " + simDialogResultCode);
    // A result of 11 means Wi-Fi is shown and the code-33 page is dropped from the pages that
    // remain ahead. startLanguage and startLanguageSelection put that page back when the user goes
    // back.
    if (simDialogResultCode == 11) {
      showWifi = true;
      Log.i("OOBE_MainActivity", "remove OTA");
      removeActivityFromList(33);
    }
  }

  /**
   * Turns each page's result into the next move. Relaunch and premature results are handled first.
   * After that, per-page result codes are mapped onto the back result, stale codes are dropped,
   * and a switch on the request code decides direction and list changes.
   */
  @Override
  public void onActivityResult(int nRequestCode, int nResultCode, Intent data) {
    Log.w("OOBE_MainActivity", "onActivityResult: requestCode = " + nRequestCode + ", resultCode = " + nResultCode);
    // While relaunching, a result only triggers cleanup, because the replacing instance drives the
    // wizard.
    if (relaunching) {
      Log.w("OOBE_MainActivity", "re-launching, call doPostFinish");
      doPostFinish();
    } else if (mainFuncDone == false) {
      Log.i("OOBE_MainActivity", "DoMainFunc is not done, postpond the event");
      pendingActivityResult = new ActivityResultParams(this, nRequestCode, nResultCode, data);
    } else if (nRequestCode == lastRequestCode) {
      Log.d("OOBE_MainActivity", "skip dual page: " + lastRequestCode);
    } else {
      lastRequestCode = nRequestCode;
      if (nRequestCode == 63) {
        // The lock page restarts setup on any result except cancel. A cancel clears the duplicate
        // guard so that the lock can report again.
        if (nResultCode != RESULT_CANCELED) {
          restartSetup(nResultCode);
        } else {
          lastRequestCode = -1;
          Log.i("OOBE_MainActivity", "ignore canceled from OOBE lock");
        }
        return;
      }
      // The back result means back everywhere below. These branches map other result codes onto
      // it for specific pages before the shared handling.
      if (nRequestCode == 59) {
        if (nResultCode != RESULT_OK) {
          nResultCode = HTCSetupWizardConstants.RESULT_BACK_KEY;
        } else if (prepaidRedirect && frpStatus.isChallengeNeeded()) {
          Log.i("OOBE_MainActivity", "prepaid redirect and FRL case");
          removeActivityFromList(67);
          removeActivityFromList(10);
          removeActivityFromList(55);
          removeActivityFromList(59);
          int idx = findActivityIndex(501);
          if (idx > -1) {
            idx--;
            currentStep = idx;
          }
        }
      } else if (nRequestCode == 67) {
        // For code 67, RESULT_FIRST_USER counts as success and every other result except OK counts
        // as back.
        if (nResultCode == RESULT_FIRST_USER) {
          nResultCode = RESULT_OK;
        } else if (nResultCode != RESULT_OK) {
          nResultCode = HTCSetupWizardConstants.RESULT_BACK_KEY;
        }
      } else if (nRequestCode == 201) {
        // If an account of that type is already present, the page is removed from the pages
        // already passed, and currentStep shifts back so that the next forward advance still lands
        // on the following page.
        boolean hasHtcAccount = Util.hasAccountType(this, "com.htc.cs");
        if (hasHtcAccount) {
          Log.i("OOBE_MainActivity", "Skip HtcAccount page1. AccountSinged:  " + hasHtcAccount);
          removeLaunchedActivity(201);
        }
      } else if (nRequestCode == 49) {
        if (nResultCode == RESULT_CANCELED) {
          nResultCode = HTCSetupWizardConstants.RESULT_BACK_KEY;
        }
      } else if (nRequestCode == 601 && nResultCode == RESULT_CANCELED) {
        nResultCode = HTCSetupWizardConstants.RESULT_BACK_KEY;
      }

      // A back result sets the reverse animation. backToWifi records whether the page being left
      // comes directly after the Wi-Fi page.
      if (nResultCode == HTCSetupWizardConstants.RESULT_BACK_KEY) {
        backAnimation = true;
        if (isPreviousWifiPage(nRequestCode)) {
          backToWifi = true;
        } else {
          backToWifi = false;
        }
      } else {
        backAnimation = false;
      }
      // Results from any page other than the last one started are ignored after that bookkeeping.
      if (startActivityCode != nRequestCode) {
        Log.w("OOBE_MainActivity", "nRequestCode != mStartActivityCode, mStartActivityCode = " + startActivityCode);
        return;
      }
      // For 111, cancel and 4 are left to its switch case, where only the back result moves back.
      if (nRequestCode != 111) {
        // A cancel moves forward rather than back. If code 1 returns cancel, the wizard treats it
        // as an unexpected restart and starts over from -1, so the next page is index 0.
        if (nResultCode == RESULT_CANCELED) {
          Log.w("OOBE_MainActivity", "Activity RESULT_CANCELED");
          if (nRequestCode != 1) {
            advanceStep(true);
            return;
          }
          Log.w("OOBE_MainActivity", "MainActivity restarts unexpectedly, call CustomizationActivity");
          lastRequestCode = -1;
          currentStep = -1;
          advanceStep(true);
          return;
        }
        if (nResultCode == 4) {
          Log.w("OOBE_MainActivity", "Activity RESULT_CANCELED 2");
          advanceStep(true);
          return;
        }
      }
      // Back from the page marked as first, or the desktop-ready result from any page, ends the
      // wizard through 302.
      if (firstActivityCode != -1 && firstActivityCode == nRequestCode && HTCSetupWizardConstants.RESULT_BACK_KEY == nResultCode) {
        Log.w("OOBE_MainActivity", "Finished by first activity");
        mHandler.sendEmptyMessage(302);
      } else if (HTCSetupWizardConstants.RESULT_DESKTOP == nResultCode) {
        Log.d("OOBE_MainActivity", "Finished by desktop ready");
        mHandler.sendEmptyMessage(302);
      } else {
        switch (nRequestCode) {
        case -1:
          break;
        // Result of the first page. For the primary user without the skip property, a trial build
        // on a system launch shows the lock page, a skip condition ends the wizard, and otherwise
        // setup restarts with the returned extras. Any other user, or the skip property, ends the
        // wizard.
        case 1:
          Log.w("OOBE_MainActivity", "onCustomizationSetupResult, isSkipSetupWizardPropertySet = "
                  + skipSetupWizard);
          if (!skipSetupWizard && Util.isPrimaryUser()) {
            if (!launchedByIcon && Util.isUserTrialBuild()) {
              Log.i("OOBE_MainActivity", "startOOBELock");
              readCustomizationResult(data);
              startOobeLock(63);
              break;
            }
            boolean skip = isSkipSetupWizard(this);
            Log.w("OOBE_MainActivity", "onCustomizationSetupResult, isSkipSetupWizard = " + skip);
            if (skip) {
              mHandler.sendEmptyMessage(302);
              break;
            }
            readCustomizationResult(data);
            restartSetup(nResultCode);
            break;
          }
          mHandler.sendEmptyMessage(302);
          break;
        // Returning from Wi-Fi drops the timezone page when it is set automatically, and latches
        // whether Wi-Fi is connected for the later Wi-Fi decision.
        case 8:
          if (FunctionSupport.isAutoTimezoneSet(this)) {
            removeActivityFromList(13);
          }
          if (wifiHaveBeenConnected == false) {
            wifiHaveBeenConnected = Util.isNetworkTypeConnected("OOBE_MainActivity", this, ConnectivityManager.TYPE_WIFI);
            Log.d("OOBE_MainActivity", " onActivityResult [Wifi_Setting]for mbWiFiHaveBeenConnected set from false to true");
          }
          handleWifiResult(nResultCode, data);
          break;
        case 10:
          // The page reports the FRP status. Missing extras read as false.
          if (data != null) {
            frpStatus.supported = data.getBooleanExtra("isChallengeSupported", false);
            frpStatus.challengeRequired = data.getBooleanExtra("isChallengeRequired", false);
          }
          if (HTCSetupWizardConstants.RESULT_BACK_KEY == nResultCode) {
            backToWifi = true;
            advanceStep(false);
            break;
          }
          backToWifi = false;
          advanceStep(true);
          break;
        case 17:
          handleOtaResult(nResultCode, data);
          break;
        case 33:
          handleOtaSettingResult(nResultCode, data);
          break;
        case 42:
          if (HTCSetupWizardConstants.RESULT_BACK_KEY == nResultCode) {
            backToWifi = true;
            advanceStep(false);
            break;
          }
          handleVzwCloudResult(data);
          break;
        case 45:
        case 46:
        case 47:
          handleVzwCloudResult(data);
          break;
        // Code 57 takes the result code itself as the SIM dialog result and refreshes the PCO
        // value. Code 68 takes the showWifi extra, which is 0 when absent. Going back clears
        // simDialogPerformed so the dialog counts as not done.
        case 57:
        case 68:
          if (nRequestCode == 57) {
            simDialogResultCode = nResultCode;
            pcoValue = PcoHelper.queryPcoValue();
            Log.w("OOBE_MainActivity", "update PCO for IOT : " + pcoValue);
          } else {
            simDialogResultCode = data != null ? data.getIntExtra("showWifi", 0) : 0;
          }
          if (HTCSetupWizardConstants.RESULT_BACK_KEY == nResultCode) {
            simDialogPerformed = false;
            backToWifi = true;
            advanceStep(false);
            break;
          }
          handleSimWarningReturned();
          simDialogPerformed = true;
          backToWifi = false;
          advanceStep(true);
          break;
        case 60:
          handleHfaResult(nResultCode);
          break;
        case 100:
          handleWelcomeResult(nResultCode);
          break;
        case 111:
          // The loop checks the whole list, but removeActivityFromList searches only from
          // currentStep onward, so a code-201 page already passed stays in place.
          for (int i = 0; i < executingActivityList.size(); i++) {
            PageConfig config = (PageConfig) executingActivityList.get(i);
            if (config.getActivityCode() == 201) {
              Log.i("OOBE_MainActivity", "HTC OOBE advantage and HTC Account both exist in executing activity List. Remove HTC account page.");
              removeActivityFromList(201);
              break;
            }
          }
          if (HTCSetupWizardConstants.RESULT_BACK_KEY == nResultCode) {
            Log.d("OOBE_MainActivity", "HTC Account returns Back key");
            backToWifi = true;
            advanceStep(false);
            break;
          }
          Log.d("OOBE_MainActivity", "HTC Account returns " + nResultCode);
          backToWifi = false;
          advanceStep(true);
          break;
        case 301:
          // When MVNO is not supported, code 2 is removed before moving on.
          boolean enableCSL = mvnoSupported;
          Log.d("OOBE_MainActivity", " onActivityResult for CSL isMvnoSupported()" + enableCSL);
          if (!enableCSL) {
            removeActivityFromList(2);
          }
          backToWifi = false;
          advanceStep(true);
          break;
        case 401:
          if (HTCSetupWizardConstants.RESULT_BACK_KEY == nResultCode) {
            backToWifi = true;
            advanceStep(false);
            break;
          }
          // Reaching the result of code 401 marks the mail account step as handled.
          mailHuxResultOk = true;
          backToWifi = false;
          advanceStep(true);
          break;
        case 501:
          exitOnlinePortal();
          break;
        default:
          if (HTCSetupWizardConstants.RESULT_BACK_KEY == nResultCode) {
            backToWifi = true;
            advanceStep(false);
            break;
          }
          backToWifi = false;
          advanceStep(true);
          break;
        }
      }
    }
  }

  /**
   * The cloud pages report their own direction and next page. The animation follows that
   * direction: -2 sends the selections and moves on, -1 just moves on, 0 to 3 open that cloud
   * page, and anything else moves on with a warning.
   */
  private void handleVzwCloudResult(Intent data) {
    Bundle pOptions;
    // Without data, the wizard keeps moving in the direction it was already going.
    if (data == null) {
      Log.w("OOBE_MainActivity", "onVzwCloudActivityResult: intent = null");
      advanceStep(goingBack ? false : true);
      return;
    }
    if (!VzwCloudHelper.isDirectionForward(data)) {
      goingBack = true;
      pOptions = ActivityOptions.makeCustomAnimation(this,
        R.anim.suw_slide_back_in, R.anim.suw_slide_back_out).toBundle();
    } else {
      goingBack = false;
      pOptions = ActivityOptions.makeCustomAnimation(this,
        R.anim.suw_slide_next_in, R.anim.suw_slide_next_out).toBundle();
    }
    int pageIndex = VzwCloudHelper.getPageIndex(data);
    Log.d("OOBE_MainActivity", "pageIndex = " + pageIndex);
    switch (pageIndex) {
    case -2:
      // send the selections, then advance
      cloudHelper.getCloudHelper().sendSelections(this);
      advanceStep(goingBack ? false : true);
      break;
    case -1:
      advanceStep(goingBack ? false : true);
      break;
    case 0:
    case 1:
    case 2:
    case 3:
      startVzwCloudPage(pOptions, pageIndex);
      break;
    default:
      Log.w("OOBE_MainActivity", "unsupported page index: " + pageIndex);
      advanceStep(goingBack ? false : true);
      break;
    }
  }

  /**
   * Leaving the portal removes code 26. afterPrepaidPortal makes a restored instance remove it
   * again.
   */
  private void exitOnlinePortal() {
    Log.w("OOBE_MainActivity", "exit activation from Online portal");
    removeOnlineActivity();
    afterPrepaidPortal = true;
    backToWifi = false;
    advanceStep(true);
  }

  private void removeOnlineActivity() {
    removeActivityFromList(26);
  }

  /**
   * Maps a cloud page index to its activity and request code, for example 1 to code 45. The common
   * extras are computed for code 42, so the first-page tracking treats every cloud page as the
   * welcome step.
   */
  private void startVzwCloudPage(Bundle pOptions, int pageIndex) {
    Intent intent = new Intent();
    int code;
    switch (pageIndex) {
      case 0:
        intent.setClass(this, CloudWelcomeVzwActivity.class);
        code = 42;
        break;
      case 1:
        intent.setClass(this, CloudBackupVzwActivity.class);
        code = 45;
        break;
      case 2:
        intent.setClass(this, CloudNetworkVzwActivity.class);
        code = 46;
        break;
      case 3:
        intent.setClass(this, CloudCautionVzwActivity.class);
        code = 47;
        break;
      default:
        advanceStep(goingBack ? false : true);
        return;
    }
    putCommonExtras(intent, 42);
    intent.putExtra("PageIndex", pageIndex);
    startActivityForResult(intent, code, pOptions);
  }

  /**
   * When a supported mail account exists but no social account is signed in and a SIM is present,
   * the mail restore service runs, and its failure task restarts the wizard's flow. Otherwise the
   * wizard moves forward, with mailHuxResultOk reflecting the account state.
   */
  private void handleAdditionalAccounts() {
    if (hasAdditionalAccount(this)) {
      boolean accountSigned = SetupAdditionalAccountsActivity.hasSupportedSocialAccount(this);
      if (!simAbsent && !accountSigned) {
        mailHuxResultOk = false;
        startHuxService(this, new ActivityRestartTask(this));
      } else {
        mailHuxResultOk = accountSigned;
        backToWifi = false;
        advanceStep(true);
      }
    } else {
      mailHuxResultOk = true;
      backToWifi = false;
      advanceStep(true);
    }
  }

  /**
   * Back from Wi-Fi restarts the scan service if Wi-Fi is still on and then goes back. Otherwise
   * the FRP extras are read, only for system launches, and the wizard goes forward.
   */
  private void handleWifiResult(int nResultCode, Intent data) {
    if (HTCSetupWizardConstants.RESULT_BACK_KEY == nResultCode) {
      WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
      if (wifiMgr != null && wifiMgr.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
        controlWifiScanService(true);
      }
      advanceStep(false);
    } else {
      if (!launchedByIcon && data != null) {
        frpStatus.supported = data.getBooleanExtra("isChallengeSupported", false);
        frpStatus.challengeRequired = data.getBooleanExtra("isChallengeRequired", false);
        Log.i("OOBE_MainActivity", "FRP: " + frpStatus);
      }
      advanceStep(true);
    }
  }

  /**
   * Moving past the welcome page leaves fullscreen and shows the header, which stay that way for
   * the pages after it.
   */
  private void handleWelcomeResult(int nResultCode) {
    if (HTCSetupWizardConstants.RESULT_BACK_KEY == nResultCode) {
      backToWifi = true;
      advanceStep(false);
    } else {
      setWindowFlags(false);
      updateLayoutVisibility(this, true);
      backToWifi = false;
      advanceStep(true);
    }
  }

  private void readCustomizationResult(Intent data) {
    // Copies the first page's findings. Extras that are absent read as false, or as -1 for the PCO
    // value. Null data changes nothing.
    if (data != null) {
      prepaidRedirect = data.getBooleanExtra("prepaid_redirect", false);
      frpStatus.supported = data.getBooleanExtra("isChallengeSupported", false);
      frpStatus.challengeRequired = data.getBooleanExtra("isChallengeRequired", false);
      pcoValue = data.getIntExtra("pco_value", -1);
      mvnoSupported = data.getBooleanExtra("isMvnoSupported", false);
      mvnoSupportedForSim2 = data.getBooleanExtra("isMvnoSupportedForSim2", false);
    } else {
      Log.w("OOBE_MainActivity", "Customization result intent is null");
    }
  }

  /**
   * Rebuilds the wizard after the first page or the lock page. SIM serials are saved before the
   * list is filtered, and the SIM change receiver is registered. Then an OMADM relaunch jumps
   * ahead, or the wizard moves forward normally.
   */
  private void restartSetup(int resultCode) {
    saveSimSerialNumbers(this);
    registerSimHotswapReceiver();
    prepareCustomization();
    if (ProjectConfig.isCustomer13) {
      applyVzwFrlRules();
    } else {
      getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }
    if (omadmRelaunch) {
      relaunchOmadm();
    } else {
      advanceStep(true);
    }
  }

  /**
   * Reshapes the list for the prepaid and FRP cases. Prepaid puts the portal page at index 1 and
   * drops codes 57, 33, 41 and 8. An FRP challenge then moves the sign-in pages to just after the
   * anchor, which is code 1 for prepaid and code 57 otherwise.
   */
  private void applyVzwFrlRules() {
    if (prepaidRedirect) {
      // insert Prepaid portal definition
      addPrepaidPortalPage(1);
      removeActivityFromList(57);
      removeActivityFromList(33);
      removeActivityFromList(41);
      removeActivityFromList(8);
    }
    if (frpStatus.isChallengeNeeded()) {
      Log.i("OOBE_MainActivity", "vzw FRL untrusted");
      // When prepaid has already removed code 33, this finds nothing and no code-68 page is
      // inserted.
      int ota = findActivityIndex(33);
      if (ota > -1) {
        // This page is inserted directly, without addActivityAt, so the FunctionSupport check does
        // not apply to it.
        PageConfig config = new PageConfig(this, "68/com.htc.android.htcsetupwizard/com.htc.android.htcsetupwizard.activity.VzwSimWarningActivity");
        executingActivityList.add(ota, config);
        activityById.put(config.getActivityCode(), config);
      }
      removeActivityFromList(10);
      removeActivityFromList(55);
      removeActivityFromList(59);
      // After the portal has run, the sign-in pages stay removed and are not inserted again.
      if (!afterPrepaidPortal) {
        int startPos;
        if (prepaidRedirect) {
          startPos = findActivityIndex(1);
        } else {
          startPos = findActivityIndex(57);
        }
        if (startPos > -1) {
          // Example: with the anchor at 2, code 67 goes to 3, then 10 to 4, 55 to 5 and 59 to 6,
          // and for prepaid 41 goes to 7. addActivityAt skips codes that are unknown or
          // unsupported.
          addWifiSetupPage(startPos + 1, prepaidRedirect);
          addActivityAt(startPos + 2, 10);
          addActivityAt(startPos + 3, 55);
          addActivityAt(startPos + 4, 59);
          if (prepaidRedirect) {
            addActivityAt(startPos + 5, 41);
          }
        }
      }
    }
    updatePageIndexes();
  }

  /**
   * Inserts the platform Wi-Fi setup page at the given index and registers it by its code, so that
   * later helpers can find it.
   */
  private void addWifiSetupPage(int index, boolean hideBackButton) {
    PageConfig pageConfig = new PageConfig(this, "67/com.android.net.wifi.SETUP_WIFI_NETWORK");
    Intent intent = pageConfig.getIntent();
    intent.putExtra("useImmersiveMode", true);
    intent.putExtra("hide_back_button", hideBackButton);
    executingActivityList.add(index, pageConfig);
    activityById.put(pageConfig.getActivityCode(), pageConfig);
  }

  /**
   * Inserts the portal page at the given index and tells it how the wizard was launched.
   */
  private void addPrepaidPortalPage(int index) {
    PageConfig pageConfig = new PageConfig(this, "501/com.htc.setupwizard.VZW_PREPAID_PORTAL");
    Intent intent = pageConfig.getIntent();
    intent.putExtra("LaunchByIcon", launchedByIcon);
    intent.putExtra("LaunchedBy", "LaunchedByOOBE");
    executingActivityList.add(index, pageConfig);
    activityById.put(pageConfig.getActivityCode(), pageConfig);
  }

  /**
   * Restarts at code 10 when a network is up, or otherwise at the Wi-Fi page with omadmFlag set so
   * that startOnlineService shows the connecting dialog. currentStep is set one before the target
   * because advanceStep increments it. If the target is missing, the wizard advances from where it
   * is.
   */
  private void relaunchOmadm() {
    int startPos;
    if (Util.isNetworkConnected("OOBE_MainActivity", this)) {
      startPos = findActivityIndex(10);
    } else {
      startPos = findActivityIndex(8);
      omadmFlag = true;
    }
    if (startPos > -1) {
      Log.w("OOBE_MainActivity", "OMADM relaunch, start from: " + ((PageConfig) executingActivityList.get(startPos)).getActivityCode());
      currentStep = startPos - 1;
    }
    advanceStep(true);
  }

  public static void saveSimSerialNumbers(Context context) {
    // Stores the SIM serial of each slot in the OOBE preferences. Single-SIM devices write only
    // the first key. An unavailable slot or serial is stored as an empty string.
    TelephonyManager teleMgr = TelephonyManager.from(context);
    if (teleMgr == null) {
      Log.w("OOBE_MainActivity", "null teleMgr");
    } else {
      String simSerialNumber;
      SharedPreferences.Editor editor = context.getSharedPreferences("OOBE", MODE_PRIVATE).edit();
      if (teleMgr.isMultiSimEnabled()) {
        int subId = Util.getSubIdForSlot(0);
        simSerialNumber = subId != -1 ? teleMgr.getSimSerialNumber(subId) : "";
        subId = Util.getSubIdForSlot(1);
        String tempSerialNumber = subId != -1 ? teleMgr.getSimSerialNumber(subId) : "";
        editor.putString("iccid2_for_customization", TextUtils.isEmpty(tempSerialNumber) ? "" : tempSerialNumber);
      } else {
        simSerialNumber = teleMgr.getSimSerialNumber();
      }
      editor.putString("iccid_for_customization", TextUtils.isEmpty(simSerialNumber) ? "" : simSerialNumber);
      editor.apply();
    }
  }

  public static String getSimSerialNumber(Context context, int slot) {
    // Slot 0 reads the first key and any other slot reads the second key.
    SharedPreferences pref = context.getSharedPreferences("OOBE", MODE_PRIVATE);
    return pref.getString(slot == 0 ? "iccid_for_customization" : "iccid2_for_customization", "");
  }

  /**
   * Order matters: SIM state and customization values must exist before the list is filtered, and
   * the device name helper needs the loaded customization.
   */
  private void prepareCustomization() {
    handleSimState();
    initCustomization();
    customizeActivityList();
    settingsWriter.startAutoSetDevName(launchedByIcon, customization);
  }

  /**
   * Makes each page's result code equal to its list index and marks only the last page as final.
   * Example: with three pages the codes are 0, 1 and 2, and index 2 is final.
   */
  private void updatePageIndexes() {
    PageConfig config;
    for (int i = 0; i < executingActivityList.size(); i++) {
      config = (PageConfig) executingActivityList.get(i);
      config.setResultCode(i);
      if (i == executingActivityList.size() - 1) {
        Log.w("OOBE_MainActivity", "set FinalPage: " + config.getShortName());
        config.setFinalPage(true);
      } else if (config.isFinalPage()) {
        config.setFinalPage(false);
      }
    }
  }

  /**
   * Filters the loaded pages through FunctionSupport and moves the data-collection page, code 36,
   * after the sign-in pages when FRP applies. For the R2G post-setup modes, the Google wizard page
   * is added last.
   */
  private void customizeActivityList() {
    PageConfig curActivityStepSetting;
    if (customization == null) {
      // Loaded here on first use, and message 204 is sent once it is available.
      customization = CustomizationReader.getInstance(this);
      mHandler.sendEmptyMessage(204);
    }
    if (stepFilter == null) {
      stepFilter = new FunctionSupport(this,
        this,
        activityById,
        setupMode,
        launchedByIcon,
        cnAvailable,
        cloudHelper,
        frpStatus,
        pcoValue);
      if (stepFilter != null) {
        stepFilter.setStep2Supported(mvnoSupported);
        stepFilter.setStep56Supported(mvnoSupportedForSim2);
      }
    }
    int totalActivity = executingActivityList.size();
    int pos = 0;
    int dataCollectionAnchor = 0;
    int activityId;
    String activityName;
    // pos only advances when a page is kept, so a removal shifts the next page into pos. The loop
    // runs once per original entry, so every page is visited exactly once.
    for (int i = 0; i < totalActivity; i++) {
      curActivityStepSetting = (PageConfig) executingActivityList.get(pos);
      activityId = curActivityStepSetting.getActivityCode();
      activityName = curActivityStepSetting.getShortName();
      if (stepFilter != null && !stepFilter.isActivitySupported(activityId)) {
        if (debugEnabled) {
          Log.v("OOBE_MainActivity", "Remove activity id = " + activityId + ", " + activityName);
        }
        executingActivityList.remove(pos);
      } else {
        if (activityId == 36) {
          // The data-collection page is pulled out here. frpDataCollection is latched so that a
          // restore moves it again.
          if (!launchedByIcon && !ProjectConfig.isCustomer13 && (frpStatus.isChallengeNeeded() || frpDataCollection)) {
            Log.w("OOBE_MainActivity", "Remove activity id = " + activityId + ", move data collection page for FRP");
            frpDataCollection = true;
            executingActivityList.remove(pos);
            continue;
          }
        } else if ((activityId == 10 || activityId == 59) && frpDataCollection) {
          // Ends up at the last kept code-10 or code-59 page seen after the flag was set.
          dataCollectionAnchor = pos;
        }
        pos++;
      }
    }
    if (frpDataCollection) {
      // An anchor of 0 means none was found, so the page is not put back.
      if (dataCollectionAnchor > 0) {
        Log.w("OOBE_MainActivity", "add back data collection page: " + dataCollectionAnchor);
        addActivityAt(dataCollectionAnchor + 1, 36);
      } else {
        Log.w("OOBE_MainActivity", "cannot add back data collection page!");
      }
    }
    updatePageIndexes();
    if (setupMode == ActivityMode.POST_R2G_SETUP_ACTIVITY
        || setupMode == ActivityMode.NON_OWNER_OEM_POST_SETUP) {
      addGoogleSuwPage();
    }
    if (debugEnabled) {
      for (int i = 0; i < executingActivityList.size(); i++) {
        curActivityStepSetting = (PageConfig) executingActivityList.get(i);
        Log.v("OOBE_MainActivity", "Customized activity list id = "
          + curActivityStepSetting.getActivityCode());
      }
      Log.v("OOBE_MainActivity", "After customize list, mExecutingActivityList size = "
        + executingActivityList.size());
    }
  }

  /**
   * Appends the Google wizard page and forwards this activity's scriptUri, actionId and theme
   * extras with an OK result code. It is added after updatePageIndexes has already run in
   * customizeActivityList.
   */
  private void addGoogleSuwPage() {
    PageConfig pageConfig = new PageConfig(this, "10000/com.android.wizard.NEXT");
    Intent pageIntent = pageConfig.getIntent();
    Intent srcIntent = getIntent();
    String scriptUri = srcIntent.getStringExtra("scriptUri");
    String actionId = srcIntent.getStringExtra("actionId");
    String theme = srcIntent.getStringExtra("theme");
    Log.w(
      "OOBE_MainActivity",
      "Google SUW intent action:" + pageIntent.getAction() +
      " scriptUri:" + scriptUri +
      " actionId:" + actionId +
      " theme:" + theme
    );
    pageIntent.putExtra("scriptUri", scriptUri);
    pageIntent.putExtra("actionId", actionId);
    pageIntent.putExtra("theme", theme);
    pageIntent.putExtra("com.android.setupwizard.ResultCode", Activity.RESULT_OK);
    executingActivityList.add(pageConfig);
    activityById.put(pageConfig.getActivityCode(), pageConfig);
  }

  private void handleOtaResult(int nResultCode, Intent data) {
    int otaValue;
    if (HTCSetupWizardConstants.RESULT_BACK_KEY == nResultCode) {
      advanceStep(false);
    } else {
      // A missing setting reads as 26. The value 26 marks the SIM absent and 9 marks it present;
      // any other value leaves simAbsent unchanged.
      otaValue = Settings.System.getInt(getContentResolver(), "ota_result", 26);
      if (otaValue == 26) {
        simAbsent = true;
      } else if (otaValue == 9) {
        simAbsent = false;
      } else {
        Log.w("OOBE_MainActivity", "Get wrong OTA result");
      }
      advanceStep(true);
    }
  }

  /**
   * A result of 11 means Wi-Fi is shown. When the OTA step is required, ota_result 0 means the SIM
   * is present and starts the cloud helper if the cloud page is in the list. Any other value,
   * including a missing one read as -1, marks the SIM absent. The accounts step then decides the
   * next move.
   */
  private void handleOtaSettingResult(int nResultCode, Intent data) {
    if (HTCSetupWizardConstants.RESULT_BACK_KEY == nResultCode) {
      advanceStep(false);
    } else {
      if (11 == nResultCode) {
        showWifi = true;
      }
      if (stepFilter.isVzwOtaRequired()) {
        otaResult = Settings.System.getInt(getContentResolver(), "ota_result", -1);
        if (otaResult == 0) {
          simAbsent = false;
          if (-1 != findActivityIndex(42) && cloudHelper.getCloudHelper() != null) {
            cloudHelper.getCloudHelper().startCloud();
          }
        } else {
          simAbsent = true;
        }
        handleAdditionalAccounts();
      } else {
        advanceStep(true);
      }
    }
  }

  private void handleHfaResult(int nResultCode) {
    // If the activation failed, code 111 is removed before moving in the returned direction.
    if (ChameleonHFAActivity.isHfaFailed()) {
      Log.d("OOBE_MainActivity", "HFA failed, remove online pages");
      removeActivityFromList(111);
    }
    if (nResultCode == HTCSetupWizardConstants.RESULT_BACK_KEY) {
      backToWifi = true;
      advanceStep(false);
    } else {
      backToWifi = false;
      advanceStep(true);
    }
  }

  /**
   * Only pages up to currentStep are searched. The first match is removed and currentStep moves
   * back one, so the wizard stays positioned relative to the remaining pages.
   */
  private void removeLaunchedActivity(int requestCode) {
    Log.w("OOBE_MainActivity", "removeLaunchedActivityFromList(" + requestCode + ")");
    int totalActivity = executingActivityList.size();
    PageConfig curActivityStepSetting;
    if (currentStep < 0) {
      Log.w("OOBE_MainActivity", "no launched activity from list");
      return;
    }
    for (int i = 0; i <= currentStep; i++) {
      if (i >= totalActivity) {
        break;
      }
      curActivityStepSetting = ((PageConfig) executingActivityList.get(i));
      if (curActivityStepSetting.getActivityCode() == requestCode) {
        executingActivityList.remove(i);
        currentStep--;
        break;
      }
    }
    updatePageIndexes();
  }

  /**
   * Searches from currentStep to the end, or from 0 before any step, and removes only the first
   * match. Pages already passed are never removed here. The list is re-indexed even when nothing
   * matched.
   */
  private void removeActivityFromList(int requestCode) {
    Log.w("OOBE_MainActivity", "removeActivityFromList(" + requestCode + ")");
    int removePos = -1;
    int totalActivity = executingActivityList.size();
    PageConfig curActivityStepSetting;
    int startPos = 0;
    if (currentStep >= 0) {
      startPos = currentStep;
    }
    for (int i = startPos; i < totalActivity; i++) {
      curActivityStepSetting = ((PageConfig) executingActivityList.get(i));
      if (curActivityStepSetting.getActivityCode() == requestCode) {
        removePos = i;
        break;
      }
    }
    if (removePos != -1) {
      executingActivityList.remove(removePos);
    }
    updatePageIndexes();
  }

  /**
   * Decides how the Wi-Fi page, code 8, and the sign-in page, code 10, are shown or skipped. Other
   * codes such as 26 only receive extras and are started.
   */
  private void startOnlineService(Intent intent, int nRequestCode, Bundle pOptions) {
    Log.v("OOBE_MainActivity", "In startOnlineService, nRequestCode = " + nRequestCode);
    if (nRequestCode == 8) {
      // During an OMADM relaunch moving forward, Wi-Fi is replaced by the connecting dialog once,
      // and omadmFlag is then cleared.
      if (omadmRelaunch && !goingBack && omadmFlag) {
        Log.w("OOBE_MainActivity", "OMADM relaunch, show connecting dialog");
        if (connectingDialog == null) {
          connectingDialogTask = new ConnectingDialogParams(this, intent, nRequestCode, pOptions);
          connectingDialogTask.showDialog = false;
          mHandler.sendEmptyMessage(210);
        }
        omadmFlag = false;
      } else if (ProjectConfig.isCustomer13
          && (!showWifi && (!PcoHelper.featureEnabled || pcoValue != 3)
              || !stepFilter.isVzwOtaRequired()
                  && Util.isNetworkTypeConnected("OOBE_MainActivity", this, ConnectivityManager.TYPE_WIFI))) {
        Log.w("OOBE_MainActivity", "skip wifi");
        advanceStep(goingBack ? false : true);
      } else if (!customization.isShowMobileSwitch() && !customization.isShowWifiList()) {
        Log.v("OOBE_MainActivity", "In startOnlineService, mBackToWifi = " + backToWifi
          + ", mbSIMAbsent = " + simAbsent);
        if (!backToWifi) {
          controlWifiScanService(false);
          advanceStep(true);
        } else {
          advanceStep(false);
        }
      } else {
        controlWifiScanService(false);
        startWifiSettings(pOptions);
      }
    } else {
      if (nRequestCode == 26) {
        intent.putExtra("MailHuxResultOk", mailHuxResultOk);
      } else if (nRequestCode == 10) {
        intent.putExtra("isChallengeSupported", frpStatus.supported);
        intent.putExtra("isChallengeRequired", frpStatus.challengeRequired);
        // An FRP challenge forces sign-in. Most setups start the page directly, while isCustomer13
        // first waits for an internet connection through the connecting dialog.
        if (!launchedByIcon && frpStatus.isChallengeNeeded()) {
          Log.i("OOBE_MainActivity", "FRP, force launch google login");
          if (!ProjectConfig.isCustomer13) {
            startActivityInternal(intent, nRequestCode, pOptions);
            return;
          }
          if (connectingDialog == null) {
            goingBack = true;
            connectingDialogTask = new ConnectingDialogParams(this, intent, nRequestCode, pOptions);
            connectingDialogTask.requireInternet = true;
            mHandler.sendEmptyMessage(210);
          }
          return;
        }
        if (!GoogleLoginHelper.isGoogleLoginDone(this)) {
          Log.i("OOBE_MainActivity", "skip Google login");
          advanceStep(goingBack ? false : true);
          return;
        }
        // Offline, sign-in is skipped when going back, when the welcome page exists, or when a
        // Wi-Fi page exists on setups other than isCustomer13.
        if (!Util.isNetworkConnected("OOBE_MainActivity", this)) {
          if (goingBack || !ProjectConfig.isCustomer13 && hasWifiStep() || hasWelcomeStep()) {
            Log.i("OOBE_MainActivity", "skip Google login");
            advanceStep(goingBack ? false : true);
            return;
          }
        } else if (PcoHelper.featureEnabled
            && Util.isNetworkTypeConnected("OOBE_MainActivity", this, ConnectivityManager.TYPE_MOBILE)) {
          // On mobile data with PCO enabled, the PCO value is refreshed, and values 3 and 5 skip
          // sign-in.
          pcoValue = PcoHelper.queryPcoValue();
          if (pcoValue == 3 || pcoValue == 5) {
            Log.i("OOBE_MainActivity", "PCO3 or PCO5, skip Google login");
            advanceStep(goingBack ? false : true);
            return;
          }
        }
        if (goingBack && !googleLoginDone) {
          Log.i("OOBE_MainActivity", "skip Google login");
          advanceStep(goingBack ? false : true);
          return;
        }
        // The first time through, the page waits behind the connecting dialog. If a dialog already
        // exists, the page starts directly.
        if (connectingDialog == null) {
          connectingDialogTask = new ConnectingDialogParams(this, intent, nRequestCode, pOptions);
          connectingDialogTask.requireInternet = true;
          mHandler.sendEmptyMessage(210);
          return;
        }
      }
      startActivityInternal(intent, nRequestCode, pOptions);
    }
  }

  final void showConnectingDialog() {
    // Relies on connectingDialogTask having been set before message 210 was sent.
    connectingDialog = ConnectingDialog.showConnectingDialog(this,
      new ConnectivityResultHandler(this), connectingDialogTask.requireInternet);
  }

  /**
   * Returns the index of the first page with this code, or -1 after logging.
   */
  private int findActivityIndex(int activityCode) {
    int index = -1;
    for (int i = 0; i < executingActivityList.size(); i++) {
      if (activityCode == ((PageConfig) executingActivityList.get(i)).getActivityCode()) {
        index = i;
        break;
      }
    }
    if (index == -1) {
      Log.w("OOBE_MainActivity", "activity code not found: " + activityCode);
    }
    return index;
  }

  private void startWithChallenge(Intent intent, int requestCode, Bundle pOptions) {
    intent.putExtra("isChallengeSupported", frpStatus.supported);
    startActivityInternal(intent, requestCode, pOptions);
  }

  /**
   * Skipped when the MID matches and an account of that type is already present. Otherwise the
   * page is started.
   */
  private void startAdvantageActivity(Intent intent, int nRequestCode, Bundle pOptions) {
    if (ProjectConfig.isMidMatched
        && Util.hasAccountType(this, "com.htc.cs")) {
      Log.w("OOBE_MainActivity", "skip Advantage");
      advanceStep(goingBack ? false : true);
    } else {
      startActivityInternal(intent, nRequestCode, pOptions);
    }
  }

  /**
   * Passes whether the feedback option is shown and its default state. The feed and consent
   * defaults are sent only for the special carrier setup; otherwise the feed option is hidden.
   */
  private void startWithTellHtc(Intent intent, int nRequestCode, Bundle pOptions) {
    intent.putExtra("ShowTellHtc", stepFilter.isFeedbackAvailable());
    intent.putExtra("IsDefaultTellHtcChecked", defaultTellHtcChecked);
    if (stepFilter.isSpecialCarrierSetup()) {
      intent.putExtra("ShowBlinkfeed", customization.isShowBlinkfeed());
      intent.putExtra("defaultPreciseLocation", customization.getPreciseLocationChecked());
      intent.putExtra("defaultUsageData", customization.getUsageDataChecked());
    } else {
      intent.putExtra("ShowBlinkfeed", false);
    }
    startActivityInternal(intent, nRequestCode, pOptions);
  }

  private void startWithBlinkfeed(Intent intent, int nRequestCode, Bundle pOptions) {
    intent.putExtra("ShowTellHtc", false);
    intent.putExtra("ShowBlinkfeed", true);
    intent.putExtra("defaultPreciseLocation", customization.getPreciseLocationChecked());
    intent.putExtra("defaultUsageData", customization.getUsageDataChecked());
    startActivityInternal(intent, nRequestCode, pOptions);
  }

  private void startTimezoneActivity(Intent intent, int nRequestCode, Bundle pOptions) {
    // The page is skipped forward when the timezone is set automatically. backToValidStep already
    // steps over this page when going back.
    if (!FunctionSupport.isAutoTimezoneSet(this)) {
      startActivityInternal(intent, nRequestCode, pOptions);
    } else {
      Log.d("OOBE_MainActivity", "skip the Timezone page");
      advanceStep(true);
    }
  }

  @Override
  public void startActivityForResult(Intent intent, int nRequestCode) {
    // Routes the two-argument form through the dispatch below, so pages started that way get the
    // same handling.
    startActivityForResult(intent, nRequestCode, null);
  }

  /**
   * Central launch point for every page. Codes -1 and 63 start at once without tracking. Other
   * codes become startActivityCode, and, once activityStarted is set, go through skip checks,
   * common extras and per-code setup.
   */
  @Override
  public void startActivityForResult(Intent intent, int nRequestCode, Bundle pOptions) {
    Log.d("OOBE_MainActivity", "startActivityForResult nRequestCode == " + nRequestCode + ", mnCurStep == "
      + currentStep + ", isExist == " + activityStarted + ", options == " + pOptions);
    if (nRequestCode == -1) {
      startActivityInternal(intent, nRequestCode, pOptions);
      return;
    } else if (nRequestCode == 63) {
      startActivityInternal(intent, nRequestCode, pOptions);
      return;
    }
    startActivityCode = nRequestCode;
    if (!activityStarted) {
      startActivityInternal(intent, nRequestCode, pOptions);
      return;
    }
    // Right after the first page, a skip condition ends the wizard before the next page opens.
    if (!launchedByIcon && currentStep > 0
        && ((PageConfig) executingActivityList.get(currentStep - 1)).getActivityCode() == 1) {
      boolean skip = isSkipSetupWizard(this);
      Log.w("OOBE_MainActivity", "startActivityForResult, isSkipSetupWizard = " + skip);
      if (skip) {
        mHandler.sendEmptyMessage(302);
        return;
      }
    }
    // An upcoming timezone page is dropped in advance when the timezone is automatic.
    int nextPos = currentStep + 1;
    if (nextPos < executingActivityList.size()
        && ((PageConfig) executingActivityList.get(nextPos)).getActivityCode() == 13) {
      Log.d("OOBE_MainActivity", "The step is before timezone, check isAutoSetTimeZone");
      if (FunctionSupport.isAutoTimezoneSet(this)) {
        removeActivityFromList(13);
      }
    }
    putCommonExtras(intent, nRequestCode);
    switch (nRequestCode) {
    case 1:
      startCustomizationStep(intent, nRequestCode, pOptions);
      break;
    case 2:
    case 56:
      startWithSlot(intent, nRequestCode, pOptions);
      break;
    case 8:
    case 10:
    case 26:
      startOnlineService(intent, nRequestCode, pOptions);
      break;
    case 13:
      startTimezoneActivity(intent, nRequestCode, pOptions);
      break;
    case 33:
      if (goingBack && showWifi) {
        showWifi = false;
      }
      startWithProgressBar(intent, nRequestCode, pOptions);
      break;
    case 36:
      startWithTellHtc(intent, nRequestCode, pOptions);
      break;
    case 37:
      startWithBlinkfeed(intent, nRequestCode, pOptions);
      break;
    case 41:
      // Read as (Wi-Fi shown AND PCO not 2) OR prepaid redirect; otherwise the page is skipped.
      if (showWifi && pcoValue != 2 || prepaidRedirect) {
        intent.putExtra("prepaid_redirect", prepaidRedirect);
        startActivityInternal(intent, nRequestCode, pOptions);
        break;
      }
      advanceStep(!goingBack);
      break;
    case 42:
      startCloudWelcome(intent, nRequestCode, pOptions);
      break;
    case 49:
      // Pins this page to an explicit component in another package.
      intent.setClassName("com.tmobile.pr.mytmobile", "com.tmobile.pr.mytmobile.iqtoggle.ui.IQToggleActivity");
      startActivityInternal(intent, nRequestCode, pOptions);
      break;
    case 55:
      startWithChallenge(intent, nRequestCode, pOptions);
      break;
    case 57:
      startLanguage(intent, nRequestCode, pOptions);
      break;
    case 58:
      startSimSettings(intent, nRequestCode, pOptions);
      break;
    case 59:
      // The page opens only while no Google account exists, with setup-style extras. Otherwise it
      // is skipped in the direction of travel.
      if (isGoogleAccountMissing()) {
        intent.putExtra("is_setup_wizard", true);
        intent.putExtra("theme", "material_light");
        intent.putExtra("use_immersive_mode", true);
        Util.skipStartingWindow(this);
        startActivityInternal(intent, nRequestCode, pOptions);
        break;
      }
      Log.i("OOBE_MainActivity", "skip Google Services");
      advanceStep(goingBack ? false : true);
      break;
    case 60:
      // Skipped when the activation page reports it should be.
      if (ChameleonHFAActivity.isHfaSkipped()) {
        Log.i("OOBE_MainActivity", "skip HFA");
        advanceStep(goingBack ? false : true);
        break;
      }
      startActivityInternal(intent, nRequestCode, pOptions);
      break;
    case 67:
      intent.putExtra("is_network_required", frpStatus.isChallengeNeeded());
      intent.putExtra("useImmersiveMode", true);
      startActivityInternal(intent, nRequestCode, pOptions);
      break;
    case 68:
      startLanguageSelection(intent, nRequestCode, pOptions);
      break;
    case 100:
      startWelcome(intent, nRequestCode, pOptions);
      break;
    case 111:
      startAdvantageActivity(intent, nRequestCode, pOptions);
      break;
    case 201:
      startWithEmptyProgressBar(intent, nRequestCode, pOptions);
      break;
    case 301:
      // Recorded so that putCommonExtras stops treating the page after code 301 as the first page.
      cslLaunched = true;
      startActivityInternal(intent, nRequestCode, pOptions);
      break;
    case 501:
      intent.putExtra("pco_value", pcoValue);
      startActivityInternal(intent, nRequestCode, pOptions);
      break;
    default:
      startActivityInternal(intent, nRequestCode, pOptions);
      break;
    }
  }

  private boolean isGoogleAccountMissing() {
    boolean accountSigned = Util.hasAccountType(this, "com.google");
    Log.i("OOBE_MainActivity", "google account signed: " + accountSigned);
    return !accountSigned;
  }

  /**
   * Starts the mail restore page for code 401. The failure task runs on the UI thread only when
   * the component is not installed. If the start fails despite that check, the failure is only
   * logged.
   */
  public static void startHuxService(Activity activity, Runnable runnableWhenFailure) {
    if (!Util.isActivityInstalled(activity, "com.htc.android.mail",
            "com.htc.android.mail.huxservice.HuxService")) {
      Log.w("OOBE_MainActivity", "Not found Activity HuxService");
      if (runnableWhenFailure != null) {
        activity.runOnUiThread(runnableWhenFailure);
      }
    } else {
      Intent huxIntent = new Intent();
      huxIntent.setClassName("com.htc.android.mail", "com.htc.android.mail.huxservice.HuxService");
      huxIntent.putExtra("CallingActivity", 94);
      huxIntent.putExtra("isRestoreAccountOnly", true);
      try {
        activity.startActivityForResult(huxIntent, 401);
      } catch (ActivityNotFoundException e) {
        Log.w("OOBE_MainActivity", "ActivityNotFoundException!, intent = " + huxIntent.toString());
      }
    }
  }

  /**
   * Fills a page's progress bar body with one dot per step, from the ProgressBarMaxNumber (step
   * count) and ProgressBarNumber (current step) extras of the page's launch intent; the current dot
   * is dark. Without a body or steps it stays empty. activityCode names the page in the log.
   */
  public static void setProgressBar(Activity activity, android.widget.LinearLayout body, int activityCode) {
    if (body == null) {
      return;
    }
    Intent intent = activity.getIntent();
    int current = intent != null ? intent.getIntExtra("ProgressBarNumber", -1) : -1;
    int max = intent != null ? intent.getIntExtra("ProgressBarMaxNumber", 0) : 0;
    Log.v("OOBE_MainActivity", "setProgressBar(" + activityCode + "): " + current + "/" + max);
    body.removeAllViews();
    // Dot size is 8 dp rounded to pixels, with half of that as margin. For example, density 2.0
    // gives 16 px dots with an 8 px end margin.
    int size = Math.round(8 * activity.getResources().getDisplayMetrics().density);
    for (int i = 0; i < max; i++) {
      View dot = new View(activity);
      dot.setBackgroundColor(i == current ? Color.DKGRAY : Color.LTGRAY);
      android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(size, size);
      params.setMarginEnd(size / 2);
      body.addView(dot, params);
    }
  }

  private void startSimSettings(Intent intent, int nRequestCode, Bundle pOptions) {
    // The SIM flag is sent inverted from simAbsent, together with the BA flow flag, the PCO value
    // and FRP support.
    intent.putExtra("SIMCardAbsent", !simAbsent);
    intent.putExtra("IsBuASupported", cloudHelper.isBaFlow());
    intent.putExtra("pco_value", pcoValue);
    intent.putExtra("isChallengeSupported", frpStatus.supported);
    startActivityInternal(intent, nRequestCode, pOptions);
  }

  /**
   * Going back never shows this page: it clears the SIM dialog flag, puts code 33 back after it if
   * the dialog result was 11, and keeps going back.
   */
  private void startLanguageSelection(Intent intent, int nRequestCode, Bundle pOptions) {
    if (goingBack) {
      Log.i("OOBE_MainActivity", "enter language selection by back key");
      simDialogPerformed = false;
      if (simDialogResultCode == 11) {
        showWifi = false;
        Log.i("OOBE_MainActivity", "add back OTA");
        addActivityAt(currentStep + 1, 33);
      }
      advanceStep(false);
    } else {
      startActivityInternal(intent, nRequestCode, pOptions);
    }
  }

  private void startWithProgressBar(Intent intent, int nRequestCode, Bundle pOptions) {
    // The page needs to know whether the OTA step is required, the BA flow flag and the PCO value.
    intent.putExtra("IsNeedOTA", stepFilter.isVzwOtaRequired());
    intent.putExtra("IsBuASupported", cloudHelper.isBaFlow());
    intent.putExtra("pco_value", pcoValue);
    startActivityInternal(intent, nRequestCode, pOptions);
  }

  private void startCloudWelcome(Intent intent, int nRequestCode, Bundle pOptions) {
    // The cloud welcome page runs only when OTA is required, Wi-Fi is not shown, the cloud step is
    // unfinished, a helper exists, and PCO is not 3 while PCO is enabled.
    if (stepFilter.isVzwOtaRequired() && !showWifi
        && !VzwCloudHelper.isCloudDone(this)
        && cloudHelper.getCloudHelper() != null
        && (!PcoHelper.featureEnabled || pcoValue != 3)) {
      PendingPageLaunch pageLaunch = new PendingPageLaunch(this, intent, nRequestCode, pOptions);
      VzwCloudHelper cloudActivityHolder = cloudHelper.getCloudHelper();
      // Pages that are ready and not yet sent launch at once. Otherwise the UI is requested, and
      // hasPendingAction blocks back navigation until it arrives.
      if (cloudActivityHolder.hasPages() && !cloudActivityHolder.hasSentSelections()) {
        runOnUiThread(pageLaunch);
      } else {
        UiRetryRunnable retryRunnable = new UiRetryRunnable(this);
        hasPendingAction = true;
        cloudActivityHolder.requestUi(pageLaunch, retryRunnable);
      }
    } else {
      Log.w("OOBE_MainActivity", "skip Cloud welcome");
      advanceStep(goingBack ? false : true);
    }
  }

  /**
   * A page counts as first when it is at index 0, directly follows code 1, or directly follows
   * code 301 before that page has been launched. For example, index 1 after code 1 is first. The
   * first page's code is remembered so that its back result ends the wizard.
   */
  private void putCommonExtras(Intent intent, int nRequestCode) {
    boolean bFirstActivity;
    if (currentStep == 0) {
      bFirstActivity = true;
    } else if (currentStep > 0 && 1 == ((PageConfig) executingActivityList.get(currentStep - 1)).getActivityCode()) {
      bFirstActivity = true;
    } else if (currentStep > 0 && 301 == ((PageConfig) executingActivityList.get(currentStep - 1)).getActivityCode()
        && !cslLaunched) {
      bFirstActivity = true;
    } else {
      bFirstActivity = false;
    }
    intent.putExtra("SelfFinishBackKeyPressed", bFirstActivity);
    intent.putExtra("LaunchByIcon", launchedByIcon);
    intent.putExtra("LaunchedNotByOOBE", false);
    // GoToNextStep tells the page which way the wizard is moving, so it can skip itself in the
    // same direction.
    intent.putExtra("GoToNextStep", goingBack ? false : true);
    intent.putExtra("LaunchedByR2G", setupMode == ActivityMode.NONE ? false : true);
    if (bFirstActivity) {
      firstActivityCode = nRequestCode;
      Log.d("OOBE_MainActivity", "Finish by back key = " + bFirstActivity + ", Launch by icon = "
        + launchedByIcon + ", mFirstActivity = " + firstActivityCode);
    } else {
      Log.v("OOBE_MainActivity", "Need to back to previous activity aftert back key pressed");
    }
  }

  private void startWithPhoneFunction(Intent intent, int nRequestCode, Bundle pOptions) {
    intent.putExtra("PhoneFunction", mPhoneFunction);
    startActivityInternal(intent, nRequestCode, pOptions);
  }

  /**
   * Goes through the overridden startActivityForResult, where code 63 starts immediately without
   * touching startActivityCode.
   */
  private void startOobeLock(int requestCode) {
    Intent intent = new Intent();
    intent.setClass(this, OOBELockActivity.class);
    intent.putExtra("SelfFinishBackKeyPressed", true);
    startActivityForResult(intent, requestCode);
  }

  private void startWelcome(Intent intent, int requestCode, Bundle options) {
    // Without a Wi-Fi page, the welcome page is asked to check the connection itself.
    if (!hasWifiStep()) {
      Log.i("OOBE_MainActivity", "welcome check connection");
      intent.putExtra("CheckConnection", true);
    }
    intent.putExtra("isChallengeSupported", frpStatus.supported);
    intent.putExtra("isChallengeRequired", frpStatus.challengeRequired);
    startWithPhoneFunction(intent, requestCode, options);
  }

  /**
   * Unlike startLanguageSelection, a back entry here still shows the page after the reset.
   */
  private void startLanguage(Intent intent, int requestCode, Bundle options) {
    if (goingBack) {
      Log.i("OOBE_MainActivity", "enter language selection by back key");
      simDialogPerformed = false;
      if (simDialogResultCode == 11) {
        showWifi = false;
        Log.i("OOBE_MainActivity", "add back OTA");
        addActivityAt(currentStep + 1, 33);
      }
    }
    intent.putExtra("isChallengeSupported", frpStatus.supported);
    intent.putExtra("isChallengeRequired", frpStatus.challengeRequired);
    startWithPhoneFunction(intent, requestCode, options);
  }

  private boolean hasWifiStep() {
    return -1 != findActivityIndex(8);
  }

  private boolean hasWelcomeStep() {
    return -1 != findActivityIndex(100);
  }

  private void startWithSlot(Intent intent, int nRequestCode, Bundle pOptions) {
    // Slot numbers and phone types are sent only on multi-SIM devices: code 2 gets slot 1 and code
    // 56 gets slot 2.
    if (multiSim) {
      if (nRequestCode == 2) {
        intent.putExtra("Slot", 1);
        intent.putExtra("Type", slot1PhoneType);
      } else if (nRequestCode == 56) {
        intent.putExtra("Slot", 2);
        intent.putExtra("Type", slot2PhoneType);
      }
    }
    Util.skipStartingWindow(this);
    startActivityInternal(intent, nRequestCode, pOptions);
  }

  private void startWithEmptyProgressBar(Intent intent, int requestCode, Bundle options) {
    // Zero for both extras makes setProgressBar draw no dots on this page.
    Bundle bdExtra = new Bundle();
    bdExtra.putInt("ProgressBarNumber", 0);
    bdExtra.putInt("ProgressBarMaxNumber", 0);
    intent.putExtras(bdExtra);
    startActivityInternal(intent, requestCode, options);
  }

  /**
   * A missing activity moves on in the current direction so the wizard does not stall. Any other
   * failure is only logged, and the wizard stays on the current step.
   */
  final void startActivityInternal(Intent intent, int nRequestCode, Bundle pOptions) {
    try {
      super.startActivityForResult(intent, nRequestCode, pOptions);
    } catch (ActivityNotFoundException e) {
      Log.w("OOBE_MainActivity", "ActivityNotFoundException, nRequestCode = " + nRequestCode);
      advanceStep(!goingBack);
    } catch (Exception e) {
      Log.w("OOBE_MainActivity", "startActivity exception, nRequestCode = " + nRequestCode, e);
    }
  }

  private void startCustomizationStep(Intent intent, int nRequestCode, Bundle pOptions) {
    // A system launch shows the first page. An icon launch has already been through it, so the
    // list is rebuilt and the wizard moves on.
    if (!launchedByIcon) {
      Log.w("OOBE_MainActivity", "Customization has not run.");
      startActivityInternal(intent, nRequestCode, pOptions);
    } else {
      Log.w("OOBE_MainActivity", "Customization has run. Called by launch icon");
      prepareCustomization();
      advanceStep(true);
    }
  }

  /**
   * Starts the platform Wi-Fi setup page with the configured visibility options, as code 8 with
   * the common extras. isCustomer13 never shows the mobile switch.
   */
  private void startWifiSettings(Bundle pOptions) {
    controlWifiScanService(false);
    Intent intent = new Intent();
    intent.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettingsSetupWizard");
    if (customization != null) {
      intent.putExtra("isShowMobile", !ProjectConfig.isCustomer13 && customization.isShowMobileSwitch());
      intent.putExtra("isShowWifi", customization.isShowWifiList());
      intent.putExtra("isPromptMobileAlert", customization.isPromptMobileWarning());
    }
    putCommonExtras(intent, 8);
    Util.skipStartingWindow(this);
    startWithPhoneFunction(intent, 8, pOptions);
  }

  private void disableWifiIfNoNetwork() {
    List<WifiConfiguration> arWifiConf = WiFiMgr.getConfiguredNetworks();
    Log.d("OOBE_MainActivity", "disableWiFiIfNoWiFiNwk()  mbWiFiHaveBeenConnected = "
      + wifiHaveBeenConnected);
    // Wi-Fi is kept when a saved network exists and Wi-Fi is connected, or whenever Wi-Fi was
    // connected earlier in the wizard.
    if (arWifiConf != null && arWifiConf.size() > 0
        && Util.isNetworkTypeConnected("OOBE_MainActivity", this, ConnectivityManager.TYPE_WIFI)
        || wifiHaveBeenConnected) {
      if (arWifiConf != null) {
        Log.v("OOBE_MainActivity", "total wifi configurated network number = " + arWifiConf.size());
      } else {
        Log.w("OOBE_MainActivity", "arWifiConf == null");
      }
    } else {
      // Icon launches leave the radio on, but the global Wi-Fi setting is still set to 0.
      if (true == WiFiMgr.isWifiEnabled()) {
        Log.d("OOBE_MainActivity", "Set wifi disable");
        if (!launchedByIcon) {
          WiFiMgr.setWifiEnabled(false);
        }
      }
      Settings.Global.putInt(getContentResolver(), Settings.Global.WIFI_ON, 0);
    }
  }

  /**
   * On multi-SIM devices the SIM counts as absent only when both slots are absent, and the phone
   * type of each slot is recorded. On single-SIM devices it counts as absent when the state is
   * absent and the phone is not CDMA or the config supports SIM cards.
   */
  private void handleSimState() {
    multiSim = false;
    TelephonyManager teleMgr = TelephonyManager.from(this);
    if (teleMgr != null && teleMgr.isMultiSimEnabled()) {
      multiSim = true;
      int sim1State = teleMgr.getSimState(0);
      int sim2State = teleMgr.getSimState(1);
      Log.d("OOBE_MainActivity", "SIM state = " + sim1State
        + ", SIM2 state = " + sim2State);
      simAbsent = (TelephonyManager.SIM_STATE_ABSENT == sim1State)
        && (TelephonyManager.SIM_STATE_ABSENT == sim2State);
      int subId = Util.getSubIdForSlot(0);
      slot1PhoneType = (subId != -1) ? teleMgr.getCurrentPhoneType(subId) : 0;
      subId = Util.getSubIdForSlot(1);
      slot2PhoneType = (subId != -1) ? teleMgr.getCurrentPhoneType(subId) : 0;
    }
    if (false == multiSim) {
      int phoneType;
      int state;
      if (teleMgr != null) {
        phoneType = teleMgr.getPhoneType();
        state = teleMgr.getSimState();
      } else {
        // Without a telephony manager both values are 0, which never matches the absent state, so
        // the SIM counts as present.
        state = 0;
        phoneType = 0;
      }
      Log.d("OOBE_MainActivity", "phoneType=" + phoneType + ", simState="
        + state);
      if ((TelephonyManager.SIM_STATE_ABSENT == state)
          && ((TelephonyManager.PHONE_TYPE_CDMA != phoneType) || isSimSupported())) {
        simAbsent = true;
      } else {
        simAbsent = false;
      }
    }
    Log.v("OOBE_MainActivity", "handle SIM State after Customization, mbSIMAbsent = "
      + simAbsent);
  }

  public static boolean isSimSupported() {
    // A missing config entry reads as true.
    boolean simSupported = new com.htc.customization.reader.CustomizationManager().getReader("system", 1, false).readBoolean(
        "support_sim_card", true);
    return simSupported;
  }

  /**
   * Parses each string-array entry into a PageConfig. An entry is kept when its component is
   * installed, when its intent action resolves, or, for code 131 only, when its package is
   * installed. activityNames keeps every entry, including the dropped ones.
   */
  private void loadActivityList() {
    String[] activityListString = getResources().getStringArray(
        ProjectConfig.isCustomer13 && Util.isPrimaryUser() ? R.array.activity_list_vzw : R.array.activity_list);
    if (activityListString != null && activityListString.length > 0) {
      for (int i = 0; i < activityListString.length; i++) {
        PageConfig curActivityStepSetting;
        activityNames.add(activityListString[i]);
        if (debugEnabled) {
          Log.v("OOBE_MainActivity", "Activity string = " + (String) activityNames.get(i));
        }
        curActivityStepSetting = new PageConfig(this, (String) activityNames.get(i));
        if (Util.isActivityInstalled(this, curActivityStepSetting.getPackageName(),
            curActivityStepSetting.getClassName())) {
          executingActivityList.add(curActivityStepSetting);
          activityById.put(curActivityStepSetting.getActivityCode(), curActivityStepSetting);
        } else if (Util.isIntentActionAvailable(this, curActivityStepSetting.getAction())) {
          executingActivityList.add(curActivityStepSetting);
          activityById.put(curActivityStepSetting.getActivityCode(), curActivityStepSetting);
        } else if (curActivityStepSetting.getActivityCode() == 131
            && Util.isPackageInstalled(this, curActivityStepSetting.getPackageName())) { // add stub for AppCloud
          executingActivityList.add(curActivityStepSetting);
          activityById.put(curActivityStepSetting.getActivityCode(), curActivityStepSetting);
        } else {
          Log.w("OOBE_MainActivity", "Fail to Add Activity id= " + curActivityStepSetting.getActivityCode() + "==>"
            + activityListString[i]);
        }
      }
      updateAppCloudState();
    }
  }

  /**
   * Code 131 counts as added when loading kept it, and no tail is recorded yet.
   */
  private void updateAppCloudState() {
    PageConfig curActivityStepSetting;
    curActivityStepSetting = (PageConfig) activityById.get(131);
    if (curActivityStepSetting != null) {
      Log.w("OOBE_MainActivity", "[Appcloud] Add default AppCloud StepSetting.");
      mbAddAppCloud = true;
    } else {
      Log.w("OOBE_MainActivity", "[Appcloud] No default AppCloud StepSetting.");
      mbAddAppCloud = false;
    }
    appCloudTailList.clear();
  }

  /**
   * Inserts a known page by code at pos only if FunctionSupport still allows it, and re-indexes
   * either way. stepFilter must already exist.
   */
  private void addActivityAt(int pos, int activityID) {
    PageConfig curActivityStepSetting;
    curActivityStepSetting = (PageConfig) activityById.get(activityID);
    if (curActivityStepSetting != null && stepFilter.isActivitySupported(activityID)) {
      executingActivityList.add(pos, curActivityStepSetting);
    }
    updatePageIndexes();
  }

  public static boolean isSkipSetupWizard(Context context) {
    // True for the skip property, for the feature check without OMADM support or OMADM file, for
    // the installed package that FunctionSupport checks for, or for any user other than the
    // primary user.
    return isSkipSetupProperty()
      || (FunctionSupport.isChameleonEnabled() && !FunctionSupport.isOmadmSpecSupported() && !hasOmadmFile())
      || FunctionSupport.isSynchronossInstalled(context)
      || !Util.isPrimaryUser();
  }

  /**
   * setup_wizard_has_run is written when these pages end, before the Google wizard's steps; while
   * that wizard is still enabled the flag does not mean setup is done.
   */
  public static boolean shouldSkipSetupWizardHasRunCheck(Context context) {
    return Util.isComponentEnabled(context, Util.googleSetupWizardComponent);
  }

  /**
   * True when the mail app's HUX service is installed; it decides which mail accounts setup lists.
   */
  public static boolean isScSupported(Context context) {
    return Util.isActivityInstalled(context, "com.htc.android.mail", "com.htc.android.mail.huxservice.HuxService");
  }

  public static boolean isSkipSetupProperty() {
    // Either the regular or the persistent property set to "skip" skips the wizard. The values are
    // logged.
    String strSkipSetupWizard = SystemProperties.get("htc.setupwizard");
    Log.w("OOBE_MainActivity", "SystemProperties htc.setupwizard: " + strSkipSetupWizard);
    String strPersistSkipSetupWizard = SystemProperties.get("persist.htc.setupwizard");
    Log.w("OOBE_MainActivity", "SystemProperties persist.htc.setupwizard: " + strPersistSkipSetupWizard);
    return "skip".equals(strSkipSetupWizard) || "skip".equals(strPersistSkipSetupWizard);
  }

  private static boolean hasOmadmFile() {
    // Only checks that the fixed file path exists.
    File file = new File("/carrier/CustomizationState");
    boolean result = file.exists();
    Log.i("OOBE_MainActivity", "omadm file found: " + result);
    return result;
  }

  public static boolean hasAdditionalAccount(Context context) {
    // Only isCustomer13 checks the supported mail account types; every other setup returns false.
    if (ProjectConfig.isCustomer13) {
      String[] accountTypes = SetupAdditionalAccountsActivity.mailPackages;
      for (String accountType : accountTypes) {
        if (Util.hasAccountType(context, accountType)) {
          return true;
        }
      }
      return false;
    }
    return false;
  }

  /**
   * Clears the preferred activities of every package that handles mailto sends. If one specific
   * component is among them, it is made the preferred handler over all of them. Any failure is
   * logged and ignored.
   */
  public static void setDefaultKddiMail(Context context) {
    Log.w("OOBE_MainActivity", "setDefaultKddiMail++");
    try {
      PackageManager packageManager = context.getPackageManager();
      if (packageManager == null) {
        Log.w("OOBE_MainActivity", "packageManager is not available");
        return;
      }
      ComponentName kddiMail = null;
      Log.w("OOBE_MainActivity", "find all current preferred mail");
      List<ResolveInfo> list = packageManager.queryIntentActivities(new Intent("android.intent.action.SENDTO",
              Uri.parse("mailto:")), 32);
      int size = list.size();
      ArrayList<ComponentName> mailComponents = new ArrayList<>();
      for (int i = 0; i < size; i++) {
        ActivityInfo activityInfo = list.get(i).activityInfo;
        String packageName = activityInfo.packageName;
        String className = activityInfo.name;
        Log.w("OOBE_MainActivity", "curArrayOfComponentName pkg:cls= " + packageName + "," + className);
        packageManager.clearPackagePreferredActivities(packageName);
        ComponentName component = new ComponentName(packageName, className);
        mailComponents.add(component);
        if ("com.kddi.android.email".equalsIgnoreCase(packageName)
                && "com.kddi.android.email.system.ComposerStarter".equalsIgnoreCase(className)) {
          Log.w("OOBE_MainActivity", "find Kddi email package");
          kddiMail = component;
        }
      }
      // With no handlers found, nothing is set.
      if (mailComponents.size() == 0) {
        return;
      }
      ComponentName[] names = mailComponents.toArray(new ComponentName[mailComponents.size()]);
      IntentFilter filter = new IntentFilter("android.intent.action.MAIN");
      filter.addAction("android.intent.action.SENDTO");
      filter.addCategory("android.intent.category.APP_EMAIL");
      filter.addCategory("android.intent.category.DEFAULT");
      filter.addDataScheme("mailto");
      if (kddiMail != null) {
        packageManager.addPreferredActivity(filter, IntentFilter.MATCH_CATEGORY_SCHEME, names, kddiMail);
      } else {
        Log.w("OOBE_MainActivity", "don't set default mail");
      }
    } catch (Exception e) {
      Log.w("OOBE_MainActivity", "setDefaultKddiMail Exception" + e);
    }
    Log.w("OOBE_MainActivity", "setDefaultKddiMail--");
  }
}
