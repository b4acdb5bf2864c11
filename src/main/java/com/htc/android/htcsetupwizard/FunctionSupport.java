/*
 * Decides, one integer step id at a time, whether a setup screen should be shown.
 * isActivitySupported requires the id to be a key in the executing-activity map, applies the
 * customization reader's per-step switch and the mode filters, then runs a per-id rule built from
 * project flags, installed packages, accounts, SIM state, device config sections and system
 * settings. Helpers that need no instance state are static so other classes can call them.
 * sMultiSimInit is static and shared by every instance, and the constructor rewrites it on
 * multi-SIM devices. step2Supported and step56Supported start false, so their setters must run
 * before those steps are queried.
 */
package com.htc.android.htcsetupwizard;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.htc.android.htcsetupwizard.activity.ChameleonHFAActivity;
import com.htc.android.htcsetupwizard.utils.CapabilityStatus;
import com.htc.android.htcsetupwizard.utils.ExtraSimStateHelper;
import com.htc.android.htcsetupwizard.utils.MvnoOperatorList;
import com.htc.android.htcsetupwizard.utils.PcoHelper;
import com.htc.android.htcsetupwizard.utils.SmartSimSwitchHelper;
import com.htc.lib.config.ConfigReader;
import com.htc.lib.config.ConfigSection;
import com.htc.lib.debug.DebugConfig;

import java.io.File;

public class FunctionSupport {

	private static final String TAG = "OOBE_FunctionSupport";

	private static final boolean DEBUG = DebugConfig.DEBUG;

	// true when neither SIM slot reports an absent SIM
	private static boolean sMultiSimInit = false;

	private Context context;
	private CustomizationSource customizationSource;
	/**
	 * Keyed by step id; only whether a key is present is checked, never the stored value.
	 */
	private SparseArray executingActivities;
	private ActivityMode activityMode;
	private boolean ownerFlag;
	private boolean hasFeedback = true;
	private VzwServicesManager provisionInfo;
	private CapabilityStatus oemConfig;
	/**
	 * Compared with 3 and 5 in the personalize rule, and only when PcoHelper.featureEnabled is
	 * set.
	 */
	private int deviceType;
	private boolean step2Supported = false;
	private boolean step56Supported = false;
	/**
	 * Value step 201 falls back to when the customization has no explicit entry for that step.
	 */
	private boolean step201Default = false;
	
	public FunctionSupport(Context context, CustomizationSource customizationSource,
			SparseArray executingActivities, ActivityMode activityMode, boolean ownerFlag,
			boolean hasFeedback, VzwServicesManager provisionInfo, CapabilityStatus oemConfig, int deviceType) {
		this.context = context;
		this.customizationSource = customizationSource;
		this.executingActivities = executingActivities;
		this.activityMode = activityMode;
		this.ownerFlag = ownerFlag;
		this.hasFeedback = hasFeedback;
		this.provisionInfo = provisionInfo;
		this.oemConfig = oemConfig;
		this.deviceType = deviceType;
		// Runs on every construction because later SIM step checks read the static flag it sets.
		initMultiSim();
	}
	
	public void setStep2Supported(boolean step2Supported) {
		this.step2Supported = step2Supported;
	}
	
	public void setStep56Supported(boolean step56Supported) {
		this.step56Supported = step56Supported;
	}

