package com.htc.android.htcsetupwizard.activity;

import com.htc.android.htcsetupwizard.Util;

class ConnectionTestFinisher implements Runnable {
	final ConnectionTestActivity activity;

	ConnectionTestFinisher(ConnectionTestActivity connectionTestActivity) {
		activity = connectionTestActivity;
	}

	/**
	 * Sending 200 only while the 201 timeout is still pending keeps the browser from being launched twice.
	 */
	public void run() {
		activity.loadBrowserUrl();
		activity.testHandler.post(new Runnable() {
			public void run() {
				if (activity.testHandler.hasMessages(201)) {
					activity.testHandler.removeMessages(201);
					activity.testHandler.sendEmptyMessage(200);
				}
			}
		});
		Util.removeProcessingDialog(activity);
		activity.browserThread = null;
	}
}
