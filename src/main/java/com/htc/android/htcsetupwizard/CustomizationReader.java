package com.htc.android.htcsetupwizard;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.htc.lib.debug.DebugConfig;

import java.util.Arrays;

public class CustomizationReader {

    private static final String TAG = "OOBE_CustomizationReader";

    private static final int STEP_SET_LANGUAGE = 3;
    private static final int STEP_DATA_CONNECTION = 8;
    private static final int STEP_GOOGLE_LOGIN = 10;
    private static final int STEP_MAIL_SOCIALNETWORK_SETUP = 26;
    private static final int STEP_LOCATION_CONSENT = 9;
    private static final int STEP_TIME_ZONE = 13;
    private static final int STEP_HTC_ADVANTAGE = 111;
    private static final int STEP_SET_PRIMARY_SIM = 51;
    private static final int STEP_VZW_BACKUP_ASSISTANT = 23;
    private static final int STEP_PROTECT_YOUR_PHONE = 55;
    private static final int STEP_SET_WALLPAPER = 64;
    private static final int STEP_IRONSOURCE_APPCLOUD = 131;
    private static final int STEP_HTC_ACCOUNT = 201;

    /**
     * Marks a tri-state answer that is neither "yes" nor "no", including a missing value; it is
     * static but not final, so it is shared by every instance.
     */
    private static int unknownState = -1;

    private Context context;

    /**
     * Stays null when every provider read failed, in which case each accessor returns its default
     * because getValue returns null.
     */
    private Bundle settings;

    /**
     * Created on the first getInstance call and reused afterwards, so any Context passed on later
     * calls is ignored.
     */
    private static CustomizationReader inst;

    /**
     * Maps wizard step ids to their subkeys in the "Step_Config" section; ids missing from this
     * map count as enabled but not configured.
     */
    private final SparseArray stepKeys = createStepMap();

    /**
     * Creates the shared instance with the default "application_OOBE" entry, since it uses the
     * constructor that passes a null region.
     */
    public static CustomizationReader getInstance(Context context) {
        if (inst == null) {
            inst = new CustomizationReader(context);
        }

        return inst;
    }

    public CustomizationReader(Context context) {
        this.context = context;
        settings = loadSettings(null);
    }

    /**
     * A null or empty region also falls back to "application_OOBE" inside loadSettings.
     */
    public CustomizationReader(Context context, String region) {
        this.context = context;
        settings = loadSettings(region);
    }

    public String getString(String key, String subKey) {
        return getValue(settings, key, subKey);
    }

    public String getMobileDataDefault() {
        return getValue(settings, "Mobile_Data_Config", "Default");
    }

    /**
     * Prompting is the default; only a configured "no", in any letter case, turns the warning off.
     */
    public boolean isPromptMobileWarning() {
        boolean isPrompt = true;

        String isPromptMobileWarningDialog = getValue(settings, "Mobile_Data_Config",
                "PromptWarningDialog");
        if ("no".equalsIgnoreCase(isPromptMobileWarningDialog)) {
            isPrompt = false;
        }

        Log.d(TAG, "isPromptMobileWarningDialog = " + isPrompt);

        return isPrompt;
    }

    public boolean isSyncDataEnabled() {
        boolean syncData = true;
        String value = getValue(settings, "Sync_Data_Config", "Default");
        if ("no".equalsIgnoreCase(value)) {
            syncData = false;
        }
        return syncData;
    }

    public boolean isAllowLocationConsent() {
        boolean allowCheckLocation = true;
        String isAllowLocation =  getValue(settings, "Location_Consent_Config", "Allow_Check");
        if ("no".equalsIgnoreCase(isAllowLocation)){
            allowCheckLocation = false;
        }

        Log.d(TAG, "isAllowLocationConsent allowCheckLocation = " + allowCheckLocation);

        return allowCheckLocation;
    }

    public boolean isAllowPrivacyCheck() {
        boolean allowCheckPrivacy = true;
        String isAllowPrivacy =  getValue(settings, "Location_Consent_Config", "Allow_Check_Privacy");
        if ("no".equalsIgnoreCase(isAllowPrivacy)){
            allowCheckPrivacy = false;
        }

        Log.d(TAG, "isAllowPrivacy allowCheckPrivacy = " + allowCheckPrivacy);

        return allowCheckPrivacy;
    }

    public boolean isAllowWifiScanAlways() {
        boolean allowCheckWifiScanAlways = true;
        String isAllowWifiScanAlways =  getValue(settings, "Location_Consent_Config", "Allow_Wifi_Scan_Always");
        if ("no".equalsIgnoreCase(isAllowWifiScanAlways)){
            allowCheckWifiScanAlways = false;
        }

        Log.d(TAG, "isAllowWifiScanAlways allowCheckWifiScanAlways = " + allowCheckWifiScanAlways);

        return allowCheckWifiScanAlways;
    }

