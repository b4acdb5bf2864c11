/*
 * A tutorial page that works in two modes, chosen by the intent extra "LaunchBySetupWizard".
 * Outside the wizard, setLayout opens the learn-more link in a browser and finishes at once with
 * RESULT_OK. Inside the wizard, it inflates the tutorial layout, adjusts texts from
 * CustomizationReader, wires Close and Back, draws the progress bar and then enables Back
 * handling. fillInitData must run before setLayout, on create and on every configuration change,
 * because setLayout branches on the flags it sets. In onCreate, mCustomize must also exist before
 * setLayout reads it.
 */
package com.htc.android.htcsetupwizard.activity;

import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htc.android.htcsetupwizard.CustomizationReader;
import com.htc.android.htcsetupwizard.HTCSetupWizardConstants;
import com.htc.android.htcsetupwizard.MainActivity;
import com.htc.android.htcsetupwizard.R;

public class TutorialActivity extends ListActivity implements View.OnClickListener{
    private static final String TAG = "OOBE_TutorialActivity";
    /**
     * Read from the "LaunchBySetupWizard" extra; it defaults to false, which selects the
     * open-link-and-finish path.
     */
    protected boolean mbLaunchByOOBE = false;
    /**
     * Stays false until the wizard layout is fully built; until then, Back gets the default
     * handling.
     */
    private boolean mbBackKey = false;
    /**
     * Read from "SelfFinishBackKeyPressed"; when true in wizard mode, Back is consumed and nothing
     * else happens.
     */
    private boolean mbBackFinish = false;
    private CustomizationReader mCustomize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        fillInitData();

        // Created after fillInitData but before setLayout, which needs it for both the link and
        // the text choices.
        mCustomize = new CustomizationReader(this);

        setLayout();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "onConfigurationChanged");
        fillInitData();
        setLayout();

        super.onConfigurationChanged(newConfig);
    }
 
    protected void setLayout() {
        if (!mbLaunchByOOBE)
        {
           String strUrl = mCustomize.getLearnMoreLink();
           if (strUrl == null){
              strUrl = "http://" + getResources().getString(R.string.tutorial_description_oobe_bottom_url);
           }
           Uri uri = Uri.parse(strUrl);
           Intent intent = new Intent(Intent.ACTION_VIEW, uri);

           // If no browser can open the link, the failure is only logged; the activity still
           // finishes with RESULT_OK.
           try {
              startActivity(intent);
           } catch (ActivityNotFoundException e) {
              Log.w(TAG, " URL doesn't exist");
              Log.w(TAG, " URL = " + uri.toString());
           } catch (Exception e) {
              Log.w(TAG, " Browser, exception occurs");
              Log.w(TAG, " Browser exception cause, "+e.toString() );
              Log.w(TAG, " Browser exception, "+e.getLocalizedMessage()+" , "+e.getMessage() );
              Log.w(TAG, " URL = "+uri.toString());
           }

           setResult(RESULT_OK);
           finish();
           return;
        }
                
    	setContentView(R.layout.tutorial_activity_oobe);

        // Without that social network configuration, the second description switches to the
        // alternate string.
        if (!mCustomize.hasSocialNetworkConfig("Flickr")){
           TextView tv = ( TextView ) findViewById(R.id.tv_description_2);
           tv.setText(R.string.tutorial_description_oobe_2_1);
        }

        TextView tv_url = (TextView)findViewById(R.id.tv_description_bottom_url);
        // If both a name and a link are configured, the link is set last and is what shows. With
        // no link, LinkMovementMethod makes any links in the layout's own text clickable.
        if (tv_url != null){
           String name = mCustomize.getLearnMoreName();
           if (name != null)
              tv_url.setText(name);

           String link = mCustomize.getLearnMoreLink();
           if(link != null)
              tv_url.setText(link);
           else
              tv_url.setMovementMethod(LinkMovementMethod.getInstance());
        }

        Button btnClose = (Button) findViewById(R.id.close);
        if (btnClose != null)
           btnClose.setOnClickListener(this);

        Button btnBack = (Button) findViewById(R.id.bt_back);
        if (btnBack != null)
           btnBack.setOnClickListener(this);

        LinearLayout bodyView = (LinearLayout)findViewById(R.id.progressbar_body);
        // Draws the wizard progress bar into the layout's progressbar_body container.
        MainActivity.setProgressBar(this,bodyView, 14);
        // Called last, so Back only gets wizard handling once the layout and listeners exist.
        enableBackKey();
    } 
 
    protected void enableBackKey() {
        mbBackKey = true;
    }

    protected void fillInitData() {
        Intent intent = getIntent();
        mbLaunchByOOBE = intent.getBooleanExtra("LaunchBySetupWizard", false);
        mbBackFinish = intent.getBooleanExtra("SelfFinishBackKeyPressed", false);
    }
 
    @Override
    public void onClick(View v) {
    	switch (v.getId())
    	{    	
    		case R.id.bt_back:
    			setResult(HTCSetupWizardConstants.RESULT_BACK_KEY);
    			finish();
    			break;
    		// Close ends the step with RESULT_OK, the same result the non-wizard path returns.
    		case R.id.close:		setResult(RESULT_OK);
						finish();
					break;			
    	}
    	
    }  

    @Override
    public void onResume() {
        super.onResume();
    }

    // Instance state is intentionally neither saved nor restored.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }
    
    @Override
    protected void onStop() {
        super.onStop();         
        Log.i(TAG,"onStop");
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG,"onPause");
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(TAG," onKeyDown " + keyCode + " mbLaunchByOOBE " + mbLaunchByOOBE);
        // Outside the wizard, every key, Back included, gets the default behaviour.
        if (!mbLaunchByOOBE)
           return super.onKeyDown(keyCode, event);

        switch (keyCode) {
        // In wizard mode these keys are swallowed so they cannot leave the setup flow.
        case KeyEvent.KEYCODE_HOME:
        case KeyEvent.KEYCODE_CAMERA:
        case KeyEvent.KEYCODE_MENU:
        case KeyEvent.KEYCODE_SEARCH:
           return true;
        case KeyEvent.KEYCODE_BACK:
            if (true == mbBackKey) {
                // With the self-finish flag set, Back is swallowed and the activity stays open.
                if (mbBackFinish)
                {
                    return true;
                }
                // The break falls through to super.onKeyDown(), which finishes the activity with
                // RESULT_BACK_KEY.
                setResult(HTCSetupWizardConstants.RESULT_BACK_KEY);             
                break;			          
            } else {
                return super.onKeyDown(keyCode, event);
            }
        default:
           return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish()
    {
        super.finish();
    }

    /**
     * Results from activities started here are only logged and change nothing.
     */
    @Override
    public void onActivityResult(int nRequestCode,int nResultCode,Intent intent){
        Log.v(TAG, "onActivityResult requestCode = " + nRequestCode + " resultCode" + nResultCode);
    }
}
