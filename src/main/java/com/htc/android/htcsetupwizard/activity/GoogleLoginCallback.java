/*
 * Stores the login outcome in goToNextStep, which is read later when the FRP result is posted,
 * then finishes the activity.
 */
package com.htc.android.htcsetupwizard.activity;

import com.htc.android.htcsetupwizard.LoginResultListener;

class GoogleLoginCallback extends LoginResultListener {

    final GoogleLoginActivity activity;

    GoogleLoginCallback(GoogleLoginActivity activity)  
    {
        this.activity = activity;
    }

	@Override
	public void onResult(boolean success)
    {
        this.activity.goToNextStep = success;
        this.activity.finish();
    }
}
