/*
 * Builds the closing summary list of setup, where each entry opens a follow-up screen and is
 * removed when its target does not resolve, does not apply to the build, or needs a network that
 * is not there. initialize() decides once which entries stay and attaches their click listeners,
 * and onResume() calls refreshSummaries() to recompute the summary text of the remaining entries
 * unless a chain of cloud pages is running. Cloud pages are chained through startActivityForResult
 * with request codes 42 and 45 to 47, and the page index each page returns picks the next page or
 * ends the chain. A HandlerThread is started for cloud-state queries, and queryCloudState() hands
 * any changed state back to the UI thread. Status bar disabling switches between onResume and
 * onPause whenever the screen was not launched from its icon.
 */
package com.htc.android.htcsetupwizard.activity;

import android.app.ActivityOptions;
import android.app.StatusBarManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.android.internal.telephony.IccCardConstants;
import com.htc.android.htcsetupwizard.FunctionSupport;
import com.htc.android.htcsetupwizard.HTCSetupWizardConstants;
import com.htc.android.htcsetupwizard.ProjectConfig;
import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.Util;
import com.htc.android.htcsetupwizard.VzwCloudHelper;
import com.htc.android.htcsetupwizard.VzwServicesManager;
import com.htc.android.htcsetupwizard.receiver.SimHotswapReceiver;
import com.htc.android.htcsetupwizard.utils.PcoHelper;
import com.htc.contactsync.ContactSyncService;
import com.htc.customization.reader.CustomizationManager;

import java.util.List;
import java.util.Locale;

public class SummaryVzwActivity extends BaseSetupListActivity {

    /**
     * Provider table of cloud settings: queryCloudState reads its app.state row, and the content
     * observer watches it while a cloud result is pending.
     */
    private static final Uri cloudSettingsUri = Uri.parse("content://com.fusionone.android.sync.provider.chsettings/settings");

    /**
     * Static tri-state caches where -1 means not yet computed; himaDeviceState becomes 0 or 1,
     * uhOhPromotionState keeps the raw value read, and only 1 counts as enabled. Being static,
     * they outlive this activity within the process.
     */
    private static int uhOhPromotionState = -1;
    private static int himaDeviceState = -1;

    private StatusBarManager statusBarManager;
    private boolean challengeSupported;
    private boolean launchedByGoogleSuw;

    private Preference languagePref;
    private Preference contactsPref;
    Preference cloudPref;
    private Preference accountsPref;
    private Preference googleAccountPref;
    private Preference myVerizonPref;
    private Preference cloudPrepaidPref;
    private Preference helpPref;
    private Preference buaPrepaidPref;
    private Preference htcAdvantagePref;

    private ContentObserver cloudStateObserver;
    private HandlerThread queryThread;
    /**
     * Bound to queryThread's looper and non-null only when the cloud entry was kept in the branch
     * where isModelPP and baPlusSupported are both false, so refreshSummaries null-checks it.
     */
    Handler queryHandler;
    private VzwCloudHelper cloudSettings;

    private BroadcastReceiver provisionDoneReceiver;
    private ContactSyncService contactsSync;

    /**
     * Explicit component targets; the help, launcher and advantage components are resolved or
     * checked in initialize before their entries are kept.
     */
    final ComponentName localePickerComponent = new ComponentName("com.android.settings", "com.android.settings.LocalePickerSetupWizard");
    final ComponentName cloudWelcomeComponent = new ComponentName("com.htc.android.htcsetupwizard", "com.htc.android.htcsetupwizard.activity.CloudWelcomeVzwActivity");
    private final ComponentName additionalAccountsComponent = new ComponentName("com.htc.android.htcsetupwizard", "com.htc.android.htcsetupwizard.activity.SetupAdditionalAccountsActivity");
    final ComponentName googleLoginComponent = new ComponentName("com.htc.android.htcsetupwizard", "com.htc.android.htcsetupwizard.activity.GoogleLoginActivity");
    final ComponentName aboutPhoneHelpComponent = new ComponentName("com.android.settings", "com.android.settings.Settings$HtcAboutPhoneHelpActivity");
    final ComponentName baLauncherComponent = new ComponentName("com.fusionone.android.sync.vzbuaclient", "com.fusionone.android.sync.baclient.activity.BALauncher");
    final ComponentName advantageSetupComponent = new ComponentName("com.htc.oobe.advantage", "com.htc.oobe.advantage.activity.SetupActivity");