	/**
	 * Order matters: map membership, then the customization switch is read, then the mode filters,
	 * then the rejection of disabled steps, and only then the per-id rule. An exception anywhere
	 * in that path falls back to the customization switch.
	 */
	public boolean isActivitySupported(int activityId) {
		// see if we should supported it
		boolean ret = true;
		
		boolean isShowStep = true;

		try {

			if (executingActivities.get(activityId) == null) { // step not exist
				Log.v(TAG, "Not in executing activity map, activity id = " + activityId);
				return false;
			}
			
			CustomizationReader customizationReader = customizationSource.getCustomizationReader();
			// Without a reader, every step counts as enabled by customization.
			if(customizationReader != null) {
				isShowStep = customizationReader.isStepEnabled(activityId);
			}
			else {
				Log.v(TAG, "Before customizeList, customizationReader is null");
			}
			
			// Non-owner OEM mode passes only 1 and 37 here, and both still face the customization
			// switch and their own case below.
			if (activityMode == ActivityMode.NON_OWNER_OEM_POST_SETUP) {
				// for oem non-owner, only steps 1 and 37 are supported
				if (activityId != 1 && activityId != 37)
					return false;
			}
			else if (ProjectConfig.isCustomer13 && ownerFlag) {
				// For the customer 13 owner flow the answer is final here, so the customization
				// switch and the per-id rules are both skipped.
				return activityId == 1 || activityId == 58;
			} else if (activityMode == ActivityMode.POST_R2G_SETUP_ACTIVITY
					&& !isPostSetupSupported(activityId)) {
				// In post-R2G mode, ids that isPostSetupSupported rejects are dropped before the
				// per-id rules.
				return false;
			}

			// A step switched off in customization stays hidden whatever its own rule says, so
			// past this point isShowStep is true.
			if (!isShowStep) {
				if (DEBUG)
					Log.i(TAG, "acticity code " + activityId + ": isShowStep = " + isShowStep);
				return false;
			}

			switch (activityId) {
			case 2:
				ret = step2Supported;
				break;
			case ActivityId.PERSONALIZE:
				// Since && binds tighter than ||, the step is hidden only when all three hold:
				// either the reader hides both mobile switch and Wi-Fi list, or the owner is
				// already online; the customization id is not 8; and PCO is off or deviceType is
				// neither 3 nor 5. Example: owner online, id 5, PCO off gives true && true &&
				// true, so ret is false; with id 8 the step shows.
				ret = !((customizationReader != null && !customizationReader.isShowMobileSwitch()
						&& !customizationReader.isShowWifiList()
						|| ownerFlag && Util.isNetworkConnected(TAG, context))
						&& customizationSource.getCustomizationId() != 8
						&& (!PcoHelper.featureEnabled || deviceType != 3 && deviceType != 5));
				break;
			case 9:
				ret = ProjectConfig.isRegion3();
				break;
			case ActivityId.SYNCHRONOSS:
				// Needs the non-owner flow, no package named by SYNCHRONOSS_OBJECT_ATT, and a
				// region other than 3.
				ret = !ownerFlag && !isSynchronossInstalled(context) && !ProjectConfig.isRegion3();
				break;
			case 13:
				// Shown only when isAutoTimezoneSet finds neither a stored timezone setting nor a
				// NITZ property.
				ret = !isAutoTimezoneSet(context);
				break;
			case ActivityId.OTA_UPDATE:
				ret = isVzwOtaRequired();
				break;
			case ActivityId.POST_FEEDBACK:
				// An available feedback package is enough on its own. Otherwise the step needs a
				// special carrier setup and a reader that shows Blinkfeed.
				ret = isFeedbackAvailable() || isSpecialCarrierSetup() && customizationReader != null
						&& customizationReader.isShowBlinkfeed();
				break;
			case 37:
				// The complement of the feedback fallback: no special carrier setup, a reader that
				// shows Blinkfeed, and not one of the customer 10/85/98 projects.
				ret = !ProjectConfig.isCustomer10Or85Or98 && !isSpecialCarrierSetup()
						&& customizationReader != null && customizationReader.isShowBlinkfeed();
				break;
			case ActivityId.VCAST_PAGE:
				ret = isVcastSupported();
				break;
			case ActivityId.MY_TMOBILE:
				ret = ProjectConfig.isCustomer26 && !ownerFlag && Util.isPackageInstalled(context, T_MOBILE_OBJECT);
				break;
			case 50:
				ret = ProjectConfig.isCustomer27Or28;
				break;
			case ActivityId.VERIZON_FIRST_SIM_ACTIVITY:
			case ActivityId.VERIZON_SECOND_SIM_ACTIVITY:
				boolean multiSimSupported = SmartSimSwitchHelper.isAutoSimSwitchEnabled();
				// Both SIM steps need a non-owner flow outside customer 27/28 and two SIMs present
				// at construction. The auto-switch setting then picks exactly one: the first step
				// when it is off, the second when it is on.
				boolean isNonCarrierDualSim = !ProjectConfig.isCustomer27Or28 && !ownerFlag && sMultiSimInit;
				if (activityId == ActivityId.VERIZON_FIRST_SIM_ACTIVITY) { 
					ret = (isNonCarrierDualSim && !multiSimSupported);
				} else { 
					ret = (isNonCarrierDualSim && multiSimSupported);
				}
				break;
			case 52:
			case 53:
				ret = ProjectConfig.isCustomer31Or79
						&& Util.isPackageInstalled(context, "com.kddi.android.easysettingwizard");
				break;
			case ActivityId.POST_4GLTE:
				// Under customer 13 this step also needs oemConfig.supported; other projects
				// always show it.
				ret = !ProjectConfig.isCustomer13 || oemConfig.supported;
				break;
			case 56:
				ret = step56Supported;
				break;
			case ActivityId.GOOGLE_LOGIN:
				// Shown only while no com.google account exists, and never in region 3.
				ret = !Util.hasAccountType(context, "com.google") && !ProjectConfig.isRegion3();
				break;
			case ActivityId.CHAMELEON:
				// Every condition must hold; the static config checks re-read the OMADM section on
				// each call.
				ret = !ownerFlag
					&& ProjectConfig.isCustomer10Or85Or98
					&& isChameleonEnabled() && isOmadmSpecSupported()
					&& ChameleonHFAActivity.isHfaEnabled() && ChameleonHFAActivity.shouldShow(context);
				break;
			case 64:
				ret = ProjectConfig.isCustomer31Or79;
				break;
			case 66:
				ret = ProjectConfig.isRegion3();
				break;
            case ActivityId.CANCEL:
                // Shown only in the normal mode, never in either post-setup mode.
                ret = activityMode == ActivityMode.NONE;
                break;
			case ActivityId.US_UH_OH:
				// Region 3 shows the step even when the reflective service check returns false.
				ret = isUsUhOhServiceAvailable() || ProjectConfig.isRegion3();
				break;
			case 201: {
				// without an explicit customization entry the step falls back to its default
				boolean showStep = isShowStep;
				// isShowStep is already true here, so only an explicit customization entry keeps
				// it. Otherwise step201Default decides, and an existing account of the tested type
				// hides the step either way.
				if (customizationReader == null || !customizationReader.isStepConfigured(activityId)) {
					showStep = step201Default;
				}
				ret = !Util.hasAccountType(context, "com.htc.cs") && showStep;
				break;
			}
			case ActivityId.POST_DISABLES:
				ret = isCslMnsSupported();
				break;
			case ActivityId.RAKUTEN:
				ret = !ownerFlag && ProjectConfig.isCustomer139 && Util.isPackageInstalled(context,
						RAKUTEN_OBJECT);
				Log.d(TAG, RAKUTEN_OBJECT + " exist? = " + ret);
				break;
			case 701:
				ret = ProjectConfig.isCustomer10Or85Or98 && Util.isPackageInstalled(context, "com.sprint.ps.convert");
				break;
            default: // default, show activity
                // Reached only with isShowStep true, so ids without a rule of their own are shown.
                ret = isShowStep;
                break;
			}

		} catch (Exception e) {
			// isShowStep is still true if the exception came before the reader answered, so a
			// failing check leans toward showing the step.
			ret = isShowStep;
			Log.w(TAG, "isSupported: ", e);
		}
		
		return ret;
	}

