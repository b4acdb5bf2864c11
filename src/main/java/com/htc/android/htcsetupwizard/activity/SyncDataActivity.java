/*
 * A setup-wizard step where the user picks whether the device syncs data automatically or never.
 * The two choices are radio-style preferences placed between an image row and a description row.
 * onCreate builds the layout, sets the starting choice in setDefaultValue, and then inflates and
 * paints the preference screen. A tap goes through onPreferenceTreeClick to
 * updatePreferenceStatus, which updates mSyncDataSelectResult. That choice is applied to the
 * device-wide master sync flag only when the activity finishes. finish() also records
 * "SyncDataHasRun" = 1, so later visits start from the live sync state instead of the
 * AUTO_SYNC_DATA default.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.htc.android.htcsetupwizard.HTCSetupWizardConstants;
import com.htc.android.htcsetupwizard.MainActivity;
import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.StepSetting;

public class SyncDataActivity  extends PreferenceActivity implements View.OnClickListener {
	private static final String TAG = "OOBE_SyncDataActivity";
	/**
	 * System-settings key read only on the first visit; a missing value reads as 1, which gives
	 * AUTO.
	 */
	private static final String AUTO_SYNC_DATA = "oobe_auto_sync_data_check";
	private static final String KEY_SELECT_AUTO = "select_auto";
	private static final String KEY_SELECT_NEVER = "select_never" ;
	private static final String KEY_SYNC_DATA_IMAGE = "sync_data_image";
	private static final String KEY_SYNC_DATA_DESCRIPTION = "sync_data_description";
    private static final String SET_SYNC_DATA_SELECT = "oobe_set_sync_data_select" ;

	/**
	 * UNKNOW means no choice; while it holds, setSynData leaves the master sync flag untouched.
	 */
	private static final int UNKNOW = 0 ;
	private static final int AUTO = 1 ;
	private static final int NEVER = 2 ;
	
	/**
	 * Holds the current radio choice; setDefaultValue always replaces UNKNOW with AUTO or NEVER
	 * before any row is drawn.
	 */
	private int mSyncDataSelectResult = UNKNOW ;
	
    private PreferenceScreen m_preferenceScreen;
    private Context mContext;
    private StepSetting mStepSetting;
    private Button mBtnBack;
    private Button mBtnNext;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        initialize();
        setDefaultValue();
        onCreatePreferences();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");
        // initialize runs again here so setContentView reloads the layout and re-wires the buttons
        // for the new configuration.
        initialize();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Called from both onCreate and onConfigurationChanged, so it must tolerate running more than
     * once on the same instance.
     */
    private void initialize() {
        setContentView(R.layout.sync_data_activity);
        
        LinearLayout bodyView = (LinearLayout)findViewById(R.id.progressbar_body);
        // Draws the wizard progress bar into the layout's progressbar_body container.
        MainActivity.setProgressBar(this,bodyView, 18);
    	
        mBtnNext = (Button) findViewById(R.id.bt_next);
        if(mBtnNext != null)
            mBtnNext.setOnClickListener(this);
        mBtnBack = (Button) findViewById(R.id.bt_back);
        if(mBtnBack != null)
            mBtnBack.setOnClickListener(this);
        
        mContext = this ;
    }
        
    private void setDefaultValue(){
	    // If this activity has run before, take the current data sync setting;
	    // otherwise take the default from the system settings.
	    boolean SyncDataHasRun = false;
        // Any non-zero value counts as "has run"; a missing setting reads as 0, meaning first
        // visit.
        SyncDataHasRun = (Settings.System.getInt(getContentResolver(), "SyncDataHasRun", 0) == 0)?(false):(true);
        
        if(true == SyncDataHasRun){
            SyncDataHasRun = true;
            // On a repeat visit the radio mirrors the live master sync flag, so if sync was turned
            // off earlier, NEVER starts selected.
            if ( true == getBackgroundDataEnabled() )
            
            {
                mSyncDataSelectResult = AUTO ;            
            }
            else
            {
                mSyncDataSelectResult = NEVER ;
            }
        }
        else{
        Log.d( TAG, " setDefaultValue(), SyncDataHasRun = " +  SyncDataHasRun + " AUTO_SYNC_DATA = " + (((Settings.System.getInt(getContentResolver(),
                AUTO_SYNC_DATA, 1) == 1))?(true):(false)));
    	// On a first visit, AUTO_SYNC_DATA of 1 or absent gives AUTO, and any other value, such as
    	// 0, gives NEVER.
    	int	 AutoSyncDataOrNot = (((Settings.System.getInt(getContentResolver(),
                AUTO_SYNC_DATA, 1) == 1))?(1):(0));
    	
	    	if(AutoSyncDataOrNot == 1)
	    	{
	    	    AutoSyncDataOrNot = 1;
	    	    mSyncDataSelectResult = AUTO ;
	    	}
	    	else
	    	{
	    	    AutoSyncDataOrNot = 0; 
	    	    mSyncDataSelectResult = NEVER ;	    	    
	    	}
        }
    }
    
    /**
     * Must run after setDefaultValue, because the update methods read mSyncDataSelectResult to
     * decide which radio starts on.
     */
    private void onCreatePreferences() {
        Log.i(TAG, "onCreatePreferences");
        addPreferencesFromResource(R.xml.sync_data_selector);
        m_preferenceScreen = this.getPreferenceScreen();
        updatePreferenceCategoryStatus();
    }
    
    private void updatePreferenceCategoryStatus(){
    	Log.i(TAG, "updatePreferenceCategoryStatus");
    	updateSyncDataImage();
        updateAUTODisplay();
        updateNEVERDisplay();
        updateSyncDataDescription();
    }
    
    private void updateSyncDataImage() {
        Log.i(TAG, "updateSyncDataImage");
    	// The XML must declare this key as a DescriptionPreference; otherwise the cast throws.
    	DescriptionPreference item = (DescriptionPreference)m_preferenceScreen.findPreference(KEY_SYNC_DATA_IMAGE);
        item.setDivide(false,true);
        item.setPersistent(false);
        // Being non-selectable keeps this row from acting as a click target.
        item.setSelectable(false); 
    }
 
    private void updateAUTODisplay() {
            
        Log.i(TAG, "updateAUTODisplay mSyncDataSelectResult = " + mSyncDataSelectResult );
    	AccountPreference preference = ((AccountPreference)m_preferenceScreen.findPreference(KEY_SELECT_AUTO));
    	preference.setTitle(R.string.Sync_data_title_set_auto);
    	preference.setSummary(R.string.Sync_data_content_set_auto);
    	preference.setSummarySingleline(AccountPreference.STATUS_SUMMARY_SINGLE_LINE_OFF);
		
    	// framework drawable resource ids for the selected / unselected icons
    	preference.setIcon(33686422, 33686420);
        // mSyncDataSelectResult holds one value, so at most one of the AUTO and NEVER rows starts
        // with its radio on.
        if(mSyncDataSelectResult == AUTO)
        {
        	preference.setRadioBtnStatus(AccountPreference.STATUS_RADIOON);
        }
        else
        {
        	preference.setRadioBtnStatus(AccountPreference.STATUS_RADIOOFF);
        }
    }
    
    private void updateNEVERDisplay() {
            
        Log.i(TAG, "updateNEVERDisplay mSyncDataSelectResult = " + mSyncDataSelectResult );
    	AccountPreference preference = ((AccountPreference)m_preferenceScreen.findPreference(KEY_SELECT_NEVER));
    	preference.setTitle(R.string.Sync_data_title_set_never);
    	preference.setSummary(R.string.Sync_data_content_set_never);
    	preference.setSummarySingleline(AccountPreference.STATUS_SUMMARY_SINGLE_LINE_OFF);
		
    	preference.setIcon(33686422, 33686420);
        if(mSyncDataSelectResult == NEVER)
        {
        	preference.setRadioBtnStatus(AccountPreference.STATUS_RADIOON);
        }
        else
        {
        	preference.setRadioBtnStatus(AccountPreference.STATUS_RADIOOFF);
        }
    }    
    
    private void updateSyncDataDescription() {
        Log.i(TAG, "updateSyncDataDescription");
    	DescriptionPreference item = (DescriptionPreference)m_preferenceScreen.findPreference(KEY_SYNC_DATA_DESCRIPTION);
        item.setSummary(R.string.Sync_data_description);
        item.setDivide(true, false);
        item.setPersistent(false);
        item.setSelectable(false);
    }    
        
    /**
     * Keeps the radios exclusive by clearing both rows and then switching on only the tapped one;
     * the stored choice follows the tapped key.
     */
    private void updatePreferenceStatus(AccountPreference preference){

	// compareTo returning 0 means the key equals KEY_SELECT_AUTO exactly.
	if(preference.getKey().toString().compareTo(KEY_SELECT_AUTO) == 0)
	{
	    mSyncDataSelectResult = AUTO;
	}
	else if(preference.getKey().toString().compareTo(KEY_SELECT_NEVER) == 0)
	{
	    mSyncDataSelectResult = NEVER;
	}
	
    Log.i(TAG, "updatePreferenceStatus, mSyncDataSelectResult = " + mSyncDataSelectResult );	    
    AccountPreference itemAuto = ((AccountPreference)m_preferenceScreen.findPreference(KEY_SELECT_AUTO));
    AccountPreference itemNever = ((AccountPreference)m_preferenceScreen.findPreference(KEY_SELECT_NEVER));
    itemAuto.setRadioBtnStatus(AccountPreference.STATUS_RADIOOFF);
    itemNever.setRadioBtnStatus(AccountPreference.STATUS_RADIOOFF);
    preference.setRadioBtnStatus(AccountPreference.STATUS_RADIOON);
    // Redraws the tapped row so its new radio state shows at once.
    preference.invalidate();
}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
	{
	    Log.i(TAG, "onPreferenceTreeClick(), screen = " + preferenceScreen.getKey() + ", preference = " + preference.getKey());
	    // Only the AUTO and NEVER rows change the choice; the image and description rows are
	    // skipped.
	    if(preference instanceof AccountPreference)
	    {		
		    updatePreferenceStatus((AccountPreference) preference);
		}
	    return super.onPreferenceTreeClick(preferenceScreen, preference);
	} 
	
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
        case R.id.bt_next:
            // The overridden finish() applies the choice and marks the step as run before the
            // activity closes.
            setResult(RESULT_OK);
            finish();
            break;
        case R.id.bt_back:
            // The Back key sets the same code.
            setResult(HTCSetupWizardConstants.RESULT_BACK_KEY);
            finish();                
            break;
        default:
            break;
        }
    }
 
        
    /**
     * Maps the choice onto the master sync flag, for example NEVER calls
     * setBackgroundDataEnabled(false).
     */
    private void setSynData(){
        Log.i(TAG,"setSynData mSyncDataSelectResult = " + mSyncDataSelectResult);
        
        if(mSyncDataSelectResult == AUTO)
        {
            setBackgroundDataEnabled(true);
        }
        else if(mSyncDataSelectResult == NEVER)
        {
            setBackgroundDataEnabled(false);
        }
    }
    @Override
    public void finish(){
        setSynData();
        // Written after the choice is applied, so the next setDefaultValue takes the live sync
        // state path.
        Settings.System.putInt(
                getContentResolver(),
                "SyncDataHasRun",
                1);
        super.finish();
    }   

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(TAG, keyCode+"");
 		// Home, Camera, Menu and Search are consumed so they cannot leave the wizard. Back sets
 		// RESULT_BACK_KEY and then falls to the default handling, which finishes the activity and
 		// applies the choice.
 		switch (keyCode) { 		
 		case KeyEvent.KEYCODE_HOME:
 		case KeyEvent.KEYCODE_CAMERA:
 		case KeyEvent.KEYCODE_MENU:
 		case KeyEvent.KEYCODE_SEARCH:
 			return true;
		case KeyEvent.KEYCODE_BACK:
			setResult(HTCSetupWizardConstants.RESULT_BACK_KEY);		
			break;
 		} 		
 		return super.onKeyDown(keyCode, event);
	}


    @Override
    public void onResume(){
        super.onResume();
        Log.i(TAG,"onResume");
    }
    @Override
    protected void onStart(){
        super.onStart();
        Log.i(TAG,"onStart");
    }
    @Override
    protected void onPause(){        
        super.onPause();
        Log.i(TAG,"onPause");
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();        
        Log.i(TAG,"onDestroy");
    }
    @Override
    protected void onStop(){
        super.onStop();        
        Log.i(TAG,"onStop");
    }
    
    // Get whether the data sync is on or off.
    private boolean getBackgroundDataEnabled(){

        boolean bRet = false ;
        // The master sync flag is device-wide and covers every account, not just one.
        bRet = ContentResolver.getMasterSyncAutomatically();
        Log.i(TAG,"getBackgroundDataEnabled, Result = " + bRet);
    	return bRet ;
    }
    // Set the data sync to on or off.
    private void setBackgroundDataEnabled(boolean bEnabled){
        Log.i(TAG,"setBackgroundDataEnabled " + bEnabled);
        ContentResolver.setMasterSyncAutomatically(bEnabled);
        Log.d(TAG, "BackgroundDataSetting =  "+ ContentResolver.getMasterSyncAutomatically() );
    }

}
