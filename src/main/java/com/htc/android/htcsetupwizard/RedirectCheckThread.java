/*
 * Probes a plain HTTP URL without following redirects and reports true only for a 3xx response
 * whose Location header points at the carrier quick-access host. Any exception, or any other
 * response, reports false. checkThread is cleared before the callback runs, so a new check can
 * start from it.
 */
package com.htc.android.htcsetupwizard;

import android.text.TextUtils;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

class RedirectCheckThread implements Runnable {

	private static final String TAG = "OOBE_HttpRedirectHelper";

	final HttpRedirectHelper helper;

	RedirectCheckThread(HttpRedirectHelper helper) {
		this.helper = helper;
	}

	@Override
	public void run() {
		boolean isRedirectVZW = false;
		HttpURLConnection conn = null;
		try {
			// 1. Try to connect to http://www.google.com/
			final URL url = new URL("http://www.google.com");
			conn = (HttpURLConnection) url.openConnection();

			// Redirects must not be followed, so that the 3xx code and its Location header stay
			// visible.
			conn.setInstanceFollowRedirects(false);
			conn.setConnectTimeout(DATA_CHECK_TIMEOUT);
			conn.setReadTimeout(DATA_CHECK_TIMEOUT);

			// Do not follow redirect !!!
			// 2. Has Network but redirect happen,
			// means we can only connect to verizon website (Verizon Quick Access page)
			final int responseCode = conn.getResponseCode();
			Log.w(TAG, "responseCode = " + responseCode);
			String location = conn.getHeaderField("Location");
			if (helper.isRedirectCode(responseCode)
					&& !TextUtils.isEmpty(location)) {
				// The assignment records the result; a 3xx response to any other host leaves it
				// false.
				if (isRedirectVZW = location.contains("quickaccess.verizonwireless.com")) {
					Log.w(TAG, "redirect to vzw, no data connection");
				}
			} else {
				Log.w(TAG, "no location header");
			}
		} catch (Exception e) {
			Log.w(TAG, "mDataCheckThread: " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Cleared first so startDataCheck can start a new thread, even from inside the callback.
		helper.checkThread = null;
		if (helper.redirectCallback != null) {
			helper.redirectCallback.onResult(isRedirectVZW);
		}
	}

	/**
	 * Milliseconds, applied to both connect and read, so each phase can wait up to 15 seconds.
	 */
	private static final int DATA_CHECK_TIMEOUT = 15000;

}
