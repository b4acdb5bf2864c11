/*
 * Setup wizard step holding one auto-sync check box, backed by the system setting
 * oobe_auto_sync_check. initialize() loads the box from the setting, and finish() writes it back
 * as 1 or 0, so Next, the back button and any other finish all save it. The
 * SelfFinishBackKeyPressed extra of the launching intent decides whether the Back key can leave
 * the step.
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
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.htc.android.htcsetupwizard.HTCSetupWizardConstants;
import com.htc.android.htcsetupwizard.MainActivity;
import com.htc.android.htcsetupwizard.R;

public class DataSyncActivity extends Activity implements View.OnClickListener
{
	private static final String TAG = "OOBE_DataSyncActivity";
	private static final String AUTO_DATA_SYNC = "oobe_auto_sync_check";
	/**
	 * initialize() overwrites this with the SelfFinishBackKeyPressed extra, which defaults to
	 * false, so the initial true only remains when there is no intent.
	 */
	private boolean mbBackFinish = true;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreate");

		super.onCreate(savedInstanceState);
		initialize();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// The old box is read before setContentView replaces the views, so the unsaved choice
		// survives a rotation instead of being reloaded from the setting.
		CheckedTextView oldSync = (CheckedTextView) findViewById(R.id.auto_sync_check);
		initialize();
		CheckedTextView newSync = (CheckedTextView) findViewById(R.id.auto_sync_check);
		if(oldSync != null && newSync != null)
		{
			newSync.setChecked(oldSync.isChecked());
		}
		super.onConfigurationChanged(newConfig);
	}

	private void initialize()
	{
		Intent intent = getIntent();
		if (intent != null) {
			mbBackFinish = intent.getBooleanExtra("SelfFinishBackKeyPressed", false);
		}

		setContentView(R.layout.data_sync_activity);

		LinearLayout layout = (LinearLayout) findViewById(R.id.progressbar_body);
		MainActivity.setProgressBar(this, layout, 7);

		Button next = (Button) findViewById(R.id.next);
		if(next != null)
		{
			next.setOnClickListener(this);
		}

		Button btnBack = (Button) findViewById(R.id.bt_back);
		if(btnBack != null)
		{
			btnBack.setOnClickListener(this);
		}

		CheckedTextView sync = (CheckedTextView) findViewById(R.id.auto_sync_check);
		if(sync != null)
		{
			// With the default of 1, a device without the setting starts with sync checked; any
			// nonzero value counts as checked.
			int value = Settings.System.getInt(getContentResolver(), AUTO_DATA_SYNC, 1);
	        Log.d(TAG, "oobe_auto_sync_check = " + value);

	        sync.setChecked(value != 0);
			sync.setClickable(true);
			sync.setOnClickListener(this);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.i(TAG, "onResume");
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		Log.i(TAG, "onStart");
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		Log.i(TAG, "onPause");
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Log.i(TAG, "onDestroy");
	}

	/**
	 * This and onSaveInstanceState are empty and skip super, so the framework saves and restores
	 * no view state here; the check box comes back from the setting through initialize().
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		Log.i(TAG, "onStop");
	}

	public void finish()
	{
		// The view tree is still in place after super.finish(), so the box can be read and saved
		// afterwards.
		super.finish();

		CheckedTextView sync = (CheckedTextView) findViewById(R.id.auto_sync_check);
		if(sync != null)
		{
			boolean b = sync.isChecked();
			Settings.System.putInt(getContentResolver(), AUTO_DATA_SYNC, b ? 1 : 0);
		}
	}

	public void onClick(View view)
	{
		int id = view.getId();

		switch(id)
		{
		case R.id.next:
			setResult(Activity.RESULT_OK);
			finish();
			break;

		case R.id.bt_back:
			setResult(HTCSetupWizardConstants.RESULT_BACK_KEY);
			finish();
			break;

		case R.id.auto_sync_check:
			{
				CheckedTextView sync = (CheckedTextView) findViewById(R.id.auto_sync_check);
				// CheckedTextView does not flip its own state on click, so the toggle is done
				// here.
				sync.setChecked(!sync.isChecked());
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		Log.d(TAG, "" + keyCode);

		boolean bRet = false;

		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			{
				// When the extra asked for it, Back is swallowed and cannot leave this step.
				// Otherwise it reports RESULT_BACK_KEY and takes the default path, which ends in
				// finish() and saves the box.
				if(mbBackFinish) {
				   bRet = true;
				} else {
				   setResult(HTCSetupWizardConstants.RESULT_BACK_KEY);
				   bRet = super.onKeyDown(keyCode, event);
				}
			}
			break;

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
