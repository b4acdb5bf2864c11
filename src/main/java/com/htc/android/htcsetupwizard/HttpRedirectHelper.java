/*
 * Checks whether web traffic is being redirected to a carrier page. startCheck stores the context
 * and callback and, when no check is active, creates and starts a HipriConnectionHelper.
 * startDataCheck runs RedirectCheckThread on a new thread, which clears checkThread and reports to
 * redirectCallback.
 */
package com.htc.android.htcsetupwizard;

import android.content.Context;
import android.util.Log;

public class HttpRedirectHelper {

	private static final String TAG = "OOBE_HttpRedirectHelper";

	Context context;
	StateResultListener redirectCallback;
	private HipriConnectionHelper dataCheckTask;

	Thread checkThread;

	public void startCheck(Context activity, StateResultListener callback) {
		context = activity;
		redirectCallback = callback;

		// Either a live connection helper or a running thread blocks a new start.
		if (dataCheckTask == null && checkThread == null) {
			dataCheckTask = new HipriConnectionHelper(this);
			dataCheckTask.startHipri();
		}
	}

	public void stopCheck() {
		if (dataCheckTask != null) {
			// A running checkThread is not stopped here, and its result still reaches
			// redirectCallback.
			dataCheckTask.stopHipri();
			dataCheckTask = null;
		}
	}

	final void startDataCheck() {
		if (checkThread == null) {
			Log.w(TAG, "startDataCheck");
			checkThread = new Thread(new RedirectCheckThread(this));
			checkThread.start();
		}
	}

	// any 3xx status code
	final boolean isRedirectCode(int responseCode) {
		return responseCode >= 300 &&
				responseCode <= 399;
	}
}
