package com.htc.android.htcsetupwizard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.util.Pair;

import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.Util;
import com.htc.android.htcsetupwizard.VzwCloudHelper;

import java.util.ArrayList;

/**
 * Cloud backup page (request code 45). CloudBackupPopulateRunnable fills it from the cloud UI's
 * page PageIndex with texts and checkboxes. Back and next end it with RESULT_OK and an intent
 * naming the first or second nav button's target page, after storing each checkbox in the cloud
 * selections under its description.
 */
public class CloudBackupVzwActivity extends BaseSetupListActivity {

    private static final String TAG = "OOBE_CloudBackupVzwActivity";

    VzwCloudHelper cloudHelper;
    int pageIndex;
    PreferenceScreen preferenceScreen;
    final ArrayList<Pair<String, CheckBoxPreference>> checkBoxPairs = new ArrayList<Pair<String, CheckBoxPreference>>();
    int firstButtonId = -1;
    int secondButtonId = -1;
    /**
     * CloudBackupFinishRunnable ends a page whose UI cannot be shown with RESULT_OK while a network
     * is connected, else with 2.
     */
    boolean success;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        pageIndex = getIntent().getIntExtra("PageIndex", 1);
        success = Util.isNetworkConnected(TAG, this);
        preferenceScreen = getPreferenceManager().createPreferenceScreen(this);
        setPreferenceScreen(preferenceScreen);
        cloudHelper = VzwCloudHelper.getInstance();
        if (cloudHelper != null) {
            cloudHelper.showUi(this, new CloudBackupPopulateRunnable(this), new CloudBackupFinishRunnable(this));
        } else {
            runOnUiThread(new CloudBackupFinishRunnable(this));
        }
    }

    void setSecondButtonLabel(String label) {
        setNextButtonText(label);
    }

    @Override
    protected void handleNavigationClick(int button) {
        switch (button) {
            case R.id.back:
                if (!getNavigable()) {
                    finishPage(VzwCloudHelper.createBackIntent(firstButtonId));
                }
                break;

            case R.id.next:
                if (!getNavigable()) {
                    finishPage(VzwCloudHelper.createForwardIntent(secondButtonId));
                }
                break;

            default:
                super.handleNavigationClick(button);
                break;
        }
    }

    private void finishPage(Intent data) {
        for (Pair<String, CheckBoxPreference> pair : checkBoxPairs) {
            cloudHelper.putSelection(pair.first, pair.second.isChecked());
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
