/*
 * Receives the outcome of the OTA readiness wait, either a timeout or ready.
 */
package com.htc.android.htcsetupwizard.activity;

public abstract class OtaCallback {

	public abstract void onTimeout();
	public abstract void onReady();
}
