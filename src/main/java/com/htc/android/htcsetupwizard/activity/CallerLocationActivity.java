package com.htc.android.htcsetupwizard.activity;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.provider.Settings;
import android.util.Log;

import com.htc.android.htcsetupwizard.R;

/**
 * Setup step asking whether the location of incoming callers may be looked up and shown. The
 * checkbox starts at the system setting isCallLocationEnabled; CallerLocationPreferenceListener
 * writes each change back.
 */
public class CallerLocationActivity extends BaseSetupListActivity {
    private static final String LOG_TAG = "OOBE_CallerLocationActivity";
    private static final String AGREE_KEY = "caller_location_agree";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(LOG_TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setHeaderText(R.string.caller_location_title);
        addPreferencesFromResource(R.xml.caller_location);
        CheckBoxPreference agreeCheckbox = (CheckBoxPreference) getPreferenceScreen().findPreference(AGREE_KEY);
        if (agreeCheckbox != null) {
            agreeCheckbox.setChecked(Settings.System.getInt(getContentResolver(), "isCallLocationEnabled", 0) == 1);
            agreeCheckbox.setOnPreferenceChangeListener(new CallerLocationPreferenceListener(this));
        }
        getListView().setDividerHeight(0);
    }
}
