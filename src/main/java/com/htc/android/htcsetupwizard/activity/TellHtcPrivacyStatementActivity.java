package com.htc.android.htcsetupwizard.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class TellHtcPrivacyStatementActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("OOBE_TellHtcPrivacyStatementActivity", "onCreate");
		super.onCreate(savedInstanceState);
		// A saved state exists only after onSaveInstanceState has run, and that marks the page as
		// launched. A recreated activity therefore finishes instead of opening the page again.
		if (savedInstanceState != null){
			if (true == savedInstanceState.getBoolean("PrivacyStatementHasRun", false)){
				//Privacy Statement has run, finish this activity directly
				Log.d("OOBE_TellHtcPrivacyStatementActivity", "Privacy Statement Has Run!");
				finish();
			} else {
				// Launch Privacy Statement page
				launchPrivacyPage();
			}
		} else {
			// Launch Privacy Statement page
			launchPrivacyPage();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.i("OOBE_TellHtcPrivacyStatementActivity", "onSaveInstanceState");
		/**
		* Mark the privacy page as launched, so a recreated activity finishes
		* instead of launching the page again
		*/
		outState.putBoolean("PrivacyStatementHasRun", true); 
	}
	
	@Override
	public void onDestroy() {
		Log.i("OOBE_TellHtcPrivacyStatementActivity", "onDestroy");
		super.onDestroy();
	}
	
	private void launchPrivacyPage() {
		Intent intent = new Intent();
		intent.setClassName("com.htc.feedback", "com.htc.feedback.PrivacyPageActivity");
		intent.putExtra("LaunchedBy", "LaunchedByOOBE");
		startActivityForResult(intent, 1003);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result ends this activity, including a cancel or any request code.
		finish();
		// Zero animations, so closing this empty activity shows no transition.
		overridePendingTransition(0, 0);
	}
}
