/*
 * Runs a setup-wizard step that offers two choices, mobile data plus Wi-Fi or Wi-Fi only, and
 * applies the chosen one to the phone's mobile data setting when the step closes. onCreate builds
 * the layout and buttons, picks a starting choice from system settings, then loads the preference
 * XML and draws the radio state of each row. Tapping a choice row updates mSelectResult and the
 * radio buttons. Calls to finish() from either button run the overridden finish(), which applies
 * the choice through the telephony service and records in system settings that the step has run.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.ServiceManager;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.internal.telephony.ITelephony;
import com.htc.android.htcsetupwizard.HTCSetupWizardConstants;
import com.htc.android.htcsetupwizard.MainActivity;
import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.StepSetting;

public class InternetConnectionActivity extends PreferenceActivity
implements View.OnClickListener {
	private static final String TAG = "OOBE_InternetConnectionActivity";

	private static final String KEY_INTERNET_CONNECTION_IMAGE =
		"internet_connection_image";
	private static final String KEY_INTERNET_CONNECTION_DESCRIPTION =
		"internet_connection_description";

	private static final String KEY_SELECT_WIFI_MOBILE_BOTH =
		"select_mobile_wifi_both";
	private static final String KEY_SELECT_WIFI_ONLY =
		"select_wifi_only";

	/**
	 * Read only before the step has first finished: a value of 1, or no stored value, preselects
	 * mobile data plus Wi-Fi.
	 */
	private static final String MOBILE_DATA = "oobe_mobile_data";
	private static final String SENDER = "MobileDataEnabler";

	/**
	 * Codes held in mSelectResult; UNKNOW is only the field's starting value, because
	 * setDefaultValue replaces it with one of the other two during onCreate.
	 */
	private static final int UNKNOW = 0;
	private static final int WIFI_MOBILE_BOTH = 1;
	private static final int WIFI_ONLY = 2;

	private StepSetting mStepSetting;
	private int mSelectResult = UNKNOW;
	private Button mBtnNext;
	private Button mBtnBack;
	private PreferenceScreen m_preferenceScreen;

	/**
	 * Filled lazily by isNetworkAvailable and reused on later calls.
	 */
	private ConnectivityManager connectivity;
	private Context mContext;

	/**
	 * Looked up again on every MobileDataEnabled call.
	 */
	private ITelephony mPhoneService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		// initialize must run first because it sets mContext, which getMobileDataEnabled needs;
		// the choice must be set before onCreatePreferences draws the radio states from it.
		initialize();
		setDefaultValue();

		onCreatePreferences();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(TAG, "onConfigurationChanged");

		// Only the layout and buttons are rebuilt; mSelectResult and the loaded preference screen
		// are not reset or reloaded here.
		initialize();

		super.onConfigurationChanged(newConfig);
	}

	private void initialize() {
		setContentView(R.layout.internet_connection_activity);
		LinearLayout progressBarBody = (LinearLayout) this
				.findViewById(R.id.progressbar_body);
		MainActivity.setProgressBar(this, progressBarBody, 19);

		mBtnNext = (Button) this.findViewById(R.id.bt_next);
		if (mBtnNext != null) {
			mBtnNext.setOnClickListener(this);
		}
		mBtnBack = (Button) this.findViewById(R.id.bt_back);
		if (mBtnBack != null) {
			mBtnBack.setOnClickListener(this);
		}

		// Used by getMobileDataEnabled, setMobileDataEnabled and isNetworkAvailable to reach
		// system services.
		mContext = this;
	}

	private void onCreatePreferences() {
		Log.i(TAG, "onCreatePreferences");

		addPreferencesFromResource(R.xml.internet_connection_selector);
		m_preferenceScreen = this.getPreferenceScreen();

		updatePreferenceCategoryStatus();
	}

	private void updatePreferenceCategoryStatus() {
		Log.i(TAG, "updatePreferenceCategoryStatus");

		updateInternetConnectionImage();
		updateWiFiMobileBothDisplay();
		updateWIFIDisplay();
		updateSyncDescription();
	}

	private void updateInternetConnectionImage() {
		Log.i(TAG, "updateSyncDataImage");

		// The XML must declare this key as a DescriptionPreference, or the cast throws; the same
		// holds for every key looked up in the update methods below.
		DescriptionPreference descPref = (DescriptionPreference) m_preferenceScreen
				.findPreference(KEY_INTERNET_CONNECTION_IMAGE);

		descPref.setImage(R.drawable.icon_syncdata);
		descPref.setPersistent(false);
		descPref.setSelectable(false);
	}

	private void updateWiFiMobileBothDisplay() {
		Log.i(TAG, "updateWIFIMobileDisplay , mSelectResult = "+mSelectResult);

		AccountPreference AcctPref = (AccountPreference) m_preferenceScreen
				.findPreference(KEY_SELECT_WIFI_MOBILE_BOTH);
		AcctPref.setTitle(R.string.Internet_connection_mobile);
		AcctPref.setSummary(R.string.Internet_connection_content_set_wifi_mobile);
		AcctPref.setSummarySingleline(AccountPreference.STATUS_SUMMARY_SINGLE_LINE_OFF);

		AcctPref.setIcon(33686422, 33686420);

		// Only the row matching the current choice starts with its radio on, so the two choice
		// rows agree with mSelectResult.
		if( mSelectResult == WIFI_MOBILE_BOTH )
			AcctPref.setRadioBtnStatus(AccountPreference.STATUS_RADIOON);
		else
			AcctPref.setRadioBtnStatus(AccountPreference.STATUS_RADIOOFF);
	}

	private void updateWIFIDisplay() {
		Log.i(TAG, "updateWIFIDisplay mSelectResult = "+mSelectResult);

		AccountPreference AcctPref = (AccountPreference) m_preferenceScreen
				.findPreference(KEY_SELECT_WIFI_ONLY);
		AcctPref.setTitle(R.string.Internet_connection_title_set_wifi);
		AcctPref.setSummary(R.string.Internet_connection_content_set_wifi);
		AcctPref.setSummarySingleline(AccountPreference.STATUS_SUMMARY_SINGLE_LINE_OFF);

		AcctPref.setIcon(33686422, 33686420);

		if( mSelectResult == WIFI_ONLY )
			AcctPref.setRadioBtnStatus(AccountPreference.STATUS_RADIOON);
		else
			AcctPref.setRadioBtnStatus(AccountPreference.STATUS_RADIOOFF);
	}

	private void updateSyncDescription() {
		Log.i(TAG, "updateSyncDescription");

		DescriptionPreference descPref = (DescriptionPreference) m_preferenceScreen
				.findPreference(KEY_INTERNET_CONNECTION_DESCRIPTION);
		descPref.setSummary(R.string.Internet_connection_description);
		descPref.setPersistent(false);
		descPref.setSelectable(false);
	}

	/**
	 * Makes the tapped row the current choice: it maps the row's key to a selection code, then
	 * redraws the radios so exactly one is on.
	 */
	private void updatePreferenceStatus(AccountPreference preference) {
		Log.i(TAG, "updatePreferenceStatus");

		// A key that matches neither choice leaves mSelectResult unchanged.
		if( preference.getKey().toString().compareTo( KEY_SELECT_WIFI_MOBILE_BOTH ) == 0 )
			mSelectResult = WIFI_MOBILE_BOTH;
		else if ( preference.getKey().toString().compareTo( KEY_SELECT_WIFI_ONLY ) == 0 )
			mSelectResult = WIFI_ONLY;

		Log.d(TAG, "mSelectResult = "+ mSelectResult);

		AccountPreference preferenceMobile = (AccountPreference) m_preferenceScreen
				.findPreference(KEY_SELECT_WIFI_MOBILE_BOTH);

		AccountPreference preferenceWiFi = (AccountPreference) m_preferenceScreen
				.findPreference(KEY_SELECT_WIFI_ONLY);

		// Both rows are cleared before the tapped one is switched on, so a previously chosen row
		// cannot stay on.
		preferenceMobile.setRadioBtnStatus(AccountPreference.STATUS_RADIOOFF);
		preferenceWiFi.setRadioBtnStatus(AccountPreference.STATUS_RADIOOFF);
		preference.setRadioBtnStatus(AccountPreference.STATUS_RADIOON);
		preference.invalidate();
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		Log.i(TAG, "onPreferenceTreeClick(), screen = "
				+ preferenceScreen.getKey() + ", preference = "
				+ preference.getKey());

		// Only AccountPreference rows change the choice; the description rows are set
		// non-selectable and fall through to the superclass.
		if (preference instanceof AccountPreference) {
			final AccountPreference syncPreference = (AccountPreference) preference;
			updatePreferenceStatus(syncPreference);
		}

		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	public void onClick(View v) {

		switch(v.getId()) {
		case R.id.bt_back:
			// Back reports RESULT_BACK_KEY and next reports RESULT_OK. Both go through finish(), so
			// the selection is applied either way.
			setResult(HTCSetupWizardConstants.RESULT_BACK_KEY);
			finish();
			break;
		case R.id.bt_next:
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Turns mSelectResult into a mobile data on or off request; UNKNOW makes no change.
	 */
	private void setSynData() {
		Log.i(TAG, "setSynData , mSelectResult = "+mSelectResult);
		if( mSelectResult == WIFI_MOBILE_BOTH )
			MobileDataEnabled(true);
		else if( mSelectResult == WIFI_ONLY )
			MobileDataEnabled(false);
	}

	@Override
	public void finish() {
		// The choice is applied before the activity closes, so any call to finish() sets mobile
		// data to match the rows.
		setSynData();

		// Once this flag is 1, later runs of setDefaultValue read the live mobile data state
		// instead of the first-run setting.
		Settings.System.putInt(getContentResolver(), "InternetConnectionHasRun", 1);
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		Log.i(TAG, keyCode + "");
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		{
			// RESULT_BACK_KEY is set before the default back handling closes the activity.
			setResult(HTCSetupWizardConstants.RESULT_BACK_KEY);
			result = super.onKeyDown(keyCode, event);
			break;
		}
		// Returning true marks these keys as handled, so their default handling is skipped on this
		// screen.
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_CAMERA:
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_SEARCH:
		{
			result = true;
			break;
		}
		default:
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * Sets mobile data through TelephonyManager; MobileDataEnabled calls it just before the phone
	 * service call.
	 */
	private void setMobileDataEnabled(boolean enabled)
	{
		Log.i(TAG,"setMobileDataEnabled "+enabled);
		TelephonyManager.from(mContext).setDataEnabled(enabled);
	}

	/**
	 * Maps the live mobile data flag to a choice code: enabled gives WIFI_MOBILE_BOTH, disabled
	 * gives WIFI_ONLY.
	 */
	private int getMobileDataEnabled() {
		final ConnectivityManager mCM = (ConnectivityManager)
				mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		return( mCM.getMobileDataEnabled() ? WIFI_MOBILE_BOTH : WIFI_ONLY);
	}

	/**
	 * Picks the starting choice. Example: on a device where the step has never finished and
	 * "oobe_mobile_data" is unset, the flag reads 0, the setting defaults to 1, and the result is
	 * WIFI_MOBILE_BOTH. The return value is true exactly when that choice is selected.
	 */
	private boolean setDefaultValue() {
		boolean InternetConnectionHasRun =(Settings.System.getInt(getContentResolver(), "InternetConnectionHasRun", 0) == 0? false: true);
		if( true == InternetConnectionHasRun ) {
			mSelectResult = getMobileDataEnabled();
			Log.d(TAG, "setDefaultValue mSelectResult = "+mSelectResult );
			if( mSelectResult == WIFI_MOBILE_BOTH )
				return true;
			else
				return false;
		} else {
			Log.d(TAG, " setDefaultValue(), InternetConnectionHasRun = "+InternetConnectionHasRun +
					" AUTO_SYNC_DATA = "+(Settings.System.getInt(getContentResolver(), MOBILE_DATA, 1) == 1));

			if( 1 ==  Settings.System.getInt(getContentResolver(), MOBILE_DATA, 1) ) {
				mSelectResult = WIFI_MOBILE_BOTH;
				return true;
			} else {
				mSelectResult = WIFI_ONLY;
				return false;
			}
		}
	}

	/**
	 * True only when the active network is connected and of the given type; for example, with
	 * mobile data active, a TYPE_WIFI query returns false.
	 */
	private boolean isNetworkAvailable( int networkType )
	{
		NetworkInfo nwInfo = null;

		if( connectivity == null )
			connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		if( connectivity == null )
		{
			Log.w(TAG, "couldn't get connectivity manager");
			return false;
		}

		nwInfo = connectivity.getActiveNetworkInfo();

		if( nwInfo != null && nwInfo.getState() == NetworkInfo.State.CONNECTED && nwInfo.getType() == networkType )
		{
			return true;
		}

		return false;
	}

	/**
	 * Applies a mobile data choice through TelephonyManager and then through the phone service's
	 * enable or disable call; both results are only logged.
	 */
	private void MobileDataEnabled( boolean bEnabled )
	{
		Log.i(TAG,"MobileDataEnabled , "+bEnabled);
		try
		{
			mPhoneService = ITelephony.Stub.asInterface(ServiceManager.getService("phone"));
			// Without the phone service, nothing is changed, not even the TelephonyManager
			// setting.
			if( mPhoneService == null )
			{
				Log.d(TAG,"MobileDataEnabled mPhoneService = null");
			}
			else
			{
				boolean processDataConnResult = false;
				setMobileDataEnabled( bEnabled );
				if( bEnabled )
				{
					processDataConnResult = mPhoneService.enableDataConnectivity(getPackageName());
					Log.d(TAG,"MobileDataEnabled , processDataConnResult = "+processDataConnResult);
					// The Wi-Fi check only chooses which line is logged.
					if( isNetworkAvailable(ConnectivityManager.TYPE_WIFI) )
						Log.d(TAG,"MobileDataEnabled , Both WIFI and Mobile Enabled");
					else
						Log.d(TAG,"MobileDataEnabled , Only Mobile Data Enable");
				}
				else
				{
					Log.d(TAG,"MobileDataEnabled , Mobile Data Disable");
					processDataConnResult = mPhoneService.disableDataConnectivity(getPackageName());
					Log.d(TAG,"MobileDataEnabled processDataConnResult = "+processDataConnResult);
				}
			}
		}
		catch( Exception e )
		{
			// Any exception is logged and swallowed, so finish() still goes on to write the flag
			// and close the activity.
			Log.w(TAG,"MobileDataEnabled setMobileDataEnabled , exception occurs");
			Log.w(TAG,"MobileDataEnabled exception cause , " + e.toString() );
			Log.w(TAG,"MobileDataEnabled exception , " +e.getLocalizedMessage()+ " , " +e.getMessage() );
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
	}
}
