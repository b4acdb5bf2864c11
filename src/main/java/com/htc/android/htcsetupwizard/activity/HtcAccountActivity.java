/*
 * Setup wizard step for an HTC account. Each initialize() picks the signed-in layout or the set-up
 * layout depending on whether any com.htc.cs account exists. onResume calls it again, so returning
 * from the login screen redraws the step in its new state. The set-up button starts that login
 * screen, whose result is only logged, while Next and Back end the step with RESULT_OK or
 * RESULT_BACK_KEY.
 */
package com.htc.android.htcsetupwizard.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.htc.android.htcsetupwizard.HTCSetupWizardConstants;
import com.htc.android.htcsetupwizard.MainActivity;
import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.StepSetting;

public class HtcAccountActivity extends Activity implements View.OnClickListener
{
	private static final String TAG = "OOBE_HtcAccount";

	/**
	 * Same value as Activity.RESULT_OK (-1), so the caller receives a normal success code.
	 */
	private static final int RESULT_OK = -1;
	private static final int RESULT_FAIL = 0;

	private Button mBtnNext;
	private Button mBtnBack;
	private Button mBtnSetUpHtcAccount;
	private StepSetting mStepSetting;
	private Intent mIntent = new Intent();
	private ImageView mProgressImage;
	private int progressBarLength = -1;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		initialize();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		initialize();
		super.onConfigurationChanged(newConfig);
	}

	private void initialize()
	{
		// Only the count matters here: one or more accounts of this type selects the signed-in
		// layout.
		Account[] account = AccountManager.get(this).getAccountsByType("com.htc.cs");
		if ( account.length > 0 ) {
			setContentView(R.layout.htc_account_signed_in_activity);
		} else {
			setContentView(R.layout.htc_account_set_up_activity);
		}

		LinearLayout layout = (LinearLayout) findViewById(R.id.progressbar_body);
		MainActivity.setProgressBar(this, layout, 21);

		mBtnNext = (Button) findViewById(R.id.bt_next);
		if(mBtnNext != null)	{
			mBtnNext.setOnClickListener(this);
		}

		mBtnBack = (Button) findViewById(R.id.bt_back);
		if(mBtnBack != null)	{
			mBtnBack.setOnClickListener(this);
		}

		mBtnSetUpHtcAccount = (Button) findViewById(R.id.set_up_account_button);
		if (mBtnSetUpHtcAccount != null) {
			mBtnSetUpHtcAccount.setOnClickListener(this);
		}
	}

	public void finish()
	{
		Log.i(TAG, "finish()");
		super.finish();
	}

	public void onClick(View view)
	{
		int id = view.getId();

		switch(id)
		{
		case R.id.bt_next:
			setResult(RESULT_OK, mIntent);
			finish();
			break;

		case R.id.bt_back:
			setResult(HTCSetupWizardConstants.RESULT_BACK_KEY, mIntent);
			finish();
			break;

		case R.id.set_up_account_button:
			{
				// The login activity is targeted by explicit package and class name, with
				// IntentSource set to SetupWizard; request code 21 comes back to onActivityResult.
				Intent intent = new Intent();
				intent.putExtra("IntentSource", "SetupWizard");
				intent.setClassName("com.htc.cs", "com.htc.cs.activity.accountactivities.CS_login");

				try {
					startActivityForResult(intent, 21);
				} catch (ActivityNotFoundException e) {
					Log.w(TAG, " CS_login apk doesn't exist");
				} catch(Exception e) {
					Log.w(TAG, " CS_login , exception occurs");
					Log.w(TAG, " CS_login exception cause by, " + e.toString());
					Log.w(TAG, " CS_login exception, " + e.getLocalizedMessage() + " , " + e.getMessage());
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult, requestCode = " + requestCode + ", resultCode = " + resultCode);
	}

	@Override
	public void onResume()
	{
		Log.i(TAG, "onResume");
		super.onResume();

		// onResume also runs right after onCreate, so on first launch the layout is built twice,
		// and it is rebuilt each time the step returns to the front.
		initialize();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		Log.i(TAG, "" + keyCode);

		boolean bRet = false;

		switch(keyCode) {
		// RESULT_BACK_KEY is set before the default Back handling closes the activity.
		case KeyEvent.KEYCODE_BACK:
			{
				setResult(HTCSetupWizardConstants.RESULT_BACK_KEY, mIntent);
				bRet = super.onKeyDown(keyCode, event);
			}
			break;

		// These keys are consumed so they do nothing on this step.
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_SEARCH:
		case KeyEvent.KEYCODE_CAMERA:
			bRet = true;
			break;

		default:
			bRet = super.onKeyDown(keyCode, event);
			break;
		}

		return bRet;
	}

}
