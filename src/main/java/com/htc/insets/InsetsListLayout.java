package com.htc.insets;

import android.content.Context;
import android.view.WindowInsets;

import com.android.setupwizardlib.SetupWizardListLayout;

/**
 * List template layout that adjusts system window insets by comparing them with the navigation
 * bar height read by the list activity, the same way InsetAwareLayout does.
 */
class InsetsListLayout extends SetupWizardListLayout {
	final BaseSetupWizardListActivity activity;

	 public InsetsListLayout(BaseSetupWizardListActivity activity, Context bc) {
		super(bc);
		this.activity = activity;
	}

	 public InsetsListLayout(BaseSetupWizardListActivity activity, Context bc, int template) {
			super(bc, template);
			this.activity = activity;
	 }

	@Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        final int insetBottom = insets.getSystemWindowInsetBottom();

        // A bottom inset taller than the navigation bar turns on fitsSystemWindows, keeping the
        // bottom inset and dropping the top one.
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
        	post(new ClearFitsSystemWindowsTask(this));
        }

        return super.onApplyWindowInsets(insets);
    }
}
