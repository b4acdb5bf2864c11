/*
 * Handles the connection test's delayed messages on the activity's handler. Message 201 is a
 * timeout for reading customization. It sends 200 and dismisses the processing dialog. Message 200
 * opens a browser. Message 203 ends the wait for phone state. Any other code is ignored.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.text.TextUtils;
import android.util.Log;

import com.htc.android.htcsetupwizard.Util;

class ConnectionTestHandler extends Handler {
	final ConnectionTestActivity activity;

	ConnectionTestHandler(ConnectionTestActivity activity) {
		this.activity = activity;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		// Phone state never arrived: stop listening, passing LISTEN_NONE, and mark the network
		// row failed.
		case 203:
			Log.w("OOBE_ConnectionTestActivity", "wait phone state timeout");
			this.activity.telephonyManager.listen(this.activity.signalListener,
					PhoneStateListener.LISTEN_NONE);
			this.activity.signalListener = null;
			this.activity.connectionAdapter.setItemStatus(ConnectionKind.NETWORK,
					ConnectionTestResult.FAIL);
			break;
		case 200:
			Intent intent;
			// A null or empty stored URL falls back to opening the browser app by its category
			// instead of a page.
			if (!TextUtils.isEmpty(ConnectionTestActivity.browserUrl)) {
				intent = new Intent("android.intent.action.VIEW",
						Uri.parse(ConnectionTestActivity.browserUrl));
			} else {
				intent = new Intent("android.intent.action.MAIN");
				intent.addCategory("android.intent.category.APP_BROWSER");
			}
			// The browser opens in its own task and is kept out of the recents list.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			this.activity.startActivity(intent);
			break;
		case 201:
			Log.w("OOBE_ConnectionTestActivity", "read customization timeout");
			sendEmptyMessage(200);
			Util.removeProcessingDialog(this.activity);
			break;
		}
	}
}