    /**
     * "yes" maps to 1 and "no" to 0, while anything else, such as an absent value or "maybe",
     * gives -1 so callers can keep the system's own state.
     */
    public int getWifiDefaultState() {
        int isWifiDefaultOn = unknownState;

        String isWifiDefault =  getValue(settings, "Wifi_Connectivity", "Default");
        if ("yes".equalsIgnoreCase(isWifiDefault)){
            isWifiDefaultOn = 1;
        } else if ("no".equalsIgnoreCase(isWifiDefault)) {
            isWifiDefaultOn = 0;
        }

        Log.d(TAG, "isShowWifiSetting isWifiDefaultOn = " + isWifiDefaultOn);

        return isWifiDefaultOn;
    }

    /**
     * The service must not be null, because equals is called on it before any lookup. The
     * special-cased name needs its package installed as well as a value other than "no"; any other
     * service is on unless configured as "no".
     */
    public boolean hasAccountConfig(String service) {
        Log.d(TAG, "hasAccountConfig service is " + service);
        if(service.equals("Orange_3rd_Party_Mail")){
            if (Util.isPackageInstalled(context, "com.orange.pushmail.Z7")
                    && !"no".equalsIgnoreCase(getValue(settings, "Account_Config", service))) {
                    return true;
            } else{
                return false;
            }
        }
        return !"no".equalsIgnoreCase(getValue(settings, "Account_Config", service));
    }

    /**
     * A social network is offered unless it is configured as "no".
     */
    public boolean hasSocialNetworkConfig(String service) {
        return !"no".equalsIgnoreCase(getValue(settings, "SocialNetwork_Config", service));
    }

    /**
     * The tutorial's learn-more link, or null when none is configured.
     */
    public String getLearnMoreLink() {
        return getValue(settings, "Tutorial_Config", "Learn_More_Link");
    }

    /**
     * The name shown for the learn-more link, or null when none is configured.
     */
    public String getLearnMoreName() {
        return getValue(settings, "Tutorial_Config", "Learn_More_Name");
    }

    public boolean isShowMobileSwitch() {
        boolean isShowMobile = true;

        String isMobileSwitch =  getValue(settings, "Data_Connection_Config", "Show_Mobile");
        if ("no".equalsIgnoreCase(isMobileSwitch)){
            isShowMobile = false;
        }

        Log.d(TAG, "isShowMobileSwitch = " + isShowMobile);

        return isShowMobile;
    }

    public boolean isShowWifiList() {
        boolean isShowWifi = true;

        String isShowWifiSetting =  getValue(settings, "Data_Connection_Config", "Show_Wifi");
        if ("no".equalsIgnoreCase(isShowWifiSetting)){
            isShowWifi = false;
        }

        Log.d(TAG, "isShowWifiList = " + isShowWifi);

        return isShowWifi;
    }

    /**
     * Unlike most flags here, this one defaults to false and becomes true only when the value is
     * "yes".
     */
    public boolean isCombinedPage() {
        boolean isCombinedPage = false;
        String combined = getValue(settings, "Data_Collection_Config", "Combined_Page");
        if ("yes".equalsIgnoreCase(combined)) {
            isCombinedPage = true;
        }

        Log.d(TAG, "isCombinedPage = " + isCombinedPage);

        return isCombinedPage;
    }

    public boolean isShowBlinkfeed() {
        boolean isShowBlinkfeed = true;

        String blinkfeed =  getValue(settings, "Data_Collection_Config", "Show_Blinkfeed");
        if ("no".equalsIgnoreCase(blinkfeed)){
            isShowBlinkfeed = false;
        }

        Log.d(TAG, "isShowBlinkfeed = " + isShowBlinkfeed);

        return isShowBlinkfeed;
    }

    /**
     * Returns 1 for "yes", 0 for "no" and -1 otherwise, the same tri-state scheme as
     * getWifiDefaultState.
     */
    public int getPreciseLocationChecked() {
        int isPreciseLocationChecked = unknownState;

        String isPreciseLocation =  getValue(settings, "Data_Collection_Config", "Check_Precise_Location");
        if ("yes".equalsIgnoreCase(isPreciseLocation)){
            isPreciseLocationChecked = 1;
        } else if ("no".equalsIgnoreCase(isPreciseLocation)){
            isPreciseLocationChecked = 0;
        }

        Log.d(TAG, "isPreciseLocationChecked = " + isPreciseLocationChecked);

        return isPreciseLocationChecked;
    }

