/*
 * Receives a result code and a flag; the default implementation ignores both.
 */
package com.htc.android.htcsetupwizard;

public abstract class ConnectResultCallback {
	public void onConnectResult(int result, boolean extraConfirm) {
		
	}
}