	/**
	 * Requires all of: not model PP, no BA flow (a null provisionInfo counts as none), a
	 * resolvable VCAST_INTENT_ACTION, and cloud setup not yet done.
	 */
	public boolean isVcastSupported() {
		return !ProjectConfig.isModelPP
				&& (provisionInfo == null || !provisionInfo.isBaFlow())
				&& Util.isIntentActionAvailable(context, VCAST_INTENT_ACTION)
				&& !VzwCloudHelper.isCloudDone(context);
	}

	private void initMultiSim() {
		final TelephonyManager tm = TelephonyManager.from(context);
		if (null != tm) {
			// Only multi-SIM devices update the flag; elsewhere it keeps its previous value, which
			// starts as false.
			if (tm.isMultiSimEnabled()) {
				final int simState1 = tm.getSimState(0);
				final int simState2 = tm.getSimState(1);
				// Slots 0 and 1 are read; any state other than absent, such as locked or unknown,
				// counts as present.
				sMultiSimInit = (TelephonyManager.SIM_STATE_ABSENT != simState1 
						&& TelephonyManager.SIM_STATE_ABSENT != simState2) ? true : false;
			}
		}
	}

	/**
	 * Used only in post-R2G mode. Steps 1 and 37 always pass, feedback and US_UH_OH need the
	 * primary user, POST_4GLTE also needs oemConfig.supported to be false, and every other id is
	 * rejected.
	 */
	private boolean isPostSetupSupported(int activityId) {
		switch (activityId) {
		case 1:
		case 37:
			return true;
		case ActivityId.POST_FEEDBACK:
		case ActivityId.US_UH_OH:
			return Util.isPrimaryUser();
		case ActivityId.POST_4GLTE:
			return Util.isPrimaryUser() && !oemConfig.supported;
		default:
			return false;
		}
	}

