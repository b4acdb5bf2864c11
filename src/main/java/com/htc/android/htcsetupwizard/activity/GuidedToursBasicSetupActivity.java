/*
 * Lists basic setup tutorials from R.xml.guided_tours_basic_setup and plays a video for the tapped
 * row, mapping each known preference key to a fixed file name. Files are read from the
 * /system/customize/resource directory through Util.playVideo. GuidedToursActivity also uses the
 * static showVideo. The title and up button are set before the rows are added.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.View;

import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.Util;

public class GuidedToursBasicSetupActivity extends BasePreferenceActivity implements View.OnClickListener{

	private static final String TAG = "OOBE_GuidedToursBasicSetupActivity";
	private String launchedBy = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		Intent intent = getIntent();
		if(intent != null)
		{
			launchedBy = intent.getStringExtra("LaunchedBy");
		}

		super.setupInformationView(savedInstanceState, true);
		initialize();
		addPreferencesFromResource(R.xml.guided_tours_basic_setup);
	}

	/**
	 * Every caller passes a file name relative to the fixed directory, e.g. "Making_Calls.mp4".
	 */
	public static void showVideo(String tag, Context context, String videoFile) {
		Util.playVideo(tag, context, "/system/customize/resource", videoFile);
	}
	
	private void playVideo(String videoFile) {
		showVideo(TAG, this, videoFile);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		super.onPreferenceTreeClick(preferenceScreen, preference);
        String key = preference.getKey();
        // A key with no match, or a null key, plays nothing; because equals is called on the
        // literal, a null key does not throw. Returning false leaves the click unconsumed.
        if("device_navigation".equals(key)) {
        	playVideo("Basics_Final.mp4");
        } else if("making_calls".equals(key)) {
        	playVideo("Making_Calls.mp4");
        } else if("texting_verizon_messages".equals(key)) {
        	playVideo("Texting_Verizon_Messages.mp4");
        } else if("email_setup".equals(key)) {
        	playVideo("Email_Final.mp4");
        } else if("wifi_bluetooth".equals(key)) {
        	playVideo("WiFi-BT_Final.mp4");
        }
    	return false;
    }
    
	private void initialize() {
		setTitleResId(R.string.guided_tours_basic_setup);
		setHomeAsUpEnabled(true);
	}
	
	@Override
	protected boolean isNotLaunchedByOobe() {
		// Only the exact string "LaunchedByOOBE" gives false; a missing extra gives true.
		if(launchedBy == null || !launchedBy.equals("LaunchedByOOBE"))
			return true;
		return false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
	}
}
