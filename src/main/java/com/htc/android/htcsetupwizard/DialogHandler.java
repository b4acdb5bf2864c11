/*
 * Runs the dialog's wait as a state machine on the handler's thread. CONNECTING_FINISHED hands the
 * result code in arg1 to an InternetCheckTask. CONNECTING_WIFI and CONNECTING_TIMEOUT report 5 and
 * 1 to the callback and dismiss the dialog. CONNECTING_MOBILE polls until mobile is connected,
 * then switches to the receiver-based wait.
 */
package com.htc.android.htcsetupwizard;

import static com.htc.android.htcsetupwizard.ConnectingDialog.CONNECTING_FINISHED;
import static com.htc.android.htcsetupwizard.ConnectingDialog.CONNECTING_MOBILE;
import static com.htc.android.htcsetupwizard.ConnectingDialog.CONNECTING_TIMEOUT;
import static com.htc.android.htcsetupwizard.ConnectingDialog.CONNECTING_WIFI;
import static com.htc.android.htcsetupwizard.ConnectingDialog.TAG;
import static com.htc.android.htcsetupwizard.ConnectingDialog.connectTimeout;
import static com.htc.android.htcsetupwizard.ConnectingDialog.networkTimeout;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class DialogHandler extends Handler {
	final ConnectingDialog dialog;

	DialogHandler(ConnectingDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		
		case CONNECTING_FINISHED: // 401
			// Cancels the Wi-Fi timeout so it cannot report 5 while the internet probe is still
			// running.
			if (dialog.handler.hasMessages(CONNECTING_WIFI)) {
				dialog.handler.removeMessages(CONNECTING_WIFI);
			}
			int result = msg.arg1;
	        Log.i(TAG, "finish result: " + result);
            new InternetCheckTask(dialog, result).execute();
			break;
		case CONNECTING_WIFI: // 402
			Log.i(TAG, "network connecting timeout!");
			if (dialog.callback != null) {
				dialog.callback.onConnectResult(5, false);
			}
			dialog.dismiss();
			break;
		case CONNECTING_TIMEOUT: // 403
			Log.i(TAG, "wait connecting timeout!");
			if (dialog.handler.hasMessages(CONNECTING_WIFI)) {
				dialog.handler.removeMessages(CONNECTING_WIFI);
			}
			// Stops the polling loop, which would otherwise keep rescheduling itself after the
			// dismiss.
			if (dialog.handler.hasMessages(CONNECTING_MOBILE)) {
				dialog.handler.removeMessages(CONNECTING_MOBILE);
			}
			if (dialog.callback != null){
				dialog.callback.onConnectResult(1, false);
			}
			dialog.dismiss();
			break;
		case CONNECTING_MOBILE: // 404
			if (ConnectingDialog.isMobileConnected(dialog.context)) {
				// Once mobile is connected, the short wait timeout gives way to a networkTimeout
				// guard, and the receiver waits for a connectivity broadcast.
				if (dialog.handler.hasMessages(CONNECTING_TIMEOUT)) {
					dialog.handler.removeMessages(CONNECTING_TIMEOUT);
				}
				dialog.registerNetworkReceiver();
				dialog.handler.sendEmptyMessageDelayed(CONNECTING_WIFI, networkTimeout);
			} else {
				// Not yet connected, so it checks again after connectTimeout; the loop ends when
				// CONNECTING_TIMEOUT fires.
				dialog.handler.sendEmptyMessageDelayed(CONNECTING_MOBILE, connectTimeout);
			}
			break;
		}
	}
}
