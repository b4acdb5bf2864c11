/*
 * Runs a setup-wizard step that asks the user to tap a text field. The tap launches the typing
 * tutorial of the default input method when that method is one of two known services, then moves
 * the wizard on. Intent extras read in initialize decide the behaviour. "SelfFinishBackKeyPressed"
 * and "LaunchByIcon" control whether Back can leave the step. A customized reason of FOTA upgrade
 * hides the progress bar and the back button, blocks the back key, and keeps the step open after
 * the tap.
 */
package com.htc.android.htcsetupwizard.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.htc.android.htcsetupwizard.HTCSetupWizardConstants;
import com.htc.android.htcsetupwizard.MainActivity;
import com.htc.android.htcsetupwizard.R;

public class SIPIntroActivity extends Activity
	implements View.OnClickListener {

	private static final String TAG = "OOBE_SIPIntroActivity";

	/**
	 * When the intent carries this key with the FOTA upgrade value, mbCustomizeEnabled is set.
	 */
	private static final String KEY_CUSTOMIZED_REASON = "com.htc.CUSTOMIZED_REASON";
	private static final String CASE_FOTA_UPGRADE = "com.htc.FOTA_UPGRADE";

	private static final String PKG_CIME = "com.htc.android.cime";
	private static final String PKG_HTCIME = "com.htc.android.htcime";
	private static final String CLS_CIME_TUTORIAL =
		"com.htc.android.cime.tutorial.RegionalCorrection";
	private static final String CLS_HTCIME_TUTORIAL =
		"com.htc.android.htcime.tutorial.RegionalCorrection";
	/**
	 * Compared against the secure setting for the default input method to choose which tutorial to
	 * start.
	 */
	private static final String SRV_CIME = "com.htc.android.cime/.HTCIMEService";
	private static final String SRV_HTCIME = "com.htc.android.htcime/.HTCIMEService";

	/**
	 * The starting true is replaced in initialize by the extra, which defaults to false when
	 * absent.
	 */
	private boolean mbBackFinish = true;
	private boolean mLaunchByIcon = false;
	/**
	 * Lets showImeTutorial start a tutorial at most once per activity instance.
	 */
	private boolean bImeFinish = false;
	private boolean mbCustomizeEnabled = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		initialize();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		initialize();
		super.onConfigurationChanged(newConfig);
	}

	private void initialize() {
		EditText etTouchToType;
		Button next, back;
		Intent intent = getIntent();
		if (intent != null) {
			mbBackFinish = intent.getBooleanExtra("SelfFinishBackKeyPressed", false);
			mLaunchByIcon = intent.getBooleanExtra("LaunchByIcon", false);

			String szCustomize = intent.getStringExtra(KEY_CUSTOMIZED_REASON);
			if (szCustomize!=null && szCustomize.equals(CASE_FOTA_UPGRADE))
				mbCustomizeEnabled = true;
		}

		setContentView(R.layout.sip_intro_activity);

		// In customized mode the whole progress bar layout is hidden; otherwise the bar is filled
		// in.
		if (mbCustomizeEnabled) {
			RelativeLayout rl = (RelativeLayout)findViewById(R.id.progressbar_layout);
			if (rl != null)
				rl.setVisibility(View.GONE);
		} else {
			LinearLayout progressBody = (LinearLayout) this.findViewById(R.id.progressbar_body);
			if (progressBody != null)
				MainActivity.setProgressBar(this, progressBody, 6);
		}

		etTouchToType = (EditText) this.findViewById(R.id.et_touch_to_type);
		if (etTouchToType != null) {
			Log.d(TAG, "Set qwerty type as tutorial qwerty");
			etTouchToType.setInputType(2353);
			etTouchToType.setOnClickListener(this);
		}

		next = (Button) this.findViewById(R.id.bt_next);
		if (next != null)
			next.setOnClickListener(this);

		back = (Button) this.findViewById(R.id.bt_back);
		if (back != null) {
			// The back button is hidden when Back is handled by the key or in customized mode;
			// only otherwise does it get a click listener.
			if (mbBackFinish)
				back.setVisibility(View.GONE);
			else { //mbBackFinish == false
				if (mbCustomizeEnabled)
					back.setVisibility(View.GONE);
				else
					back.setOnClickListener(this);
			}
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

	/**
	 * Neither this nor onSaveInstanceState calls the superclass, so no view state is saved or
	 * restored when the activity is recreated.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		return;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		return;
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.bt_back:
			setResult(HTCSetupWizardConstants.RESULT_BACK_KEY);
			finish();
			break;
		case R.id.bt_next:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.et_touch_to_type:
			showImeTutorial();
			// The listener is removed so later taps on the field do not repeat the tutorial or
			// finish again.
			v.setOnClickListener(null);

			setResult(RESULT_OK);
			// In customized mode the result is set but the activity stays open until the next
			// button is pressed.
			if (!mbCustomizeEnabled)
				finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the default input method and starts the matching tutorial; any other method starts
	 * nothing, but the step is still marked done.
	 */
	private void showImeTutorial() {
		if (bImeFinish==false) {
			String perferIME= Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
			Log.d(TAG, "perferIME = "+perferIME);

			Intent intent = new Intent();

			if( perferIME.compareTo(SRV_HTCIME) == 0 ) {
				intent.setClassName(PKG_HTCIME, CLS_HTCIME_TUTORIAL);
				startActivity(intent);
			}
			else if( perferIME.compareTo(SRV_CIME) == 0 ) {
				intent.setClassName(PKG_CIME, CLS_CIME_TUTORIAL);
				startActivity(intent);
			}

			bImeFinish= true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		Log.d(TAG, keyCode + "");
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		{
			// Back is checked in order: customized mode consumes it; otherwise it leaves with
			// RESULT_BACK_KEY when mbBackFinish is false or when launched by icon; otherwise it is
			// consumed. Example: mbBackFinish true and LaunchByIcon true gives RESULT_BACK_KEY.
			if ( mbCustomizeEnabled ) {
				result= true;
				break;
			}

			if ( mbBackFinish == false ) {
				setResult(HTCSetupWizardConstants.RESULT_BACK_KEY);
				result = super.onKeyDown(keyCode, event);
				break;
			}

			if ( mLaunchByIcon ) {
				setResult(HTCSetupWizardConstants.RESULT_BACK_KEY);
				result = super.onKeyDown(keyCode, event);
				break;
			}

			result = true;
			break;
		}
		// Returning true skips the default handling of these keys on this screen.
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
}
