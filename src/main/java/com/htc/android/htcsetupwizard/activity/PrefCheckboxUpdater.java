/*
 * Runs on the UI thread to pass the loaded settings bundle to restoreSettings. It reaches the
 * activity through the task that created it.
 */
package com.htc.android.htcsetupwizard.activity;

import android.os.Bundle;
import android.util.Log;

class PrefCheckboxUpdater implements Runnable {
	final PrefCheckboxLoadTask task;
	final Bundle bundle;
	
	PrefCheckboxUpdater(PrefCheckboxLoadTask task, Bundle bundle) {
		this.task = task;
		this.bundle = bundle;
	}

	public void run() {
		Log.w("OOBE_ConnectionNotificationActivity",
				"onPostExecute to do updatePrefCheckboxStatus");
		task.activity.restoreSettings(bundle);
	}
}
