/*
 * Base activity for setup-wizard screens. initLayout builds an inset-aware wizard layout, inflates
 * an optional content layout into it and hooks the back, next and more buttons to onClick, while
 * protected wrappers let subclasses change the header, button text, visibility, width and
 * drawables. Navigation is gated by the navigable flag, which starts true and is cleared either by
 * onPause or by a ResumeHandler message posted from onResume; while it is true, back and next
 * clicks and the back key do nothing. Window focus calls onFirstFocus once per initLayout and
 * onWindowFocused on every gain of focus.
 */
package com.htc.insets;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ScrollView;

import com.android.setupwizardlib.R;
import com.android.setupwizardlib.SetupWizardLayout;
import com.android.setupwizardlib.view.NavigationBar;
import com.htc.lib1.cc.util.HtcCommonUtil;

public abstract class BaseSetupWizardActivity extends Activity implements OnClickListener {
	
	final private String TAG = "OOBE_BaseSetupWizardActivity";
    
	private  SetupWizardLayout wizardLayout;    
    private NavigationBar navigationBar;  
    private Button backButton;
    private Button nextButton;
    private Button moreButton;
    /**
     * Compound drawables saved by the clear*Drawables methods the first time each runs, so a later
     * restore can put them back.
     */
    private Drawable backDrawable;
    private Drawable nextDrawable;
    private Drawable moreDrawable;
    
    /**
     * Currently inflated content view, kept so setSubContentLayout can remove it before adding a
     * replacement.
     */
    private View subContentView = null;
    /**
     * Content layout id waiting to be inflated; it is stored even before the wizard layout exists,
     * so initLayout can apply it later.
     */
    private int subContentLayoutId = 0;
    
    /**
     * Set true at the end of initLayout and cleared on the first window focus that follows, so
     * onFirstFocus runs once per layout init.
     */
    public boolean needsInit = false;
    /**
     * While true, handleNavigationClick and onBackPressed ignore input; onPause or the delayed
     * message 400 sets it false.
     */
    boolean navigable = true;
    /**
     * System navigation bar height in pixels, or 0 if the platform dimen is not found;
     * InsetAwareLayout compares the bottom inset against it.
     */
    int navigationBarHeight;
    /**
     * Created on the thread that constructs the activity, so message 400 is handled there and
     * clears navigable.
     */
    final private Handler handler = new ResumeHandler(this);

    /**
     * Delegates all setup to initLayout with the default template; a subclass that overrides
     * onCreate must call initLayout itself, because Activity.onCreate is only reached through it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        initLayout( savedInstanceState, false);
    }
    
    /**
     * init activity
     * @param savedInstanceState
     * @param ignorePhysicalButton when no template layout is given and this is true,
     * the short template is used instead of the default one
     */
    protected void initLayout(Bundle savedInstanceState, boolean ignorePhysicalButton) {
        // Activity.onCreate runs here rather than in onCreate, so a subclass can choose the
        // template flag and still initialize only once.
        super.onCreate(savedInstanceState);
        com.android.setupwizardlib.util.SystemBarHelper.hideSystemBars(getWindow());
    	HtcCommonUtil.initTheme(this, 0);
        
        Resources res = getResources();
        /**
         * Read the system navigation bar height
         */
        int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource is absent, which leaves navigationBarHeight at
        // 0, so in InsetAwareLayout any nonzero bottom inset counts as larger than the bar.
        if (resourceId > 0) {
            navigationBarHeight = res.getDimensionPixelSize(resourceId);
            Log.d(TAG, "navigation bar height = " + navigationBarHeight);
        }

        //setup base layout. init layout and navigation buttons
        int layoutId = getTemplateLayoutId();
        
        // A custom template from getTemplateLayoutId wins; otherwise the library default is used,
        // unless ignorePhysicalButton asks for the short template.
        if(layoutId != 0) {
        	wizardLayout = new InsetAwareLayout(this, this, layoutId);
        }else if(!ignorePhysicalButton) {
	        wizardLayout = new InsetAwareLayout(this, this);
        }else {
        	wizardLayout = new InsetAwareLayout(this, this, R.layout.suw_template_short);
        	
        }
        
        wizardLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Applies any content layout id stored by an earlier setSubContentLayout call, which could
        // not inflate anything before wizardLayout existed.
        setSubContentLayout(subContentLayoutId);
        setContentView(wizardLayout);
        // Buttons are bound only after setContentView; until then every button field is null and
        // the button wrappers do nothing.
        bindNavigationButtons();

        // Armed last, so the next window focus triggers onFirstFocus.
        needsInit = true;
    }
    
