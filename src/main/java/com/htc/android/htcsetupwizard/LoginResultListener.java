/*
 * Receives a login outcome: true to advance, false when cancelled.
 */
package com.htc.android.htcsetupwizard;

public abstract class LoginResultListener {
	public abstract void onResult(boolean nextStep);
}
