/*
 * Shows a setup-wizard page with two location checkboxes, one reflecting the vzw_lbs provider and
 * one the GPS provider, each read from the LocationManager whenever the layout is inflated.
 * Ticking a box opens a confirmation dialog whose OK applies the change, while unticking applies
 * at once. Every change goes through setLocationEnabledForUser as one device-wide switch, computed
 * from the requested state and the other box. onCreate must fetch the LocationManager before
 * initialize() runs, because initialize() queries it. The activity also acts as listener for the
 * warning dialog built in showDisableWarningMessage.
 */
package com.htc.android.htcsetupwizard.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.provider.Settings.Secure;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;

import com.htc.android.htcsetupwizard.HTCSetupWizardConstants;
import com.htc.android.htcsetupwizard.MainActivity;
import com.htc.android.htcsetupwizard.R;
import com.htc.lib1.cc.widget.HtcAlertDialog;

/**
 * Setup-wizard step where the user turns the VZW location provider and the GPS provider on or off.
 * Next returns RESULT_OK and Back returns RESULT_BACK_KEY.
 */
public class LocationConsentVzwActivity extends Activity implements android.content.DialogInterface.OnClickListener, android.content.DialogInterface.OnDismissListener, android.content.DialogInterface.OnKeyListener, android.view.View.OnClickListener
{
    private static final String ALLOW_PRIVACY = "oobe_allow_privacy";
    private static final String TAG = "LocationConsentVzwActivity";
    private LocationManager mLocationManager;
    private CheckBox mStdCheckLocation;
    private CheckBox mVzwCheckLocation;
    /**
     * Whether the Back key is left unhandled; the constructor sets true, but initialize()
     * overwrites it from the intent extra with default false whenever an intent exists.
     */
    private boolean mbBackFinish;
    /**
     * Cleared only when the No button of the warning dialog is pressed, just before the activity
     * finishes.
     */
    private boolean mEnabled;
    private boolean mbAllowCheckLocation;
    private boolean mbAllowCheckPrivacy;
    /**
     * Provider name queried to set the initial state of the vzw checkbox.
     */
    private final String VZW_LBS_PROVIDER = "vzw_lbs";
    
    public LocationConsentVzwActivity()
    {
        mbBackFinish = true;
        mEnabled = true;
        mbAllowCheckLocation = false;
        mbAllowCheckPrivacy = true;
    }
    