    public int getUsageDataChecked() {
        int isUsageDataChecked = unknownState;

        String isUsageDataCheck =  getValue(settings, "Data_Collection_Config", "Check_Usage_Data");
        if ("yes".equalsIgnoreCase(isUsageDataCheck)){
            isUsageDataChecked = 1;
        } else if ("no".equalsIgnoreCase(isUsageDataCheck)){
            isUsageDataChecked = 0;
        }

        Log.d(TAG, "isUsageDataChecked = " + isUsageDataChecked);

        return isUsageDataChecked;
    }

    public boolean isSetHtcHome() {
        boolean isSetHtcHome = true;
        String value = getValue(settings, "Default_Home_Config", "Set_HTC_Home");
        if ("no".equalsIgnoreCase(value)) {
            isSetHtcHome = false;
        }
        return isSetHtcHome;
    }

    public boolean isAutoSetDeviceName() {
        boolean isAutoName = true;
        String value = getValue(settings, "Auto_Set_Device_Name", "Default");
        if ("no".equalsIgnoreCase(value)) {
            isAutoName = false;
        }
        return isAutoName;
    }

    /**
     * Builds a raw SparseArray whose values are all Strings, which is why the lookups cast the
     * result of get to String.
     */
    private SparseArray createStepMap() {
        SparseArray stepMap = new SparseArray<String>();
        stepMap.put(STEP_SET_LANGUAGE, "Set_Language");
        stepMap.put(STEP_DATA_CONNECTION, "Data_Connection");
        stepMap.put(STEP_GOOGLE_LOGIN, "Google_Login");
        stepMap.put(STEP_MAIL_SOCIALNETWORK_SETUP, "Mail_SocialNetwork_Setup");
        stepMap.put(STEP_LOCATION_CONSENT, "Location_Consent");
        stepMap.put(STEP_TIME_ZONE, "Time_Zone");
        stepMap.put(STEP_HTC_ADVANTAGE, "Htc_Advantage");
        stepMap.put(STEP_SET_PRIMARY_SIM, "Set_Primary_SIM");
        stepMap.put(STEP_VZW_BACKUP_ASSISTANT, "VZW_Backup_Assistant");
        stepMap.put(STEP_PROTECT_YOUR_PHONE, "Protect_Your_Phone");
        stepMap.put(STEP_SET_WALLPAPER, "Wallpaper");
        stepMap.put(STEP_IRONSOURCE_APPCLOUD, "Ironsource_AppCloud");
        stepMap.put(STEP_HTC_ACCOUNT, "Htc_Account");
        return stepMap;
    }

