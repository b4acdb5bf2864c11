/*
 * PreferenceActivity counterpart of BaseSetupWizardActivity. initLayout builds an InsetsListLayout
 * from a custom, default or short list template, binds the back, next and more buttons to onClick
 * and exposes wrappers for the header, button text, visibility and listeners. Navigation follows
 * the same gate: navigable starts true, which blocks back and next clicks and the back key, and it
 * is cleared by onPause or by a ListResumeHandler message that onResume schedules. There is no
 * content inflation and there are no focus callbacks here.
 */
package com.htc.insets;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;

import com.android.setupwizardlib.R;
import com.android.setupwizardlib.SetupWizardListLayout;
import com.android.setupwizardlib.view.NavigationBar;
import com.htc.lib1.cc.util.HtcCommonUtil;

public abstract class BaseSetupWizardListActivity extends PreferenceActivity implements OnClickListener {
	
	final private String TAG = "OOBE_BaseSetupWizardActivity";
    
	private SetupWizardListLayout wizardLayout;    
    private NavigationBar navigationBar;  
    private Button backButton;
    private Button nextButton;
    private Button moreButton;
    
    /**
     * While true, clicks and the back key are ignored; onPause or message 400 from handler sets it
     * false.
     */
    boolean navigable = true;
    /**
     * Read from the platform dimen and left at 0 when the dimen is absent.
     */
    int navigationBarHeight;
    final private Handler handler = new ListResumeHandler(this);

    /**
     * A subclass that overrides onCreate must call initLayout, the only place
     * PreferenceActivity.onCreate runs.
     */
    protected void onCreate(Bundle savedInstanceState) {
        initLayout(savedInstanceState, false);
    }
    
    /**
     * init activty
     * @param savedInstanceState
     * @param ignorePhysicalButton when no layout is given and this is true,
     * the short list template is used instead of the default one
     */
    protected void initLayout(Bundle savedInstanceState, boolean ignorePhysicalButton) {
        super.onCreate(savedInstanceState);
        com.android.setupwizardlib.util.SystemBarHelper.hideSystemBars(getWindow());
    	HtcCommonUtil.initTheme(this, 0);
        
        Resources res = getResources();
        /**
         * Read the system navigation bar height
         */
        int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier returns 0 for a missing resource, so the height stays 0.
        if (resourceId > 0) {
            navigationBarHeight = res.getDimensionPixelSize(resourceId);
            Log.d(TAG, "navigation bar height = " + navigationBarHeight);
        }

        //setup base layout. init layout and navigation buttons
        int layoutId = getLayoutId();
        
        // A custom id from getLayoutId comes first, then the default list template, unless
        // ignorePhysicalButton selects the short list template.
        if(layoutId != 0) {
        	wizardLayout = new InsetsListLayout(this, this, layoutId);
        }else if(!ignorePhysicalButton) {
	        wizardLayout = new InsetsListLayout(this, this);
        }else {
        	wizardLayout = new InsetsListLayout(this, this, R.layout.suw_list_template_short);
        	
        }
        
        wizardLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setContentView(wizardLayout);
        // Button fields stay null until this runs, and stay null for templates without a
        // navigation bar.
        bindNavigationButtons();
    }
    
    //override to use a custom template layout
    protected int getLayoutId() {
    	return 0;
    }
    
    // bind navigation buttons
    private void bindNavigationButtons() {
        navigationBar = wizardLayout.getNavigationBar();
        if(navigationBar != null) {
	        backButton = navigationBar.getBackButton();
	        backButton.setOnClickListener(this);
			nextButton = navigationBar.getNextButton();
			nextButton.setOnClickListener(this);
			moreButton = navigationBar.getMoreButton();
			moreButton.setOnClickListener(this);
		  }
    }
    
    //Wrapped setupwizardlib methods
    protected void setHeaderText(int resId) {
        if(wizardLayout != null){
        	wizardLayout.setHeaderText(resId);
        }
    }
        
    protected void setHeaderText(CharSequence text) {
        if(wizardLayout != null){
        	wizardLayout.setHeaderText(text);
        }
    }

    protected void setNextButtonText(int resId) {
        if(nextButton != null){
        	nextButton.setText(resId);
        }
    }

    protected void setNextButtonText(CharSequence text) {
        if(nextButton != null){
        	nextButton.setText(text);
        }
    }

    protected void setBackButtonHidden(boolean hidden) {
        if(backButton != null){
        	backButton.setVisibility(hidden? View.GONE : View.VISIBLE);
        }
    }

    protected void setNextButtonHidden(boolean hidden) {
        if(nextButton != null){
        	nextButton.setVisibility(hidden? View.GONE : View.VISIBLE);
        }
    }

    protected void setMoreButtonHidden(boolean hidden) {
        if(moreButton != null){
        	moreButton.setVisibility(hidden? View.GONE : View.VISIBLE);
        }
    }


    /**
     * A null listener is ignored, so the activity's own onClick stays attached.
     */
    protected void setBackButtonListener(OnClickListener listener) {
        if((backButton != null)  && (listener != null)){
        	backButton.setOnClickListener(listener);
         }
    }

    protected void setNextButtonListener(OnClickListener listener) {
        if((nextButton != null) && (listener != null)) {
        	nextButton.setOnClickListener(listener);
         }
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        handleNavigationClick(id);
    }
    

    protected void handleNavigationClick(int id) {
       
        // Back finishes with result code 2 and next with RESULT_OK, only after navigable has been
        // cleared; other ids do nothing.
        if (id == R.id.suw_navbar_back) {
        	if(!getNavigable()){
	        	setResult(2);
	        	finish();
        	}
        } else if (id == R.id.suw_navbar_next) {
        	if(!getNavigable()){
            	setResult(RESULT_OK);
    	        finish();
        	}
        } 
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Scheduled only while navigable is still true, that is, before the first pause or timer;
        // the delay is the medium animation time plus 150 ms.
        if(getNavigable()) {
	        handler.removeMessages(400);
	        handler.sendEmptyMessageDelayed(400,getResources().getInteger(android.R.integer.config_mediumAnimTime) + 150);
	        
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing clears the lock immediately, without waiting for the timer.
        this.navigable = false;
    }
    protected boolean getNavigable(){
    	return navigable;
    }

 
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
		}
    }
    
    @Override
    public void onBackPressed() {
    	// The back key is swallowed while navigable is true; afterwards result code 2 is set
    	// before the default back handling.
    	if(!getNavigable()){
    		setResult(2);
    		super.onBackPressed();
    	}
    }
    
    /**
     * Calls the layout's a method with both ids, then sets the default id as the background tile.
     */
    protected void setBackgroundTiles(int carrierResId, int defaultResId) {
        if (this.wizardLayout != null) {
            this.wizardLayout.a(carrierResId, defaultResId);
            this.wizardLayout.setBackgroundTile(defaultResId);
        }
    }
    
    protected NavigationBar getNavigationBar() {
    	return navigationBar;
    }

}