    //override to use a custom template layout
    protected int getTemplateLayoutId() {
    	return 0;
    }
    
    // bind navigation buttons
    private void bindNavigationButtons() {
        // A template without a navigation bar leaves all three button fields null, which is why
        // every wrapper checks for null.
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
    
    //inflate the given layout into the wizard's content area, replacing the previous one
    protected void setSubContentLayout(int layoutId) {
        // The id is saved first, so a call made before initLayout is remembered, and a call with 0
        // is remembered without inflating.
        this.subContentLayoutId = layoutId;
        
        // With a null layout or id 0 nothing is removed or inflated, so passing 0 does not clear
        // the current content.
        if ((this.wizardLayout != null) && (this.subContentLayoutId != 0)) {
            ViewGroup layoutContent = (ViewGroup) this.wizardLayout.findViewById(R.id.suw_layout_content);
            
            if (this.subContentView != null) {
                layoutContent.removeView(this.subContentView);
            }
            
            // Inflated without a parent, so the root's XML layout params are normally absent and
            // the null branch below supplies them.
            this.subContentView = LayoutInflater.from(this).inflate(this.subContentLayoutId, null);
            
            LayoutParams layoutParams = this.subContentView.getLayoutParams();
            // In both branches the content is forced to fill the content area in both dimensions.
            if (layoutParams == null) {
            	layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            } else {
	            layoutParams.height = LayoutParams.MATCH_PARENT;
	            layoutParams.width = LayoutParams.MATCH_PARENT;
            }

            this.subContentView.setLayoutParams(layoutParams);
            
            layoutContent.addView(this.subContentView);
            
            Log.d(TAG, "setSubContentView done");
            // A ScrollView root lets its children take focus first instead of keeping focus on
            // itself.
            if (this.subContentView instanceof ScrollView) {
                ((ScrollView) this.subContentView).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            }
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

    protected void setBackButtonText(int resId) {
        if(backButton != null){
        	backButton.setText(resId);
        	// Clearing the content description makes accessibility services read the new text
        	// instead of a stale description.
        	backButton.setContentDescription(null);
        }
    }

    public void setBackButtonText(CharSequence text) {
        if(backButton != null){
        	backButton.setText(text);
        	backButton.setContentDescription(null);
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
    
    protected void setMoreButtonText(int resId) {
        if(moreButton != null){
        	moreButton.setText(resId);
        	moreButton.setContentDescription(null);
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

    protected void setBackButtonEnabled(boolean enabled) {
        if(backButton != null){
        	backButton.setEnabled(enabled);
        }
    }

    public void setNextButtonEnabled(boolean enabled) {
        if(nextButton != null){
        	nextButton.setEnabled(enabled);
        }
    }
    
    /**
     * Max width is the screen width minus both side paddings, divided by countDividedByWidth; for
     * example, 1080 px wide with 48 px padding and a count of 2 gives (1080 - 96) / 2 = 492 px. A
     * count of 0 throws ArithmeticException.
     */
    protected void setButtonMaxWidth(Button button,int countDividedByWidth) {
        if(button != null){
        	DisplayMetrics dm = new DisplayMetrics();
        	getWindowManager().getDefaultDisplay().getMetrics(dm);
    		int sideMargin = getResources().getDimensionPixelOffset(R.dimen.suw_navbar_padding_sides);
    		
            button.setMaxWidth((dm.widthPixels - sideMargin*2)/countDividedByWidth);
        }
    }

    protected void setBackButtonMaxWidth(int countDividedByWidth) {
        setButtonMaxWidth(backButton,countDividedByWidth);
    }

    protected void setNextButtonMaxWidth(int countDividedByWidth) {
        setButtonMaxWidth(nextButton,countDividedByWidth);
    }

    
    /**
     * The start drawable (index 0) is saved only on the first clear, so a second clear cannot
     * overwrite it with null.
     */
    protected void clearBackButtonDrawables() {
        if (backButton != null) {
        	if(backDrawable == null)backDrawable = backButton.getCompoundDrawables()[0];
        	backButton.setCompoundDrawables(null, null, null, null);
        }
    }

    
    protected void clearNextButtonDrawables() {
        if (nextButton != null) {
 	      	// The next and more buttons keep their drawable at index 2, the right side, and that
 	      	// drawable is likewise saved only once.
 	      	if(nextDrawable == null)nextDrawable = nextButton.getCompoundDrawables()[2];
 	      	nextButton.setCompoundDrawables(null, null, null, null);
        }
    }

    protected void clearMoreButtonDrawables() {
        if (moreButton != null) {
 	      	if(moreDrawable == null)moreDrawable = moreButton.getCompoundDrawables()[2];
 	      	moreButton.setCompoundDrawables(null, null, null, null);
        }
    }
    
    protected void restoreBackButtonDrawables() {
        // Does nothing until clearBackButtonDrawables has saved a drawable; it is set both
        // absolutely and relatively so it shows at the start in either layout direction.
        if( (backButton != null) && (backDrawable != null)) {
        	backButton.setCompoundDrawables(backDrawable, null, null, null);
        	backButton.setCompoundDrawablesRelative(backDrawable, null, null, null);
        }
    }


    /**
     * A null listener is ignored, leaving the current one, by default this activity, in place.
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

    protected void setMoreButtonListener(OnClickListener listener) {
        if((moreButton != null) && (listener != null)) {
        	moreButton.setOnClickListener(listener);
         }
    }
    
    /**
     * Every bound navigation button routes here by view id; subclasses can override
     * handleNavigationClick to change the outcome.
     */
    @Override
    public void onClick(View view) {
        final int id = view.getId();
        handleNavigationClick(id);
    }
    

    protected void handleNavigationClick(int id) {
       
        // Back finishes with result code 2 and next with RESULT_OK, but only after navigable has
        // been cleared; other ids, such as the more button's, do nothing.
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
        // navigable is true only until the first pause or timer, so this branch runs on the first
        // resume and later resumes skip it. The delay is the platform medium animation time plus
        // 150 ms, and a pending message 400 is removed first so only one fires.
        if(getNavigable()) {
	        handler.removeMessages(400);
	        handler.sendEmptyMessageDelayed(400,getResources().getInteger(android.R.integer.config_mediumAnimTime) + 150);
	        
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing ends the input lock at once, even if the resume timer has not fired yet.
        this.navigable = false;
    }
    protected boolean getNavigable(){
    	return navigable;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
         if (hasFocus) {
            // needsInit is public, so setting it true again makes onFirstFocus run on the next
            // focus gain.
            if (needsInit) {
	            onFirstFocus();
                needsInit = false;
            } 
            onWindowFocused();
        }
    }
    
    //override this public callback method when you need to init after first focus. ATTENTION!!! Your initial codes are still run in onCreate().
    public void onFirstFocus() {}
    
    /**
     * Called on every focus gain, after onFirstFocus when that also runs.
     */
    public void onWindowFocused() {}

    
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
    	// The back key is swallowed while navigable is true; after that it sets result code 2
    	// before the normal back handling finishes the activity.
    	if(!getNavigable()){
    		setResult(2);
    		super.onBackPressed();
    	}
    }
    
    /**
     * Both ids are passed to the layout's a method, then the default id alone is set as the
     * background tile.
     */
    protected void setBackgroundTiles(int carrierResId, int defaultResId) {
        if (this.wizardLayout != null) {
            this.wizardLayout.a(carrierResId, defaultResId);
            this.wizardLayout.setBackgroundTile(defaultResId);
        }
    }
    
    protected void setProgressVisible(boolean visible)
    {
        if (this.wizardLayout != null)
        {
            // visible selects the layout's c method and hidden selects d.
            if (visible) {
                this.wizardLayout.c();
            } else {
                this.wizardLayout.d();
            }
        }
    }
    
    protected NavigationBar getNavigationBar(){
    	return this.navigationBar;
    }
    
    /**
     * Hides the whole bar, unlike the per-button hidden setters.
     */
    protected void setNavigationBarHidden(boolean hidden){
    	if(this.navigationBar != null){
    		this.navigationBar.setVisibility(hidden?View.GONE:View.VISIBLE);
        }
    }
   
    protected void setTitleHidden(boolean hidden) {
        if (wizardLayout != null) {
            // A template without a title view is left unchanged.
            View v = wizardLayout.findViewById(R.id.suw_layout_title);
            if (v != null)
                v.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

}