    /**
     * For example, step 8 maps to "Data_Connection"; if Step_Config holds "No" for it the step is
     * skipped. An unmapped id such as 99 yields a null key and so returns true.
     */
    public boolean isStepEnabled(int effectiveStep) {
        if (settings == null) {
            // Always return true if no customization info.
            return true;
        }
        String key = (String) stepKeys.get(effectiveStep);
        if (!TextUtils.isEmpty(key)) {
            String isStepEnabled = getValue(settings, "Step_Config", key);
            if ("no".equalsIgnoreCase(isStepEnabled)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Reports whether any value exists for the step, so a step configured as "no" still counts as
     * configured; that lets callers tell an explicit setting from the default.
     */
    public boolean isStepConfigured(int effectiveStep) {
        if (settings == null) {
            // Always return false if no customization info.
            return false;
        }
        String key = (String) stepKeys.get(effectiveStep);
        if (!TextUtils.isEmpty(key)) {
            String isStepEnabled = getValue(settings, "Step_Config", key);
            return isStepEnabled != null;
        }

        return false;
    }

    /**
     * A null result from the provider or from parseLocales falls through to the asset locales, so
     * the returned array is null only if the asset list itself is null.
     */
    public String[] getLocales2() {
        String[] locales = null;

        Bundle readFromSiE = readSettingsFromProvider(context, "system_locale");
        if (readFromSiE != null) {
            locales = parseLocales(readFromSiE);
        }

        if (locales == null) {
            if (DebugConfig.DEBUG) {
                Log.v(TAG, "no SIE data, read default data");
            }
            locales = getDefaultLocales(context);
        }

        return locales;
    }

    private static String[] getDefaultLocales(Context context) {
        // Arrays.sort sorts in place, so the array handed back by the AssetManager is reordered
        // alphabetically before it is returned.
        String[] locales = context.getAssets().getLocales();
        Arrays.sort(locales);
        return locales;
    }

    // Returns the locales of "total_list" whose own entry is "yes", or null if there are none.
    private static String[] parseLocales(Bundle pkgTable) {

        // For example, total_list "en_US;fr_FR;de_DE" with en_US "yes", fr_FR "no" and de_DE
        // absent yields just ["en_US"]; the order of total_list is preserved.
        String[] locales = null;
        String total_list = pkgTable.getString("total_list");
        if (total_list != null) {
            String[] localesList = total_list.split(";");

            // The first pass marks and counts accepted entries so that the result array can be
            // sized exactly before the second pass copies them.
            boolean bMark[] = new boolean[localesList.length];
            int count = 0;
            StringBuilder sb = new StringBuilder();
            // The builder collects a trace line only in debug builds; otherwise it stays empty and
            // is never logged.
            if (DebugConfig.DEBUG) {
                sb.append("Cust_Locale> ");
            }
            String attrValue;
            for (int i = 0; i < localesList.length; i++) {
                attrValue = pkgTable.getString(localesList[i]);

                if (DebugConfig.DEBUG) {
                    sb.append(i).append(":").append(localesList[i]);
                    if (i < localesList.length - 1) {
                        sb.append(", ");
                    }
                }
                if ("yes".equalsIgnoreCase(attrValue)) {
                    bMark[i] = true;
                    ++count;
                } else {
                    bMark[i] = false;
                }

            }

            if (DebugConfig.DEBUG) {
                Log.v(TAG, sb.toString());
            }
            // Returning null instead of an empty array tells getLocales2 to fall back to the asset
            // locales.
            if (count == 0) {
                locales = null;
            } else {
                locales = new String[count];

                int index = 0;
                for (int i = 0; i < localesList.length; i++) {
                    if (bMark[i] == true) {
                        locales[index] = localesList[i];
                        ++index;
                    }
                }
            }
        }
        return locales;
    }

    /**
     * At construction settings is still null, so the loop runs; it retries immediately, without
     * delay, up to three times and stops at the first non-null Bundle.
     */
    private Bundle loadSettings(String region) {
        if (settings == null) {
            for (int i = 0; i < 3; ++i) {
                if (TextUtils.isEmpty(region)) {
                    settings = readSettingsFromProvider(context, "application_OOBE");
                } else {
                    settings = readSettingsFromProvider(context, region);
                }
                if (settings != null) {
                    break;
                }
            }
        }
        return settings;
    }

    /**
     * Returns null when the client or cursor cannot be obtained, when there is no "value" column,
     * when the cursor has no rows, or when any exception is thrown. An unstable client is used so
     * that a crash of the provider process surfaces as an exception here rather than killing the
     * caller.
     */
    public static Bundle readSettingsFromProvider(Context context, String region) {
        ContentProviderClient client = null;
        Cursor c = null;
        Bundle settingsBundle = null;
        try {
            Uri uri = Uri
                      .parse("content://customization_settings/SettingTable/" + region);
            client = context.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (client != null) {
                c = client.query(uri, null, null, null, null);
                if (c != null) {
                    int index = c.getColumnIndex("value");
                    if (-1 != index) {
                        // The result of moveToFirst is ignored; on an empty cursor the following
                        // getBlob throws CursorIndexOutOfBoundsException, which is caught to
                        // return null.
                        c.moveToFirst();
                        byte[] blob = null;
                        try {
                            blob = c.getBlob(index);
                        } catch (CursorIndexOutOfBoundsException ex) {
                            Log.w(TAG, "no customized data support getModule(): " + region);
                            // The finally block still runs on this early return, so the cursor and
                            // client are closed.
                            return null;
                        }
                        settingsBundle = unmarshallBundle(blob);
                    }
                }
            }
        } catch (Exception ex) {
            // Also catches failures from unmarshallBundle, such as a null blob or malformed parcel
            // data, so callers only ever see null.
            Log.w(TAG, "Exception: ", ex);
        } finally {
            if (c != null) {
                c.close();
            }
            if (client != null) {
                client.close();
            }
        }

        return settingsBundle;
    }

    /**
     * When the key is null or empty the subkey is read straight from the top-level Bundle instead
     * of a nested section.
     */
    private String getValue(Bundle conf, String key, String subkey) {
        if (conf != null) {
            if (!TextUtils.isEmpty(key)) {
                conf = conf.getBundle(key);
            }
            if (conf != null) {
                return conf.getString(subkey);
            }
        }
        return null;
    }

    private static Bundle unmarshallBundle(byte[] marshall) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(marshall, 0, marshall.length);
            // unmarshall leaves the read position at the end of the data, so it must be reset to 0
            // or readFromParcel would read nothing.
            parcel.setDataPosition(0);

            Bundle b = new Bundle();
            b.readFromParcel(parcel);

            return b;
        } finally {
            // The parcel goes back to the pool whether or not reading succeeded.
            parcel.recycle();
        }
    }

}
