/*
 * Shows one setup-wizard step with a single checkbox, seeds it from system settings and reports
 * the user's choice back to the caller. On the first visit the initial state comes from
 * SHOW_WIFI_SETTING; after that, finish() has saved a "has run" flag, so later visits restore the
 * last saved "WifiDetected" value instead. The Next and Back buttons and the back key each put the
 * checkbox state in mIntent and set a result code. Only the two button handlers call finish()
 * directly, and finish() writes the checkbox state to system settings.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.htc.android.htcsetupwizard.HTCSetupWizardConstants;
import com.htc.android.htcsetupwizard.MainActivity;
import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.StepSetting;

public class WiFiNetworksDetectedActivity extends Activity implements View.OnClickListener{
    private final static String TAG = "OOBE_WiFiNetworksDetected";

    private Button mBtnNext;
    private Button mBtnBack;
    private ImageView mProgressImage;
    private CheckBox mCheckBox;

    private StepSetting mStepSetting;
    private int progressBarLength = -1;

    /**
     * Holds the checkbox state as 1 for checked and 0 otherwise, so it can be carried across a
     * re-inflation of the layout.
     */
    private int isBoxChecked =0;
    private Intent mIntent = new Intent();
    private static final String SHOW_WIFI_SETTING ="oobe_show_wifi_setting";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setDefaultValue();
        initialize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Saves the current checkbox state before initialize() calls setContentView, which creates
        // a new CheckBox; without this the user's choice would be lost on rotation.
        isBoxChecked = (mCheckBox.isChecked())? 1: 0;
        initialize();
        super.onConfigurationChanged(newConfig);
        return;
    }

    private void setDefaultValue(){
        // A missing or zero setting counts as the first visit to this step.
        boolean WifiDectectHasRun = Settings.System.getInt(getContentResolver(), "WifiDectectHasRun", 0) == 0 ? false : true;
        if (true ==WifiDectectHasRun ){
            // On later visits this restores the last saved choice, and defaults to checked (1) if
            // none was stored.
            isBoxChecked  = Settings.System.getInt(getContentResolver(), "WifiDetected", 1);
        }else
        {
             isBoxChecked  = Settings.System.getInt(getContentResolver(), SHOW_WIFI_SETTING, 1);  
             Log.d(TAG,"initialize(), WifiDectectHasRun = "+WifiDectectHasRun+" isBoxChecked = "+isBoxChecked);
        }  
    }
    private void initialize() {

        // Set content view
        setContentView(R.layout.wifi_network_detected_activity);
        // Set progress bar
        LinearLayout progressbar_body = (LinearLayout) findViewById(R.id.progressbar_body);
        MainActivity.setProgressBar(this,progressbar_body, 8);
        // Find Views       
        mBtnNext = (Button)findViewById(R.id.bt_next);
        if(mBtnNext != null)
            mBtnNext.setOnClickListener(this);
        mBtnBack = (Button)findViewById(R.id.bt_back);
        if(mBtnBack != null)
            mBtnBack.setOnClickListener(this);

        mCheckBox = (CheckBox)findViewById(R.id.detected_check);
        // Only a value of exactly 1 checks the box, so any other stored value, such as 2, leaves
        // it unchecked.
        if(isBoxChecked==1)
            mCheckBox.setChecked(true);
        else
            mCheckBox.setChecked(false);
    }
    @Override
    public void finish(){
        // Setting this flag makes the next setDefaultValue() read "WifiDetected" instead of
        // SHOW_WIFI_SETTING.
        Settings.System.putInt(getContentResolver(), "WifiDectectHasRun", 1);
        isBoxChecked = (mCheckBox.isChecked())? 1: 0;
        Settings.System.putInt(getContentResolver(), "WifiDetected", isBoxChecked);
        Log.d(TAG, "is checked = "+isBoxChecked );
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back: {
                // Back to previous step.
                mIntent.putExtra("WifiDetected", mCheckBox.isChecked());
                setResult(HTCSetupWizardConstants.RESULT_BACK_KEY, mIntent);
                finish();
                break;
            }
            case R.id.bt_next:{
                mIntent.putExtra("WifiDetected", mCheckBox.isChecked());
                setResult(RESULT_OK, mIntent);
                finish();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(TAG, keyCode + "");
        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH:
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_MENU: {
                // Returning true consumes these keys, so they do nothing on this screen.
                return true;
            }
            case KeyEvent.KEYCODE_BACK: {
                // The result is set before the default back handling ends the activity, so the
                // caller still gets the checkbox state.
                mIntent.putExtra("WifiDetected", mCheckBox.isChecked());
                setResult(HTCSetupWizardConstants.RESULT_BACK_KEY, mIntent);
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
