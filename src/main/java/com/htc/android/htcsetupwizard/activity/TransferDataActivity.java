/*
 * A setup-wizard step that offers to launch an external data-transfer app and then continue.
 * initialize inflates the layout, draws the progress bar and wires the Next, Back and transfer
 * buttons. The transfer button starts the external activity for a result. When that activity
 * returns RESULT_OK, onActivityResult relabels Next and stores -1 under TRANSFER_DATA_HAS_RUN.
 * initialize checks that stored value, so the label survives a configuration change or a later
 * visit. Next and Back close the step with RESULT_OK or RESULT_BACK_KEY, passing the empty
 * mIntent.
 */
package com.htc.android.htcsetupwizard.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.htc.android.htcsetupwizard.HTCSetupWizardConstants;
import com.htc.android.htcsetupwizard.MainActivity;
import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.StepSetting;

public class TransferDataActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "OOBE_TransferData";
	/**
	 * System-settings key that holds -1 once the transfer app has returned RESULT_OK.
	 */
	private static final String TRANSFER_DATA_HAS_RUN = "OOBE_TransferData_has_run";
	private ImageView mProgressImage;
	private int progressBarLength = -1;
	private Button mBtnTransferData;
	private Button mBtnNext;
	private Button mBtnBack;
   	/**
   	 * Has the same value as Activity.RESULT_OK, so comparisons with the platform's result codes
   	 * still match.
   	 */
   	private static final int RESULT_OK = -1;
   	private static final int RESULT_FAIL = 0;
	private StepSetting mStepSetting;
	private Intent mIntent = new Intent();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    Log.i(TAG,"onCreate");
		super.onCreate(savedInstanceState);
		
		initialize();
	}	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {	
		// initialize reruns on rotation because setContentView brings back the layout's default
		// button label.
		initialize();
		super.onConfigurationChanged(newConfig);
	}
	
	private void initialize(){
		setContentView(R.layout.transfer_data_activity);
		
	        LinearLayout bodyView = (LinearLayout)findViewById(R.id.progressbar_body);
	        MainActivity.setProgressBar(this,bodyView, 20);
    	
        mBtnNext = (Button) findViewById(R.id.bt_next);
        if(mBtnNext != null)
            mBtnNext.setOnClickListener(this);		
        		
        // Restores the "next" label after a successful transfer, because the freshly inflated
        // layout does not remember it.
        if( Settings.System.getInt(getContentResolver(),
				TRANSFER_DATA_HAS_RUN,
				0) == -1 )
		{	       
		String szNext = this.getResources().getString(R.string.next);
		mBtnNext.setText(szNext);
		}	
       
		mBtnBack = (Button) findViewById(R.id.bt_back);
        if(mBtnBack != null)
            mBtnBack.setOnClickListener(this);
        
        mBtnTransferData = (Button) findViewById(R.id.transfer_data_button);
        if(mBtnTransferData != null)
        	mBtnTransferData.setOnClickListener(this);

	}

	@Override	
	public void finish(){
		Log.i(TAG,"finish()");
		super.finish();
	}
	
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
	        case R.id.bt_next:
                // The same empty mIntent is returned with every result this step sets.
                setResult(RESULT_OK, mIntent);
	            finish();
	            break;
	        case R.id.bt_back:
	            setResult(HTCSetupWizardConstants.RESULT_BACK_KEY,mIntent);
	            finish();                
	            break;
        case R.id.transfer_data_button:
            	Intent intent = new Intent();
	            // Targets the transfer app by explicit component; if its package is not installed,
	            // the catch below logs it and the user stays on this step.
	            intent.setComponent(new ComponentName("com.futuredial", "com.futuredial.ui.DMIUI"));

	            try {
	                // Request code 20 is not checked in onActivityResult, so any returning result
	                // with RESULT_OK counts as a finished transfer.
	                startActivityForResult(intent, 20);
	            } catch (ActivityNotFoundException e) {
	                Log.w(TAG, " futuredial transfer data apk doesn't exist");
	            } catch (Exception e) {					
	                Log.w(TAG, " futuredial transfer data , exception occurs");
	                Log.w(TAG, " futuredial transfer data exception cause by, "+e.toString() );
	                Log.w(TAG, " futuredial transfer data exception, "+e.getLocalizedMessage()+" , "+e.getMessage() );
	            }
        	break; 
        default:
            break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Log.i(TAG,"onActivityResult, requestCode = " + requestCode + ", resultCode = " + resultCode);
    	// Any other result code, such as a cancel (0), leaves the button label and the stored flag
    	// unchanged.
    	if(RESULT_OK == resultCode)
       	{

		String szNext = this.getResources().getString(R.string.next);
		mBtnNext.setText(szNext);

       		// Persists the success so that initialize shows the "next" label again after the
       		// layout is reloaded.
       		Settings.System.putInt(getContentResolver(),
    							TRANSFER_DATA_HAS_RUN, 
    							-1);    
       	}    	
    }	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	Log.i(TAG, keyCode+"");
 		// Home, Camera, Menu and Search are swallowed; Back sets RESULT_BACK_KEY and then lets the
 		// default handling finish the activity.
 		switch (keyCode) { 		
 		case KeyEvent.KEYCODE_HOME:
 		case KeyEvent.KEYCODE_CAMERA:
 		case KeyEvent.KEYCODE_MENU:
 		case KeyEvent.KEYCODE_SEARCH:
 			return true;
		case KeyEvent.KEYCODE_BACK:
			setResult(HTCSetupWizardConstants.RESULT_BACK_KEY,mIntent);					
			break;
 		} 
 		
 		return super.onKeyDown(keyCode, event);
    }
    
}
