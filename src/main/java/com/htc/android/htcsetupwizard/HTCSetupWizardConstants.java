/*
 * Holds the setup wizard's shared constants: result codes, Intent extra keys passed to step
 * activities, request codes for the steps, and launch-source values. StepSetting uses the launch
 * and final-page keys on each step's Intent and uses the -1 default for its unset fields.
 */
package com.htc.android.htcsetupwizard;

public class HTCSetupWizardConstants {
    
    /**
     * Private and empty, so the class only groups static constants and cannot be instantiated.
     */
    private HTCSetupWizardConstants() {
        ;
    }
    
    /**
     * These sit above the platform's RESULT_CANCELED (0) and RESULT_FIRST_USER (1) and differ from
     * RESULT_OK (-1), so a step that returns 2 or 3 can be told apart from a normal finish or
     * cancel.
     */
    public static final int RESULT_BACK_KEY = 2;
    public static final int RESULT_DESKTOP = 3;
    
    /**
     * Marks a field as not yet set; being negative, it never equals any of the request codes
     * below.
     */
    public static final int DEFAULT_VALUE = -1;
    
    /**
     * The string values, not the constant names, travel inside the Intent, so changing a value
     * here requires the receiving activity to read the same key.
     */
    public static final String INTENT_STRING_PROGRESS_BAR_NUMBER = "ProgressBarNumber";
    public static final String INTENT_STRING_PROGRESS_BAR_MAX_NUMBER = "ProgressBarMaxNumber";
    public static final String INTENT_STRING_PROGRESS_BAR_DOT_INTERSPACE = "ProgressBarDotInterspace";
    public static final String INTENT_STRING_PROGRESS_BAR_DOT_MAX_NUMBER = "ProgressBarDotMaxNumber";
    public static final String INTENT_STRING_LAUNCH_BY_ICON = "LaunchByIcon";
    public static final String INTENT_STRING_SHOW_NEXT_BUTTON = "ShowNextButton";            
    public static final String INTENT_STRING_FINAL_PAGE = "FinalPage";
    public static final String INTENT_STRING_MAPPED_MNS_PATH = "MnsProfilePath";    
    public static final String INTENT_STRING_SIM_CARD_AVAILABLE = "SIMCardAbsent";
    public static final String INTENT_STRING_NOT_FINISH_WHEN_BACK_KEY_PRESSED = "SelfFinishBackKeyPressed";
    public static final String INTENT_STRING_INTERNET_WIFI_DECTECT_HAS_RUN = "WifiDectectHasRun";
    public static final String INTENT_STRING_LOCATION_CONSENT_HAS_RUN = "LocationConsentHasRun";
    public static final String INTENT_STRING_WIFI_SCAN_AP_COMPLETE = "WIFIScanAPCompl";
    public static final String INTENT_STRING_WIFI_DETECTED = "WifiDetected";
    public static final String INTENT_STRING_SYNC_DATA_HAS_RUN = "SyncDataHasRun";
    public static final String INTENT_STRING_INTERNET_CONNECTION_HAS_RUN = "InternetConnectionHasRun";

    /**
     * Set on the intents the setup wizard starts
     */
    public static final String INTENT_STRING_LAUNCH_BY_SETUP_WIZARD = "LaunchBySetupWizard";
    public static final String INTENT_STRING_LAUNCHED_BY = "LaunchedBy";
    public static final String INTENT_STRING_SETUP_WIZARD_LAUNCHED_BY = "SetupWizardLaunchedBy";
    public static final String INTENT_STRING_SD_BACK_UP = "SDBackUp";
    
    /**
     * StepSetting.execute passes a step's parsed id to startActivityForResult, so a step string
     * whose first field is one of these codes is reported back under that code;
     * startActivityForResult only delivers a result for codes of 0 or more.
     */
    public static final int ACTIVITY_CODE_CALIBRATION = 0;
    public static final int ACTIVITY_CODE_CUSTOMIZATION_SETUP = 1;
    public static final int ACTIVITY_CODE_SELECT_MVNO = 2;
    public static final int ACTIVITY_CODE_LANGUAGE_SETTING = 3;
    public static final int ACTIVITY_CODE_INSET_SIM_CARD = 4;
    public static final int ACTIVITY_CODE_SLIDE_KEYPAD = 5;
    public static final int ACTIVITY_CODE_SIP_INTRO = 6;
    public static final int ACTIVITY_CODE_DATA_SYNC = 7;
    public static final int ACTIVITY_CODE_WIFI_SETTING = 8;
    /**
     * The 101 and 102 codes lie outside the 0–21 step range, as do the 200 and 300 groups below,
     * so none of them equals a step code.
     */
    public static final int ACTIVITY_CODE_CALL_WIFI_SETTING = 102;
    public static final int ACTIVITY_CODE_LOCATION_CONSENT = 9;
    public static final int ACTIVITY_CODE_GOOGLE_LOGIN = 10;
    public static final int ACTIVITY_CODE_LAUNCH_GOOGLE_LOGIN = 101;
    public static final int ACTIVITY_CODE_MAIL_ACCOUNT_SETUP = 11;
    public static final int ACTIVITY_CODE_SOCIAL_NETWORK_SETUP = 12;
    public static final int ACTIVITY_CODE_SET_TIMEZONE = 13;
    public static final int ACTIVITY_CODE_END = 14; 
    /**
     * This shares the value 14 with ACTIVITY_CODE_END, so a request code of 14 matches both
     * constants.
     */
    public static final int ACTIVITY_CODE_TUTORIAL = 14;
    public static final int ACTIVITY_CODE_BACK_UP = 15;
    public static final int ACTIVITY_CODE_WIFI_DETECTED = 16;
    public static final int ACTIVITY_CODE_OTA = 17;
    public static final int ACTIVITY_CODE_SYNC_DATA = 18;
    public static final int ACTIVITY_CODE_INTERNET_CONNECTION = 19;
    public static final int ACTIVITY_CODE_TRANSFER_DATA = 20;
    public static final int ACTIVITY_CODE_HTC_ACCOUNT = 21;
    
    public static final int ACTIVITY_CODE_TMO_HOME_SCREEN_READY = 202;
    public static final int ACTIVITY_CODE_TMO_BUILDING_DESKTOP = 203;
    public static final int ACTIVITY_CODE_TMO_THEME_PICKER = 206;
    public static final int ACTIVITY_CODE_TMO_KEEP_TOUCH = 208;
    public static final int ACTIVITY_CODE_TMO_TOP_ACTIVITIES = 209;
    public static final int ACTIVITY_CODE_TMO_WELCOME = 210;
    
    //CSL profile settings
    public static final int ACTIVITY_CODE_CSL_PROFILE_SELECTION = 301;

    public static final String EXTRA_MESSAGE_LAUNCHED_BY_ICON = "LaunchedByIcon";
    public static final String EXTRA_MESSAGE_LAUNCHED_BY_OOBE = "LaunchedByOOBE";
    public static final String EXTRA_MESSAGE_LAUNCHED_BY_SYSTEM = "LaunchedBySystem";
}