	// shown only for the owner on selected SIM operators when the map file is present
	private boolean isCslMnsSupported() {
		final TelephonyManager tm = TelephonyManager.from(context);
		if (tm == null) {
			Log.w(TAG, "TelephonyManager null");
			return false;
		}
		String mccMnc;
		if (tm.isMultiSimEnabled()) {
			// On multi-SIM devices only the subscription in slot 0 is checked; -1 means no
			// subscription there, so the step is hidden.
			int subId = Util.getSubIdForSlot(0);
			if (subId == -1) {
				Log.w(TAG, "invalid subId");
				return false;
			}
			mccMnc = tm.getSimOperator(subId);
		} else {
			mccMnc = tm.getSimOperator();
		}
		Log.i(TAG, "mccMnc: " + mccMnc);
		// The operator code is compared as a string against three fixed codes, and a null code
		// falls through to false.
		if (ownerFlag && ProjectConfig.isCslProject() && mccMnc != null
				&& (mccMnc.equals("45400") || mccMnc.equals("45402") || mccMnc.equals("45410"))) {
			boolean found = new File("/system/customize/csl_mns_map.xml").exists();
			Log.i(TAG, "/system/customize/csl_mns_map.xml found: " + found);
			return found;
		}
		return false;
	}

	public static final String VCAST_INTENT_ACTION = "com.vcast.mediamanager.ACTION_SETTINGS";

	public static final String T_MOBILE_OBJECT = "com.tmobile.pr.mytmobile";

	public static final String RAKUTEN_OBJECT = "jp.co.rakuten.sdtd.activationapp";

	private static boolean isMvnoSupportedForSim(Context context, int sim) {
		MvnoOperatorList mList = new MvnoOperatorList(context, sim);
		// Builds a fresh operator list for each call and returns whatever
		// needsOperatorSelection(true) reports for that SIM index.
		return mList.needsOperatorSelection(true);
	}

	public static boolean isMvnoSupported(Context context) {
		return isMvnoSupportedForSim(context, 0);
	}

	public static boolean isMvnoSupportedForSim2(Context context) {
		final TelephonyManager tm = TelephonyManager.from(context);
		// SIM index 1 is queried only on multi-SIM devices; single-SIM devices always get false.
		if (null != tm && tm.isMultiSimEnabled()) 
			return isMvnoSupportedForSim(context, 1);
		
		Log.d(TAG, "isMvnoSupportedForSIM2 not support for non-dual phone!");
		return false;
	}

	public static final String AUTO_TIMEZONE = "auto.setting.timezone";

	public static boolean isAutoTimezoneSet(Context context) {
		String autoTz = Settings.System.getString(context.getContentResolver(), AUTO_TIMEZONE);
		String nitzTz = SystemProperties.get("gsm.nitz.time");
		Log.v(TAG, "autoTimezone = " + autoTz + ", NITZ = " + nitzTz);
		// Either a non-empty timezone setting or a non-empty NITZ property is enough to count as
		// set.
		return !TextUtils.isEmpty(autoTz) || !TextUtils.isEmpty(nitzTz);
	}

