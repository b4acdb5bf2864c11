/*
 * Runnable that turns off fitsSystemWindows on the given wizard layout; InsetAwareLayout posts it
 * so the change happens after the current inset pass.
 */
package com.htc.insets;

import com.android.setupwizardlib.SetupWizardLayout;

class ClearFitsSystemWindowsTask implements Runnable {
	final SetupWizardLayout layout;
	
	ClearFitsSystemWindowsTask(SetupWizardLayout layout) {
		super();
		this.layout = layout;
	}

	@Override
	public void run() {
		layout.setFitsSystemWindows(false);
	}
}
