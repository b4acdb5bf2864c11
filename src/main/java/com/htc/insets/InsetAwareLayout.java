/*
 * Wizard layout that adjusts window insets against the activity's navigation bar height.
 * onApplyWindowInsets zeroes the top system inset whenever the bottom inset is larger than the bar
 * or the view is still fitting system windows. In the first case it turns fitting on; in the
 * second it turns fitting off later through a posted ClearFitsSystemWindowsTask.
 */
package com.htc.insets;

import android.content.Context;
import android.view.WindowInsets;

import com.android.setupwizardlib.SetupWizardLayout;

class InsetAwareLayout extends SetupWizardLayout {
	final BaseSetupWizardActivity activity;
	
	 public InsetAwareLayout(BaseSetupWizardActivity activity, Context bc) {
		super(bc);
		this.activity = activity;
	}

	 public InsetAwareLayout(BaseSetupWizardActivity activity, Context bc, int template) {
			super(bc, template);
			this.activity = activity;
	 }

	@Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        final int insetBottom = insets.getSystemWindowInsetBottom();
        
        // For example, with a 144 px bar a bottom inset of 900 px turns fitting on and passes
        // left, 0, right, 900; a later bottom inset of 144 takes the else branch.
        if (insetBottom > activity.navigationBarHeight) {
        	
        	setFitsSystemWindows(true);
            insets = insets.replaceSystemWindowInsets(insets.getSystemWindowInsetLeft(), 
            		0, 
            		insets.getSystemWindowInsetRight(), 
            		insetBottom);
        }else if(getFitsSystemWindows()){
        	//bottom inset is back within the navigation bar height: drop the top inset
        	//and stop fitting system windows once this pass is done
        	insets = insets.replaceSystemWindowInsets(insets.getSystemWindowInsetLeft(), 
            		0, 
            		insets.getSystemWindowInsetRight(), 
            		insetBottom);
        	// Posting delays switching fitting off until super has handled these insets.
        	post(new ClearFitsSystemWindowsTask(this));
        }

        return super.onApplyWindowInsets(insets);
    }
}