    /**
     * True while a chain of cloud pages is being launched from handleCloudResult; onResume skips
     * its status bar and summary work while it is set.
     */
    private boolean pageNavigating = false;
    /**
     * Set once selections are sent (page index -2) and the result is awaited; updateCloudPref
     * clears it when cloudState turns positive.
     */
    private boolean cloudStateObserving = false;
    /**
     * Last app.state read from the provider; -1 means none yet, and any value above 0 counts as
     * setup complete.
     */
    private int cloudState = -1;

    boolean simCardAvailable = false;
    private boolean baPlusSupported = false;
    private int pcoValue = -1;

    /**
     * Shared by the cloud entry and the prepaid cloud entry, and attached again after
     * handleCloudResult clears the cloud entry's listener.
     */
    private Preference.OnPreferenceClickListener cloudClickListener = new ContactsPrefClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("OOBE_SummaryVzwActivity", "onCreate");
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            simCardAvailable = intent.getBooleanExtra("SIMCardAbsent", false);
            baPlusSupported = intent.getBooleanExtra("IsBuASupported", false);
            challengeSupported = intent.getBooleanExtra("isChallengeSupported", false);
            pcoValue = intent.getIntExtra("pco_value", -1);
            launchedByGoogleSuw = intent.getBooleanExtra("LaunchedByGoogleSUW", false);
            Log.i("OOBE_SummaryVzwActivity", "mbSIMAvailable = " + simCardAvailable + ", mbBAPlusSupported = " + baPlusSupported + ", mPCOValue = " + pcoValue + ", mbIsLaunchedByGoogleSUW = " + launchedByGoogleSuw);
        }

        // The status bar manager is fetched only for a launch from inside the setup flow; every
        // later use checks launchByIcon and null as well.
        if (!launchByIcon) {
            statusBarManager = (StatusBarManager) getApplicationContext().getSystemService(Context.STATUS_BAR_SERVICE);
        }

        initialize();
    }

    private void initialize() {

        Intent intent;
        ResolveInfo info;
        Drawable drawable;
        PackageManager pm = getPackageManager();
        PreferenceScreen root;

        // Every entry starts out present from the XML; the steps below only remove entries or wire
        // them up, and each removed entry's field is set to null so later code tests presence by
        // null.
        addPreferencesFromResource(R.xml.summary_vzw);
        root = getPreferenceScreen();
        languagePref = root.findPreference("summary_language");
        contactsPref = root.findPreference("summary_contacts");
        cloudPref = root.findPreference("summary_cloud");
        accountsPref = root.findPreference("summary_accounts");
        googleAccountPref = root.findPreference("summary_google_account");
        myVerizonPref = root.findPreference("summary_my_verizon_mobile");
        cloudPrepaidPref = root.findPreference("summary_cloud_prepaid");
        helpPref = root.findPreference("summary_help");
        buaPrepaidPref = root.findPreference("summary_bua_prepaid");
        htcAdvantagePref = root.findPreference("summary_htc_advantage");

        setHeaderText((CharSequence) null);
        setBackButtonHidden(true);
        setNextButtonText(R.string.done);

        if (languagePref != null) {
            languagePref.setOnPreferenceClickListener(new LanguagePrefClickListener(this));
        }

        // When isModelPP is false, both prepaid entries go and exactly one of contacts or cloud
        // stays, depending on baPlusSupported; otherwise contacts and cloud go and each prepaid
        // entry stays only if its target resolves.
        if (!ProjectConfig.isModelPP) {
            if (cloudPrepaidPref != null) {
                root.removePreference(cloudPrepaidPref);
                cloudPrepaidPref = null;
            }

            if (buaPrepaidPref != null) {
                root.removePreference(buaPrepaidPref);
                buaPrepaidPref = null;
            }

            // With baPlusSupported, the contacts entry takes the place of the cloud entry.
            if (baPlusSupported) {
                // remove cloud
                if (cloudPref != null) {
                    root.removePreference(cloudPref);
                    cloudPref = null;
                }

                if (contactsPref != null) {
                    // If contactsSync ends up null, updateContactsPref leaves the contacts entry
                    // untouched.
                    contactsSync = VzwServicesManager.getBaInterface();
                    contactsPref.setOnPreferenceClickListener(new ContactsPrefChangeListener(this));
                }

            } else {
                // remove contacts
                if (contactsPref != null) {
                    root.removePreference(contactsPref);
                    contactsPref = null;
                }

                if (cloudPref != null) {
                    // The cloud entry survives only if some activity handles the cloud settings
                    // action.
                    if (!Util.isIntentActionAvailable(this, "com.vcast.mediamanager.ACTION_SETTINGS")) {
                        root.removePreference(cloudPref);
                        cloudPref = null;
                    } else {
                        // Reuses the shared helper instance when one exists, otherwise creates one
                        // bound to this activity.
                        cloudSettings = VzwCloudHelper.getInstance();
                        if (cloudSettings == null) {
                            cloudSettings = new VzwCloudHelper(this);
                        }
                        // The thread is started here and quit only in onDestroy.
                        queryThread = new HandlerThread("queryCloudSettings");
                        queryThread.start();
                        queryHandler = new SummaryMessageHandler(this, queryThread.getLooper());
                    }
                }
            }
        } else {
            // remove contacts and cloud
            if (contactsPref != null) {
                root.removePreference(contactsPref);
                contactsPref = null;
            }

            if (cloudPref != null) {
                root.removePreference(cloudPref);
                cloudPref = null;
            }

            if (cloudPrepaidPref != null) {
                intent = new Intent("com.vcast.mediamanager.ACTION_SETTINGS");
                // resolveActivity returns null when nothing handles the action, which removes the
                // entry; otherwise the handler's icon becomes the entry's icon.
                info = pm.resolveActivity(intent, 0);
                if (info != null) {
                    drawable = info.loadIcon(pm);
                    cloudPrepaidPref.setIcon(drawable);
                    cloudPrepaidPref.setOnPreferenceClickListener(cloudClickListener);
                } else {
                    root.removePreference(cloudPrepaidPref);
                    cloudPrepaidPref = null;
                }
            }

            if (buaPrepaidPref != null) {
                intent = new Intent();
                intent.setComponent(baLauncherComponent);

                info = pm.resolveActivity(intent, 0);
                if (info != null) {
                    drawable = info.loadIcon(pm);
                    buaPrepaidPref.setIcon(drawable);
                    buaPrepaidPref.setOnPreferenceClickListener(new SummaryLaunchPreferenceListener(this));
                } else {
                    root.removePreference(buaPrepaidPref);
                    buaPrepaidPref = null;
                }
            }
        }

        if (accountsPref != null) {
            accountsPref.setOnPreferenceClickListener(new SummaryAccountCheckListener(this));
        }

        if (googleAccountPref != null) {

            // skipped when mobile data is connected, the PCO feature is on and the PCO value is 3 or 5
            boolean isSkipByPCO = false;
            if (Util.isNetworkTypeConnected("OOBE_SummaryVzwActivity", this, ConnectivityManager.TYPE_MOBILE)
                    && PcoHelper.featureEnabled
                    && (pcoValue == 3 || pcoValue == 5)) {
                isSkipByPCO = true;
            }

            Log.w("OOBE_SummaryVzwActivity", "isSkipByPCO: " + isSkipByPCO);

            // A launch from the icon always keeps googleAccountPref; otherwise it needs some
            // network connection and no PCO skip. Example: mobile data connected, feature on,
            // pcoValue 5 removes it, while pcoValue 4 keeps it as long as a network is connected.
            if (launchByIcon || (!isSkipByPCO  && Util.isNetworkConnected("OOBE_SummaryVzwActivity", this))) {
                googleAccountPref.setOnPreferenceClickListener(new SummaryGoogleAccountListener(this));
            } else {
                root.removePreference(googleAccountPref);
                googleAccountPref = null;
            }
        }

        if (myVerizonPref != null) {
            intent = new Intent("com.vzw.hss.myverizon.LAUNCH_MYVERIZON");
            info = pm.resolveActivity(intent, 0);
            if (info != null) {
                drawable = info.loadIcon(pm);
                myVerizonPref.setIcon(drawable);
                myVerizonPref.setOnPreferenceClickListener(new MyVerizonLaunchListener(this));
            } else {
                root.removePreference(myVerizonPref);
                myVerizonPref = null;
            }
        }

        if (helpPref != null) {
            intent = new Intent();
            intent.setComponent(aboutPhoneHelpComponent);

            // The lookup only feeds the icon; the help entry stays even when nothing resolves,
            // just without an icon.
            List<ResolveInfo> test = pm.queryIntentActivities(intent, 0);
            if (test != null && test.size() > 0) {
                drawable = test.get(0).loadIcon(pm);
            } else {
                drawable = null;
            }

            if (drawable != null) {
                helpPref.setIcon(drawable);
            }

            helpPref.setOnPreferenceClickListener(new SummaryFlagActivityListener(this));
            // The detailed summary text is set only without challenge support; otherwise the
            // summary from the XML remains.
            if (!challengeSupported) {
                helpPref.setSummary(R.string.summary_desc_help_detail);
            }
        }

        if (htcAdvantagePref != null) {
            // Kept only when the customization check passes and the setup activity is installed;
            // title and icon then depend on isUhOhProtection.
            if (isHtcAdvantageSupported()
                    && Util.isActivityInstalled(this, advantageSetupComponent.getPackageName(), advantageSetupComponent.getClassName())) {

                if (isUhOhProtection(this)) {
                    htcAdvantagePref.setTitle(R.string.summary_title_htc_uh_oh_protection);
                    htcAdvantagePref.setIcon(R.drawable.icon_uhoh_protection);
                } else {
                    htcAdvantagePref.setTitle(R.string.summary_title_htc_advantage);
                    htcAdvantagePref.setIcon(R.drawable.icon_launcher_htc_care);
                }

                htcAdvantagePref.setOnPreferenceClickListener(new SummaryActivityResultListener(this));
            } else {
                root.removePreference(htcAdvantagePref);
                htcAdvantagePref = null;
            }
        }
    }

    /**
     * Recomputes summaries from current state on each resume so that changes made in launched
     * screens show up; removed entries are skipped through their null fields.
     */
    private void refreshSummaries() {

        if (languagePref != null) {
            final String language = Locale.getDefault().getDisplayLanguage();
            languagePref.setSummary(language);
        }

        if (accountsPref != null) {
            boolean hasMailAccount = SetupAdditionalAccountsActivity.hasSupportedMailAccount(this);
            accountsPref.setSummary(hasMailAccount ? R.string.summary_desc_accounts_added : R.string.summary_desc_no_accounts_added);
        }

        updateContactsPref();

        if (cloudPref != null) {
            // Without a valid SIM the cloud entry is shown as skipped but stays clickable.
            if (!isValidSim()) {
                cloudPref.setSummary(R.string.summary_desc_setup_skipped);
                cloudPref.setOnPreferenceClickListener(cloudClickListener);
            } else {
                // When not observing, one message 200 is queued, and none is added while one is
                // already pending, so repeated resumes do not stack queries. When observing, the
                // provider observer is registered once and kept until success or teardown.
                if (!cloudStateObserving) {
                    if (queryHandler != null && !queryHandler.hasMessages(200)) {
                        queryHandler.sendEmptyMessage(200);
                    }
                } else if (cloudStateObserver == null) {
                    cloudStateObserver = new SettingsChangeObserver(this, null);
                    getContentResolver().registerContentObserver(cloudSettingsUri, false, cloudStateObserver);
                }
            }
        }

        if (googleAccountPref != null) {
            boolean googleAccountExist = Util.hasAccountType(this, "com.google");
            googleAccountPref.setSummary(googleAccountExist ? R.string.summary_desc_accounts_added : R.string.summary_desc_no_accounts_added);
        }
    }

    /**
     * Summary follows whether provisioning is active; the entry is disabled while a sync runs, and
     * the provision-done receiver is held only during that time. If isSyncing throws, syncing
     * stays false, so the entry is enabled and the receiver released.
     */
    final void updateContactsPref() {

        boolean syncing = false;
        boolean isProvisioning = false;
        boolean bEnable = false;

        if (contactsPref != null && contactsSync != null) {
            isProvisioning = Util.isProvisioningActive();
            contactsPref.setSummary(isProvisioning ? R.string.summary_desc_synched : R.string.summary_desc_synch_off);
            try {
                syncing = contactsSync.isSyncing();
            } catch (RemoteException e) {
                Log.w("OOBE_SummaryVzwActivity", "updateContactsPref: ", e);
            }
            bEnable = !syncing;
            contactsPref.setEnabled(bEnable);
            if (syncing) {
                registerProvisionReceiver();
            } else {
                unregisterProvisionReceiver();
            }
        }
    }

    private void registerProvisionReceiver() {
        // The null check keeps this to a single registration, and unregistering resets the field,
        // so both methods may be called repeatedly.
        if (provisionDoneReceiver == null) {
            Log.i("OOBE_SummaryVzwActivity", "registerProvisionDoneReceiver");
            provisionDoneReceiver = new ProvisionDoneReceiver(this);
            IntentFilter filter = new IntentFilter("com.htc.vzwba.contactsync.provision_done");
            // Only senders holding the given permission can deliver; RECEIVER_EXPORTED lets
            // broadcasts from other apps arrive.
            registerReceiver(provisionDoneReceiver, filter, "com.htc.vzwba.permission.baplus.contactsync", null, Context.RECEIVER_EXPORTED);
        }
    }

    private void unregisterProvisionReceiver() {
        if (provisionDoneReceiver != null) {
            Log.i("OOBE_SummaryVzwActivity", "unregisterProvisionDoneReceiver");
            unregisterReceiver(provisionDoneReceiver);
            provisionDoneReceiver = null;
        }
    }

    /**
     * All four must hold: SIM not absent, the hot-swap receiver's stored state is not
     * CARD_IO_ERROR, the subscriber check passes, and ota_required equals 0; a missing
     * ota_required reads as -1 and fails.
     */
    private boolean isValidSim() {
        boolean result;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        result = (TelephonyManager.SIM_STATE_ABSENT != telephonyManager.getSimState());
        result = result && !IccCardConstants.State.CARD_IO_ERROR.toString().equals(SimHotswapReceiver.getSimState(this));
        result = result && FunctionSupport.isVzwSubscriber(telephonyManager);
        result = result && (0 == Settings.System.getInt(getContentResolver(), "ota_required", -1));
        Log.w("OOBE_SummaryVzwActivity", "isValidSim: " + result);

        return result;
    }

    /**
     * Uses an unstable client, so the provider process dying surfaces as an exception that is
     * caught and logged here; any exception, including one from a null client, is swallowed. Only
     * a value other than -1 that differs from cloudState updates the field, so repeated reads of 2
     * trigger a single update.
     */
    final void queryCloudState() {
        ContentProviderClient provider = null;
        Cursor cursor = null;
        try {
            provider = getContentResolver().acquireUnstableContentProviderClient(cloudSettingsUri);
            cursor = provider.query(cloudSettingsUri, new String[] {
                "value"
            }, "name='app.state'", null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int state = cursor.getInt(cursor.getColumnIndex("value"));
                Log.i("OOBE_SummaryVzwActivity", "cloud state = " + state);
                if (state != -1 && state != cloudState) {
                    cloudState = state;
                    // Preference changes are posted to the UI thread because this method may run
                    // on the query thread.
                    runOnUiThread(new CloudStateUpdater(this));
                }
            }
        } catch (Exception e) {
            Log.w("OOBE_SummaryVzwActivity", "Exception: ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (provider != null) {
                provider.close();
            }
        }
    }

    /**
     * A positive state stops observation and marks the entry complete. A non-positive state while
     * not observing marks it skipped and, if the helper exists, starts cloud and checks its pages;
     * while observing, a non-positive state changes nothing.
     */
    final void updateCloudPref() {
        if (cloudPref != null) {
            boolean cloudSuccess = (cloudState > 0);
            if (cloudSuccess) {
                if (cloudStateObserving) {
                    cloudStateObserving = false;
                    if (cloudStateObserver != null) {
                        getContentResolver().unregisterContentObserver(cloudStateObserver);
                        cloudStateObserver = null;
                    }
                }
                cloudPref.setSummary(R.string.summary_desc_setup_complete);
                cloudPref.setOnPreferenceClickListener(cloudClickListener);
            } else if (!cloudStateObserving) {
                cloudPref.setSummary(R.string.summary_desc_setup_skipped);
                if (cloudSettings != null) {
                    cloudSettings.startCloud();
                    checkCloudSettings();
                }
            }
        }
    }

    private void checkCloudSettings() {
        // Called only when cloudSettings is non-null, since it is dereferenced here without a
        // check.
        Runnable checker = new CloudCheckRunnable(this);

        // run at once if pages are ready and selections not yet sent; otherwise request them first
        if (cloudSettings.hasPages() && !cloudSettings.hasSentSelections()) {
            runOnUiThread(checker);
        } else {
            Runnable reschecker = new CloudCheckCallback(this);
            cloudSettings.requestUi(checker, reschecker);
        }
    }

    @Override
    protected void onResume() {
        Log.i("OOBE_SummaryVzwActivity", "onResume");
        super.onResume();

        // Skipped while pageNavigating, so a return between cloud pages reruns neither refresh nor
        // a cloud query.
        if (!this.pageNavigating) {
            if (!launchByIcon && statusBarManager != null) {
                int disableBits;
                // onResume sets DISABLE_BACK on top of the mask that onPause sets. Outside Google
                // SUW, resume disables DISABLE_BACK|60882944 and pause disables only 60882944, so
                // pausing clears just DISABLE_BACK.
                disableBits = StatusBarManager.DISABLE_BACK;

                // the other bars stay enabled if launched from Google SUW
                disableBits |= (launchedByGoogleSuw ? StatusBarManager.DISABLE_NONE : 60882944);
                statusBarManager.disable(disableBits);
            }

            refreshSummaries();
        }
    }

    @Override
    protected void onPause() {
        Log.i("OOBE_SummaryVzwActivity", "onPause");
        super.onPause();
        // Releasing the receiver here means a sync that is still running is picked up again by
        // updateContactsPref on the next resume.
        unregisterProvisionReceiver();
        if (!launchByIcon && statusBarManager != null) {
            // the bars stay enabled if launched from Google SUW
            statusBarManager.disable(launchedByGoogleSuw ? StatusBarManager.DISABLE_NONE : 60882944);
        }
    }

    @Override
    protected void onDestroy() {
        Log.i("OOBE_SummaryVzwActivity", "onDestroy");
        if (cloudSettings != null) {
            cloudSettings = null;
        }
        if (queryThread != null) {
            // Quitting drops messages still queued on the thread, such as a pending query.
            queryThread.quit();
            queryThread = null;
        }
        if (cloudStateObserver != null) {
            getContentResolver().unregisterContentObserver(cloudStateObserver);
            cloudStateObserver = null;
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        Log.i("OOBE_SummaryVzwActivity", "finish");
        // The observer survives pause and resume. It is released here, in onDestroy, or in
        // updateCloudPref once setup succeeds.
        if (cloudStateObserver != null) {
            getContentResolver().unregisterContentObserver(cloudStateObserver);
            cloudStateObserver = null;
        }
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("OOBE_SummaryVzwActivity", "" + keyCode);
        boolean handled = false;

        switch (keyCode) {
            // When launched from the icon the back case falls through to default, so back behaves
            // normally; inside the setup flow it is consumed.
            case KeyEvent.KEYCODE_BACK:
                if (!launchByIcon) {
                    // prevent default back press.
                    handled = true;
                    break;
                }
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }

        return handled;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Routes the two-argument form through the three-argument overload, so every launch
        // through either one gets the extras below.
        startActivityForResult(intent, requestCode, null);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Tags each child with its origin, launch mode and request code; launchMailHux and
        // startPageActivity go through this path too.
        intent.putExtra("LaunchedBySummaryPage", true);
        intent.putExtra("LaunchByIcon", launchByIcon);
        intent.putExtra("ActivityCode", requestCode);
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.w("OOBE_SummaryVzwActivity", "onActivityResult: requestCode = " + requestCode + ", resultCode = " + resultCode);
        // Request code 26 from launchMailHux has no case and is ignored; 401 reopens the accounts
        // screen with whether the result was OK.
        switch (requestCode) {
            // For 42, RESULT_BACK_KEY only ends navigation. Any other result falls through to the
            // cloud-page handling used for 45–47.
            case 42:
                if (HTCSetupWizardConstants.RESULT_BACK_KEY == resultCode) {
                    pageNavigating = false;
                    break;
                }

            case 45:
            case 46:
            case 47:
                handleCloudResult(data);
                break;
            case 401:
                launchMailHux(RESULT_OK == resultCode);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the page index a cloud page returns: -2 means done, so selections are sent, observing
     * starts, and the entry is blanked and unclickable until updateCloudPref restores it; -1 ends
     * navigation without sending; 0 to 3 opens that page with a back or forward slide. Example:
     * index 2 going forward opens the network page under request code 46.
     */
    private void handleCloudResult(Intent data) {
        if (data == null) {
            // no result data
            pageNavigating = false;
            return;
        }

        int pageIndex = VzwCloudHelper.getPageIndex(data);
        Log.d("OOBE_SummaryVzwActivity", "pageIndex = " + pageIndex);
        switch (pageIndex) {
            case -2: {
                pageNavigating = false;
                cloudStateObserving = true;
                cloudSettings.sendSelections(this);
                cloudPref.setSummary(null);
                cloudPref.setOnPreferenceClickListener(null);
                break;
            }
            case -1:
                pageNavigating = false;
                break;
            case 0:
            case 1:
            case 2:
            case 3: {
                pageNavigating = true;
                Bundle options =
                        !VzwCloudHelper.isDirectionForward(data) ?
                                ActivityOptions.makeCustomAnimation(this, R.anim.suw_slide_back_in, R.anim.suw_slide_back_out).toBundle() :
                                ActivityOptions.makeCustomAnimation(this, R.anim.suw_slide_next_in, R.anim.suw_slide_next_out).toBundle();
                startPageActivity(options, pageIndex);
                break;
            }
            default: {
                Log.w("OOBE_SummaryVzwActivity", "unsupported page index: " + pageIndex);
                pageNavigating = false;
                break;
            }
        }
    }

    /**
     * Maps page index to its screen and to a request code that onActivityResult routes back to
     * handleCloudResult: 0 to 42, 1 to 45, 2 to 46, 3 to 47; any other index launches nothing.
     */
    private void startPageActivity(Bundle options, int pageIndex) {
        int requestCode;
        Intent intent = new Intent();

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
                return;
        }
        intent.putExtra("PageIndex", pageIndex);
        startActivityForResult(intent, requestCode, options);
    }

    /**
     * Opens the additional-accounts screen under request code 26, passing whether the previous
     * step returned OK.
     */
    final void launchMailHux(boolean hasAccount) {
        Intent intent = new Intent();
        intent.setComponent(additionalAccountsComponent);
        intent.putExtra("MailHuxResultOk", hasAccount);
        startActivityForResult(intent, 26);
    }

    /**
     * Read again on every call, unlike the cached static checks below. Example: a null value
     * returns true, while desire_x returns false.
     */
    private boolean isHtcAdvantageSupported() {

        String value = new CustomizationManager().getReader("system", 1, false).readString("extra_sense_version", (String) null);
        Log.i("OOBE_SummaryVzwActivity", "isHtcAdvantageSupported: " + value);

        return TextUtils.isEmpty(value) || !value.startsWith("desire"); // Do support this HTC ADVANTAGE feature except "desire" devices.
    }

    /**
     * Computed once per process: reads ro.mid, stores 0, and switches to 1 only on an exact match.
     */
    private static boolean isHimaDevice(Context context) {
        if (himaDeviceState == -1) {
            String model_id = SystemProperties.get("ro.mid");
            Log.v("OOBE_SummaryVzwActivity", "isHIMADecvice model_id: " + model_id);
            himaDeviceState = 0;
            if ("0PJA30000".equals(model_id)) {
                Log.v("OOBE_SummaryVzwActivity", "HIMA Device matched.");
                himaDeviceState = 1;
            }
        }
        return himaDeviceState == 1;
    }

    /**
     * The value read first is cached, including the default 0 when nothing is configured, so later
     * calls read nothing again.
     */
    private static boolean isUhOhServiceByAcc() {

        if (uhOhPromotionState == -1) {
            int promotion_id = new CustomizationManager().getReader("HTCOOBEAdvantage", 1, false).readInt("HTCAdvantageProgram", 0);
            Log.v("OOBE_SummaryVzwActivity", "isUhOhServiceByACC promotion_id: " + promotion_id);
            uhOhPromotionState = promotion_id;
        }
        return uhOhPromotionState == 1;
    }

    /**
     * Either check is enough; the device check runs first and can skip the customization read.
     */
    private static boolean isUhOhProtection(Context context) {
        return (isHimaDevice(context) || isUhOhServiceByAcc());
    }
}
