/*
 * Shows the guided tours list from R.xml.guided_tours in one of two modes, chosen by whether the
 * LaunchedBy extra equals "LaunchedByOOBE". Outside that mode the basic setup and video rows stay,
 * and the screen gets an up button. In that mode the multi-line description row and the external
 * app row stay instead. onCreate must look up all four rows, through initialize and
 * updatePreferences, before removing the pair that belongs to the other mode. In OOBE mode, when
 * no installed activity answers the launch action, the step finishes at once with a result chosen
 * by GoToNextStep.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.htc.android.htcsetupwizard.HTCSetupWizardConstants;
import com.htc.android.htcsetupwizard.R;

import java.util.List;

public class GuidedToursActivity extends BasePreferenceActivity {

	private static final String TAG = "OOBE_GuidedToursActivity";
	/**
	 * Holds the action string found by findMyVerizonAction; it is null when no activity handles
	 * the action or outside OOBE mode.
	 */
	private String myVerizonAction;
	private boolean goToNextStep = true;
	/**
	 * Any value but "LaunchedByOOBE", including null, selects the non-OOBE mode; the value is
	 * forwarded unchanged to the basic setup screen.
	 */
	private String launchedBy = null;
	private HtcDescPreference myVerizonPref;
	private Preference basicSetupPref, myVerizonVideoPref, myVerizonMobilePref;
	private PreferenceScreen preferenceScreen;
	/**
	 * Icon of the first matching activity, loaded as a side effect of findMyVerizonAction; it
	 * stays null when nothing matches.
	 */
	private Drawable myVerizonIcon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		Intent intent = getIntent();
		if(intent != null)
		{
			goToNextStep = intent.getBooleanExtra("GoToNextStep", true);
			launchedBy = intent.getStringExtra("LaunchedBy");
		}

		// The base view setup runs before the preference XML is loaded in initialize.
		super.setupInformationView(savedInstanceState, true);
		updateTitle();
		initialize();
		if(isNotLaunchedByOobe()) {
			preferenceScreen.removePreference(myVerizonPref);
			preferenceScreen.removePreference(myVerizonMobilePref);
		} else {
			preferenceScreen.removePreference(basicSetupPref);
			preferenceScreen.removePreference(myVerizonVideoPref);
		}
        
	}
	
    private void playVideo(String videoFile) {
    	GuidedToursBasicSetupActivity.showVideo(TAG, this, videoFile);
    }

	@Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {	
		// A click on the basic setup row opens a nested screen that receives the same LaunchedBy
		// value, so its mode matches this one. The video row plays a file through
		// GuidedToursBasicSetupActivity.showVideo, and other rows do nothing here. Returning false
		// leaves the click unconsumed.
		super.onPreferenceTreeClick(preferenceScreen, preference);
        if(preference.equals(basicSetupPref)) {
        	Intent intent = new Intent();
        	intent.setClass(this, GuidedToursBasicSetupActivity.class);
        	intent.putExtra("LaunchedBy", launchedBy);
        	startActivity(intent);
        } else if(preference.equals(myVerizonVideoPref)) {
        	playVideo("VZW_My_Verizon_Smartphone.mp4");
        }
        return false;
    }
	
	private void initialize() {
		Log.i(TAG, "onCreatePreferences");
		addPreferencesFromResource(R.xml.guided_tours);
		preferenceScreen = getPreferenceScreen();
		// Runs only after the XML is added, because the lookups in updatePreferences read the
		// loaded screen.
		updatePreferences();
	}
	
	private void updatePreferences() {
		Log.i(TAG, "updatePreferenceCategoryStatus");
		basicSetupPref = preferenceScreen.findPreference("guided_tours_basic_setup");
		myVerizonVideoPref = preferenceScreen.findPreference("guided_tours_my_verizon_video");
		// The cast requires the guided_tours_my_verizon row to be declared as an HtcDescPreference
		// in the XML.
		myVerizonPref = (HtcDescPreference)preferenceScreen.findPreference("guided_tours_my_verizon");
		myVerizonMobilePref = preferenceScreen.findPreference("guided_tours_my_verizon_mobile");
		if (isNotLaunchedByOobe()) {
			updateBasicSetupTitle();
			updateVideoTitle();
        } else {
    		updateMyVerizonTitle();
    		updateMyVerizonMobile();
        }
	}
	
	private void updateBasicSetupTitle() {
		if(basicSetupPref != null)
			basicSetupPref.setTitle(R.string.guided_tours_basic_setup);
		else
			Log.i(TAG, "Preference with key guided_tours_basic_setup not found!");
	}
	
	private void updateVideoTitle() {
		if(myVerizonVideoPref != null)
			myVerizonVideoPref.setTitle(R.string.guided_tours_my_verizon_video);
		else
			Log.i(TAG, "Preference with key guided_tours_my_verizon_video not found!");
	}
	
	private void updateMyVerizonTitle() {
		if(myVerizonPref != null) {
			// Builds the title as a heading followed by three items, one per line, e.g.
			// "heading\nitem1\nitem2\nitem3".
			StringBuilder builder = new StringBuilder(getString(R.string.guided_tours_my_verizon));
			builder.append('\n');
			builder.append(getString(R.string.guided_tours_my_verizon_item_1));
			builder.append('\n');
			builder.append(getString(R.string.guided_tours_my_verizon_item_2));
			builder.append('\n');
			builder.append(getString(R.string.guided_tours_my_verizon_item_3));
			myVerizonPref.setTitle(builder.toString());
			// The row is display-only and stores nothing.
			myVerizonPref.setSelectable(false);
			myVerizonPref.setPersistent(false);
		} else
			Log.i(TAG, "Preference with key guided_tours_my_verizon not found!");
	}
	
	private void updateMyVerizonMobile() {
		if(myVerizonMobilePref != null) {
			// Must run before the icon check below, because this lookup is what fills
			// myVerizonIcon.
			myVerizonAction = findMyVerizonAction();
			if(myVerizonAction == null) {
				Log.i(TAG, "skip My Verizon Mobile");
				// With no handler installed, the step ends at once with RESULT_OK, or the back result
				// when GoToNextStep was false. The row below is still set up afterwards.
				setResult(goToNextStep ? RESULT_OK : HTCSetupWizardConstants.RESULT_BACK_KEY);
				finish();
			}
			myVerizonMobilePref.setTitle(R.string.guided_tours_my_verizon_mobile);
			if(myVerizonIcon != null) {
				myVerizonMobilePref.setIcon(myVerizonIcon);
			}
			myVerizonMobilePref.setOnPreferenceClickListener(new GuidedTourClickListener(this));
		} else
			Log.i(TAG, "Preference with key guided_tours_my_verizon_mobile not found!");
	}

	private void updateTitle()
	{
		if(isNotLaunchedByOobe()) {
			setTitleResId(R.string.guided_tours_title);
			setHomeAsUpEnabled(true);
		} else {
			setTitleResId(R.string.guided_tours_my_verizon_mobile);
		}
	}
	
	@Override
	protected boolean isNotLaunchedByOobe() {
		// Example: null or any other string gives true; only the exact string "LaunchedByOOBE"
		// gives false.
		if(launchedBy == null || !launchedBy.equals("LaunchedByOOBE"))
			return true;
		return false;
	}

	final void launchMyVerizon()
    {
        Intent intent = new Intent();
        intent.setAction(myVerizonAction);
        // The target runs in its own task. myVerizonAction is only set in OOBE mode and is null
        // otherwise.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private String findMyVerizonAction()
    {
        String action = null;
        PackageManager pm = getPackageManager();
        Intent my_verizon_intent = new Intent("com.vzw.hss.myverizon.LAUNCH_MYVERIZON");
        // Flags 0 applies no filtering to the query. A non-empty list means at least one activity
        // can receive the action, and the first entry supplies the icon.
        List list = pm.queryIntentActivities(my_verizon_intent, 0);
        if(list.size() > 0)
        {
            action = "com.vzw.hss.myverizon.LAUNCH_MYVERIZON";
            myVerizonIcon = ((ResolveInfo)list.get(0)).loadIcon(pm);
            Log.v("OOBE_GuidedToursActivity", "Activities found for My Verizon intent action");
        }
        return action;
    }
}
