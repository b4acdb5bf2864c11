/*
 * Listener for the HTTP redirect check. It stores the boolean result as the prepaid_redirect extra
 * on the activity's result intent, then posts RedirectCheckUiRunnable to the UI thread to stop the
 * check and continue with the prepaid finish step.
 */
package com.htc.android.htcsetupwizard.activity;

import android.util.Log;

import com.htc.android.htcsetupwizard.HttpRedirectHelper;
import com.htc.android.htcsetupwizard.StateResultListener;

class RedirectCheckCallback extends StateResultListener
{
    final CustomizationActivity activity;
    final HttpRedirectHelper redirectHelper;

    RedirectCheckCallback(CustomizationActivity activity, HttpRedirectHelper helper) {
        this.activity = activity;
        this.redirectHelper = helper;
    }

    @Override
    public void onResult(boolean result) {
        Log.i("OOBE_CustomizationActivity", "http redirect check: " + result);
	this.activity.getResultIntent().putExtra("prepaid_redirect", result);
        this.activity.runOnUiThread(new RedirectCheckUiRunnable(this));
    }
}