	public boolean isVzwOtaRequired() {
		if (ProjectConfig.isCustomer13) {
			// UICC radio devices skip the ota_required setting entirely and decide from SIM
			// readiness, the subscriber id prefix and the supported-SIM check.
			if (isUiccRadioSupported()) {
				final TelephonyManager tm = TelephonyManager.from(context);
				boolean isVzwOta = 
						TelephonyManager.SIM_STATE_READY == tm.getSimState()
						&& isVzwSubscriber(tm)
						&& ExtraSimStateHelper.isSupportedSim(context);
				
				Log.i(TAG, "isVzwOTA = " + isVzwOta);
				return isVzwOta;
			} else if (isOtaProvisionRequired()) {
				// A missing setting reads as -1, so on this path only an explicit 1 requires OTA.
				int otaReq = Settings.System.getInt(context.getContentResolver(),
						OTA_REQUIRED_KEY, -1);
				Log.i(TAG, "OTA_REQ = " + otaReq);
				return otaReq == 1;
			}
		} else if (ProjectConfig.isCustomer8) {
			// Nothing is required while the SIM is absent.
			if (!MainActivity.isSimAbsent()) {
				int ota_req = Settings.System.getInt(context.getContentResolver(),
						OTA_REQUIRED_KEY, -1);
				Log.i(TAG, "OTA_REQ = " + ota_req);
				// Unlike the customer 13 path, a missing setting (-1) counts as required. Example:
				// with no ota_required stored, getInt returns -1, so this returns true.
				return ota_req == 1 || ota_req == -1;
			}
		}
		return false;
	}

	public static boolean isUiccRadioSupported() {
		ConfigReader configTool = new ConfigReader();
		// Both values must match: uicc_icon true and radio_type 5 or 8. Missing keys default to
		// false and 0, which give false.
		ConfigSection uiccSection = configTool.getSection("Android_Telephony", 1, false);
		ConfigSection systemSection = configTool.getSection("system", 1, false);
		boolean isUiccIconSet = uiccSection.getBoolean("uicc_icon", false);
		int radioType = systemSection.getInt("radio_type", 0);
		Log.i(TAG, "uicc_icon:" + isUiccIconSet + " radio_type:" + radioType);
		if (isUiccIconSet && (5 == radioType
					|| 8 == radioType)) {
			return true;
		}
		return false;
	}

	/**
	 * True on a world phone: its radio combines the GSM and CDMA networks and takes a changed SIM
	 * without a restart.
	 */
	public static boolean isCombinedNetworkSupported(Context context) {
		return PhoneCapabilities.worldPhoneSupported;
	}

	private boolean isOtaProvisionRequired() {
		ConfigReader configTool = new ConfigReader();
		ConfigSection c = configTool.getSection("Android_Telephony", 1, false);
		// A missing key defaults to false, so the ota_required setting is then not consulted.
		return c.getBoolean("cdma_set_ota_provision_req_property_on_nv_ready",
				false);
	}

	public static boolean isVzwSubscriber(final TelephonyManager tm) {
		String imsi = tm.getSubscriberId();
		// A null subscriber id gives false; otherwise the answer is a prefix match on the IMSI
		// string.
		if (null != imsi) {
			return (imsi.startsWith("311480")
					|| imsi.startsWith("20404"));
		}
		return false;
	}

	public static boolean isChameleonEnabled() {
		ConfigReader configTool = new ConfigReader();
		ConfigSection c = configTool.getSection("HtcOMADM_SPCS", 1, false);
		String[] config = c.getStringArray("omadm_feature", (String[]) null);
		if (config != null) {
			// The first enable or disable token in array order wins; with no such token or no
			// array, the feature counts as disabled.
			for (String token : config) {
				if ("Chameleon_Enable".equals(token)) {
					Log.i(TAG, token);
					return true;
				} else if ("Chameleon_Disable".equals(token)) { 
					Log.i(TAG, token);
					return false;
				}
			}
		}
		return false;
	}

