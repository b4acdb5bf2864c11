/*
 * Setup wizard step that asks whether the device may back up its data, and stores the choice when
 * the step ends. When launched with the FOTA-upgrade reason extra, it always shows, hides the
 * progress bar, labels Next as Finish and writes the secure BACKUP_ENABLED setting itself.
 * Otherwise it closes at once unless a Google account exists, and it hands the choice to the
 * backup manager service. The check box starts from BACKUP_ENABLED, and each call to this class's
 * finish() saves its state. Next and Back report RESULT_OK or RESULT_BACK_KEY to the caller.
 */
package com.htc.android.htcsetupwizard.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.Activity;
import android.app.backup.IBackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.android.htcsetupwizard.HTCSetupWizardConstants;
import com.htc.android.htcsetupwizard.MainActivity;
import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.StepSetting;

public class BackUpActivity extends Activity implements View.OnClickListener
{
	private static final String TAG = "OOBE_BackUpActivity";
	private static final String GOOGLE_ACCOUNT_TYPE = "com.google";
	private static final String CASE_FOTA_UPGRADE = "com.htc.FOTA_UPGRADE";
	private static final String KEY_CUSTOMIZED_REASON = "com.htc.CUSTOMIZED_REASON";

	private CheckBox mCheckBox;
	private Button mBtnNext;
	private Button mBtnBack;
	private StepSetting mStepSetting;
	private Intent mIntent = new Intent();
	private static final int RESULT_BACKUP_OK = 49;
	/**
	 * True only when the intent carries KEY_CUSTOMIZED_REASON equal to CASE_FOTA_UPGRADE. It
	 * decides both the layout tweaks in initialize() and how finish() stores the choice.
	 */
	private boolean mbCustomizeEnabled = false;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent != null) {
			String szCustomize = intent.getStringExtra(KEY_CUSTOMIZED_REASON);
			if ((szCustomize != null) && szCustomize.equals(CASE_FOTA_UPGRADE) ) {
				mbCustomizeEnabled = true;
			}
		}

		// super.finish() is used instead of this class's finish(), so leaving here writes no
		// backup setting; initialize() below still runs on this path.
		if (!mbCustomizeEnabled && !asyncCheckGoogleAccount()) {
			// No need to backup
			super.finish();
		}

		initialize();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Rebuilding the layout rereads the check box from the secure setting, so the state shown
		// before rotation is put back afterwards.
		CheckBox oldCheckBox = mCheckBox;
		initialize();
		if (oldCheckBox != null && mCheckBox != null) {
			mCheckBox.setChecked(oldCheckBox.isChecked());
		}
		super.onConfigurationChanged(newConfig);
	}

	private void initialize()
	{
		setContentView(R.layout.back_up_activity);

		TextView tvTitle = (TextView) findViewById(R.id.title);
		if(tvTitle != null)	{
			tvTitle.setText(R.string.back_up_title_google);
		}

		TextView tvContent = (TextView) findViewById(R.id.content);
		if(tvContent != null)	{
			tvContent.setText(R.string.back_up_content_google);
		}

		TextView tvDescription = (TextView) findViewById(R.id.description);
		if(tvDescription != null){
			tvDescription.setText(R.string.back_up_description_google);
		}

		TextView tvMessage = (TextView) findViewById(R.id.backup_message);
		if(tvMessage != null)	{
			tvMessage.setText(R.string.back_up_check_message_google);
		}

		LinearLayout layout;
		if (mbCustomizeEnabled) {
			RelativeLayout rLayout = (RelativeLayout) findViewById(R.id.progressbar_layout);
			// hide progressbar
			if(rLayout != null) {
				rLayout.setVisibility(View.INVISIBLE);
			}
		} else {
			layout = (LinearLayout) findViewById(R.id.progressbar_body);
			if(layout != null) {
				MainActivity.setProgressBar(this, layout, 15);
			}
		}

		mBtnNext = (Button) findViewById(R.id.bt_next);
		if(mBtnNext != null)	{
			mBtnNext.setOnClickListener(this);
			if (mbCustomizeEnabled) {
				mBtnNext.setText(R.string.finish);
			}
		}

		mBtnBack = (Button) findViewById(R.id.bt_back);
		if(mBtnBack != null)	{
			mBtnBack.setOnClickListener(this);
		}

		mCheckBox = (CheckBox)findViewById(R.id.backup_check);
		if(mCheckBox != null) {
			// Checked only when BACKUP_ENABLED is 1. A missing setting reads as 0, so the box then
			// starts unchecked.
			mCheckBox.setChecked(android.provider.Settings.Secure.getInt(getContentResolver(), android.provider.Settings.Secure.BACKUP_ENABLED, 0) == 1);
			Log.i(TAG, "initialize() backup_enabledis checked = " + mCheckBox.isChecked());
		}
	}

	/**
	 * Scans the registered authenticators for the com.google type and, when it is found, asks for
	 * accounts of that type. It returns true at the first such type with at least one account.
	 * Example: if com.google is registered but has no accounts, the result is false and onCreate
	 * closes the step.
	 */
	private boolean asyncCheckGoogleAccount()
	{
		boolean hasGoogleAccount = false;
		AuthenticatorDescription[] AuthenticatorTypes = AccountManager.get(this).getAuthenticatorTypes();

		if (AuthenticatorTypes != null) {

			for (int index = 0; index < AuthenticatorTypes.length; index++) {

				if (AuthenticatorTypes[index].type.equals(GOOGLE_ACCOUNT_TYPE)) {
					Account[] accounts = AccountManager.get(this).getAccountsByType(AuthenticatorTypes[index].type);
					if (accounts != null && accounts.length > 0) {
						hasGoogleAccount = true;

						String account = accounts[0].name;
						Log.d(TAG, "Has Google account type = " + AuthenticatorTypes[index].type + ", account = " + account);
						break;
					}
				}
			}
		} else {
			Log.d(TAG, "AuthenticatorTypes not found");
		}

		return hasGoogleAccount;
	}

	@Override
	public void finish()
	{
		// Reached from Next, from the back button and from the default Back-key handling. The
		// check box state at this moment is what gets stored.
		boolean bIsChecked = mCheckBox.isChecked();
		Log.i(TAG, "finish() is checked = " + bIsChecked);

		// In the FOTA case the setting is written directly; otherwise it goes through the backup
		// manager, which also syncs the check box with the outcome.
		if (mbCustomizeEnabled) {
			android.provider.Settings.Secure.putInt(getContentResolver(), android.provider.Settings.Secure.BACKUP_ENABLED, bIsChecked ? 1 : 0);
		} else {
			setSDBackupEnabled(bIsChecked);
		}

		super.finish();
	}

	public void onClick(View view)
	{
		int id = view.getId();

		switch(id)
		{
		case R.id.bt_next:
			setResult(Activity.RESULT_OK);
			finish();
			break;

		case R.id.bt_back:
			// Back also goes through finish(), so the check box choice is saved even when stepping
			// backward.
			setResult(HTCSetupWizardConstants.RESULT_BACK_KEY);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		Log.i(TAG, "" + keyCode);

		boolean bRet = false;

		switch(keyCode)
		{
		// The result is set before the default handling ends the activity, so the caller receives
		// RESULT_BACK_KEY.
		case KeyEvent.KEYCODE_BACK:
			{
				setResult(HTCSetupWizardConstants.RESULT_BACK_KEY);
				bRet = super.onKeyDown(keyCode, event);
			}
			break;

		// These keys are consumed and do nothing while this step is shown.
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

	private void setSDBackupEnabled(boolean enable)
	{
		// If the service lookup returns no binder, nothing is written, but the check box is still
		// set to the requested state below.
		IBackupManager bm = IBackupManager.Stub.asInterface(ServiceManager.getService(Context.BACKUP_SERVICE));
		if (bm != null)
		{
			try {
				bm.setBackupEnabled(enable);
			} catch (RemoteException ex) {
				// check box go back to previous status
				if(mCheckBox != null) {
					mCheckBox.setChecked(!enable);
				}
				return;
			}
		}
		// Reflect the requested state in the check box
		if(mCheckBox != null) {
			mCheckBox.setChecked(enable);
		}
	}
}