    /**
     * Order matters: mLocationManager is assigned first because initialize() calls
     * isProviderEnabled on it.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        initialize();
        setDefaultValue();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        Log.i(TAG, "onConfigurationChanged");
        // Re-inflates the layout and re-reads both providers from the location manager, so the
        // checkboxes show the stored setting rather than any unsaved view state.
        initialize();
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * Runs on create and on every configuration change, each time inflating fresh views and
     * binding new listeners, so no state carries over from the old view tree.
     */
    private void initialize()
    {
        Intent intent = getIntent();
        if(intent != null)
            mbBackFinish = intent.getBooleanExtra("SelfFinishBackKeyPressed", false);
        setContentView(R.layout.location_consent_vzw_activity);
        LinearLayout progressBar = (LinearLayout)findViewById(R.id.progressbar_body);
        MainActivity.setProgressBar(this, progressBar, 9);
        final Button btnNext = (Button) findViewById(R.id.next);
        if(btnNext != null)
            btnNext.setOnClickListener(this);
        Button btnBack = (Button) findViewById(R.id.bt_back);
        if(btnBack != null)
            btnBack.setOnClickListener(this);
        mVzwCheckLocation = (CheckBox) findViewById(R.id.vzw_location_check);

        // The box is set before its listener is attached at the listener line below, so showing
        // the stored state opens no dialog and writes nothing.
        boolean enableGPSONE = mLocationManager.isProviderEnabled(VZW_LBS_PROVIDER);
        if(mVzwCheckLocation != null)
            mVzwCheckLocation.setChecked(enableGPSONE);
        final OnCheckedChangeListener vzwListener = new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                if (isChecked) {
                    // Ask for confirmation before enabling; cancelling unchecks the box again.
                    new HtcAlertDialog.Builder(LocationConsentVzwActivity.this).setCancelable(false).setTitle(R.string.vzw_location_title).setMessage(R.string.vzw_location_dialog_description).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // isChecked is always true here, so the device location is switched on
                            // whatever the other box shows.
                            set_GPS_One_enable(isChecked);
                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Unchecking fires this listener again with isChecked false. That
                            // takes the else branch, which writes the location from both boxes.
                            mVzwCheckLocation.setChecked(false);
                            dialog.dismiss();
                        }
                    }).show();
                }else{
                    // Unticking writes the other box's state. Example: std ticked gives false ||
                    // true, so location stays on; both unticked gives false, so location goes off.
                    set_GPS_One_enable(isChecked);
                }
            }
        };
        mVzwCheckLocation.setOnCheckedChangeListener(vzwListener);
        
        mStdCheckLocation = (CheckBox) findViewById(R.id.std_location_check);
        boolean enableGPSsatellites = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if(mStdCheckLocation != null)
            mStdCheckLocation.setChecked(enableGPSsatellites);
        final OnCheckedChangeListener stdListener = new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                if (isChecked) {
                    // Ask for confirmation before enabling; cancelling unchecks the box again.
                    new HtcAlertDialog.Builder(LocationConsentVzwActivity.this).setCancelable(false).setTitle(R.string.std_location_title).setMessage(R.string.std_location_dialog_description).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            set_GPS_Satellites_enable(isChecked);
                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Unticking fires stdListener again with false, which reaches the else
                            // branch and writes the location from the vzw box.
                            mStdCheckLocation.setChecked(false);
                            dialog.dismiss();
                        }
                    }).show();
                }else{
                    set_GPS_Satellites_enable(isChecked);
                }
                
            }
        };
        mStdCheckLocation.setOnCheckedChangeListener(stdListener);
        
        
    }

    /**
     * The provider is written from the requested state, and the other provider from its checkbox.
     * SDK 35 keeps no per-provider switch: a provider is on while the device's
     * location is on, so the device's location is on while either box is ticked.
     */
    private void set_GPS_One_enable(boolean enable) {
        // When called from the dialog's OK the box is already ticked, so this logs true.
        Log.v(TAG, "setVZW (" + mVzwCheckLocation.isChecked());
        mLocationManager.setLocationEnabledForUser(enable || mStdCheckLocation.isChecked(), Process.myUserHandle());
    }
    
    private void set_GPS_Satellites_enable(boolean enable) {
        Log.v(TAG, "setGPS (" + mStdCheckLocation.isChecked());
        mLocationManager.setLocationEnabledForUser(enable || mVzwCheckLocation.isChecked(), Process.myUserHandle());
    }
    
    /**
     * An empty origin list is what getLocationServicesStatus reads back as off.
     */
    private void disableLocationServices() {
        android.provider.Settings.Secure.putString(this.getContentResolver(), "allowed_geolocation_origins", "");
    }
    
    private void enableLocationServices() {
        // Any non-empty value here makes getLocationServicesStatus return true.
        android.provider.Settings.Secure.putString(this.getContentResolver(), "allowed_geolocation_origins", "http://www.google.co.uk http://www.google.com");
    }
    
    /**
     * Returns true only for a non-empty value; a missing setting (null) and an empty string both
     * count as off.
     */
    private boolean getLocationServicesStatus() 
    {
        String szLocationServices = android.provider.Settings.Secure.getString(this.getContentResolver(), "allowed_geolocation_origins");
        Log.i(TAG, "getLocationServicesStatus " + szLocationServices);
        if (szLocationServices == null || szLocationServices.length() == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Maps the flag onto the two writers, so true always stores the non-empty origin list and
     * false the empty one.
     */
    private void setLocationServicesStatus(boolean newStatus) 
    {
        Log.i(TAG, "setLocationServicesStatus " + newStatus);
        if (newStatus) {
            enableLocationServices();
        } else {
            disableLocationServices();
        }
    }

    private void setDefaultValue() 
    {
        
    }
        
    /**
     * The activity itself receives the button clicks (onClick with a DialogInterface), the keys
     * (onKey) and the dismiss. Yes only closes the dialog; No clears mEnabled and finishes the
     * page.
     */
    void showDisableWarningMessage() 
    {
        (new HtcAlertDialog.Builder(this))
                .setMessage(getResources().getString(R.string.location_enable_warning_message))
                .setTitle(R.string.location_enable_warning_title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.yes, this) 
                .setNegativeButton(R.string.no, this) 
                .setOnKeyListener(this)
                .show()
                .setOnDismissListener(this); 
    }
    
    public void onResume()
    {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    protected void onStart(){
        super.onStart();
        Log.i(TAG, "onStart");
    }

    protected void onPause(){
        super.onPause();
        Log.i(TAG, "onPause");
    }

    protected void onDestroy(){
        super.onDestroy();
        Log.i(TAG, "onDestroy");
    }
    
    public void onRestoreInstanceState(Bundle savedinstancestate){
        
    }

    protected void onSaveInstanceState(Bundle outstate){
        
    }

    protected void onStop(){
        super.onStop();
        Log.i(TAG, "onStop");
    }

    /**
     * Reached from Next, Back, the Back key via super and the warning dialog's No; the override
     * adds only a log line.
     */
    public void finish(){
        Log.i(TAG, "finish");
        super.finish();
    }

   public void onClick(View v)
    {
        // Dispatches on view id; both buttons finish the page right after setting the result, and
        // other views fall through with no effect.
        switch(v.getId())
        {
        case R.id.next:
            // Next reports RESULT_OK and Back reports RESULT_BACK_KEY, so the caller can tell the
            // two apart.
            setResult(RESULT_OK);
            this.finish();
            break;
        case R.id.bt_back:
            setResult(HTCSetupWizardConstants.RESULT_BACK_KEY);
            this.finish();
            break;
        default:
            break;
        }
        
    }
    
    /**
     * Returns true to consume a key. Back is consumed with no effect when mbBackFinish is true,
     * and any other key not listed below goes to the default Activity handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(TAG, "" + keyCode);
        boolean retValue = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back is handled only when the launching intent did not ask for self-finish. In that
            // case it reports RESULT_BACK_KEY like the Back button. Otherwise the key is consumed
            // and nothing happens.
            if(mbBackFinish == false){
                setResult(HTCSetupWizardConstants.RESULT_BACK_KEY);
                retValue = super.onKeyDown(keyCode, event);
            }
            break;
        // These four keys are consumed and ignored so they cannot leave the wizard page.
        case KeyEvent.KEYCODE_SEARCH:
            break;
        case KeyEvent.KEYCODE_MENU:
            break;
        case KeyEvent.KEYCODE_CAMERA:
            break;
        case KeyEvent.KEYCODE_HOME:
            break;
        default:
            retValue = super.onKeyDown(keyCode, event);
            break;
        }
        return retValue;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Only the negative button acts; the positive button leaves the dialog to close by itself
        // and keeps mEnabled unchanged.
        if(which == DialogInterface.BUTTON_NEGATIVE)
        {
            mEnabled = false;
            this.finish();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        // Keys not listed stay unconsumed (false), so the dialog handles them itself.
        boolean retValue = false; 
        switch (keyCode) 
        {
        // Search, menu, camera, home and call are swallowed while the warning dialog is showing.
        case KeyEvent.KEYCODE_SEARCH:
        case KeyEvent.KEYCODE_MENU:
        case KeyEvent.KEYCODE_CAMERA:        
        case KeyEvent.KEYCODE_HOME:    
        case KeyEvent.KEYCODE_CALL:
            retValue = true;
            break;
        default:
            break;
        }
        return retValue;
    }


    /**
     * Reads LOCATION_PROVIDERS_ALLOWED and turns null into an empty string, so callers can run
     * string operations on the result without a null check.
     */
    private String getAllowedProviders() {
        String allowedProviders = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        if (allowedProviders == null) {
            allowedProviders = "";
        }
        return allowedProviders;
    }
}
