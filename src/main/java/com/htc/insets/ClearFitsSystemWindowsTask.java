package com.htc.insets;

/**
 * Holds the layout whose fitsSystemWindows flag is turned off when this task runs.
 */
class ClearFitsSystemWindowsTask implements Runnable {
	final InsetAwareLayout layout;
	
	ClearFitsSystemWindowsTask(InsetAwareLayout layout) {
		super();
		this.layout = layout;
	}

	@Override
	public void run() {
		layout.setFitsSystemWindows(false);
	}
}