	public static boolean isOmadmSpecSupported() {
		ConfigReader configTool = new ConfigReader();
		ConfigSection c = configTool.getSection("HtcOMADM_SPCS", 1, false);
		String[] token = c.getStringArray("omadm_common", (String[]) null);
		if (token != null) {
			for (String s : token) {
				final String mark = "SPEC_v";
				// Only tokens that begin with SPEC_v count. Example: "SPEC_v3.2" gives 3.2, and
				// 3.2 >= 3.01 is true. An unparsable suffix is logged and the loop moves to the
				// next token.
				final int i = s.indexOf(mark);
				if (i == 0) {
					String SPEC_v = s.substring(i + mark.length());
					Log.i(TAG, "OMADM version: " + SPEC_v);
					
					try {
						float ver = Float.parseFloat(SPEC_v);
						return ver >= 03.01f;
					} catch (NumberFormatException nfe) {
						Log.w(TAG, "NumberFormatException: " + SPEC_v);
					}
				}
			}
		}
		Log.i(TAG, "no OMADM SPEC");
		return false;
	}

	public boolean isFeedbackAvailable() {
		// The constructor flag and an installed FEEDBACK_OJECT package must both hold.
		return hasFeedback && Util.isPackageInstalled(context, FEEDBACK_OJECT);
	}

	public boolean isSpecialCarrierSetup() {
		final CustomizationReader customizationReader = customizationSource.getCustomizationReader();
		// The customer 13 primary user qualifies alone; otherwise a reader that reports a combined
		// page is needed.
		return (ProjectConfig.isCustomer13 && Util.isPrimaryUser())
		|| customizationReader != null && customizationReader.isCombinedPage();
	}

	public static final String FEEDBACK_OJECT = "com.htc.feedback";
	public static final String SYNCHRONOSS_OBJECT_ATT = "com.synchronoss.dcs.att.r2g";

	private static final String OTA_REQUIRED_KEY = "ota_required";

	private boolean isUsUhOhServiceAvailable() {
		boolean ret = false;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo("com.htc.oobe.advantage", 0);
			// If the package is installed but is not a system app, the method returns false before
			// any of its code is loaded.
			if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				Log.w(TAG, "isUSUhOhService: not a system package");
				return false;
			}
			// Loads the package's own class and calls its static isUSUhOhService(Context) by
			// reflection. A missing package, class or method, or a non-Boolean result, lands in
			// the catch and leaves ret false.
			ret = (Boolean) context.createPackageContext("com.htc.oobe.advantage",
					Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY).getClassLoader().loadClass(
					"com.htc.oobe.advantage.activity.HtcAssetUtils").getMethod("isUSUhOhService",
					new Class[] { Context.class }).invoke(null, context);
			Log.w(TAG, "isUSUhOhService: " + ret);
		} catch (Exception e) {
			Log.w(TAG, "isUSUhOhService: ", e);
		}
		return ret;
	}

	public static boolean isSynchronossInstalled(Context context) {
		final boolean ret = Util.isPackageInstalled(context, SYNCHRONOSS_OBJECT_ATT);
		Log.i(TAG, "Synchronoss exist: " + ret);
		return ret;
	}

	/**
	 * Named step ids used by the switch; other steps appear there as bare numbers.
	 */
	interface ActivityId {
		int PERSONALIZE = 8;
		int SYNCHRONOSS = 10;
		int OTA_UPDATE = 17;
		int POST_FEEDBACK = 36;
		int VCAST_PAGE = 42;
		int MY_TMOBILE = 49;
		int VERIZON_FIRST_SIM_ACTIVITY = 51;
		int POST_4GLTE = 55;
		int GOOGLE_LOGIN = 59;
		int CHAMELEON = 60;
		int VERIZON_SECOND_SIM_ACTIVITY = 65;
		int CANCEL = 100;
		int US_UH_OH = 111;
		int POST_DISABLES = 301;
		int RAKUTEN = 601;
	}
}
