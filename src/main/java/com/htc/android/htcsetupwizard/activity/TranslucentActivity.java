/*
 * Holds the running instance in the static field from onCreate until onDestroy, so other code can
 * read it and finds null once the activity is gone.
 */
package com.htc.android.htcsetupwizard.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import com.htc.android.htcsetupwizard.ProjectConfig;

/* Blank translucent activity that keeps a reference to its running instance. */
public class TranslucentActivity  extends Activity{	
	public static Activity instance = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("TranslucentActivity", "onCreate");
		super.onCreate(savedInstanceState);
		// With the customer-13 flag set, the screen orientation is left to the system.
		if (ProjectConfig.isCustomer13) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		instance = this;
	}

       @Override
	protected void onDestroy() {
		Log.i("TranslucentActivity", "onDestroy");
		instance = null;
		super.onDestroy();
	}
}
