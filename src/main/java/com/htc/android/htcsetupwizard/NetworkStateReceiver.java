/*
 * Turns connectivity and Wi-Fi broadcasts into messages on the dialog's handler or into updated
 * message text. A connectivity change posts CONNECTING_FINISHED with 2 when connected. It posts 3
 * when disconnected, unless a saved enabled Wi-Fi network is still in range. A supplicant
 * authentication error posts 4, and other supplicant or network-state broadcasts refresh the shown
 * SSID.
 */
package com.htc.android.htcsetupwizard;

import static com.htc.android.htcsetupwizard.ConnectingDialog.CONNECTING_FINISHED;
import static com.htc.android.htcsetupwizard.ConnectingDialog.TAG;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.util.Log;

class NetworkStateReceiver extends BroadcastReceiver {
	final ConnectingDialog dialog;


	NetworkStateReceiver(ConnectingDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	    if (intent == null) {
	        Log.d(TAG, "intent null!");
	    } else if (intent.filterEquals(dialog.stickyIntent)) {
	        Log.i(TAG, "pass first sticky intent!");
	        dialog.stickyIntent = null;
	    } else {
	    	 String action = intent.getAction();
	    	 if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
	    		 boolean isConnected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
	             Log.i(TAG, "onReceive isConnected: " + isConnected);
	             // A disconnect while a saved enabled network is still visible is ignored, so the
	             // wait goes on under the CONNECTING_WIFI timeout.
	             if(!isConnected && ConnectingDialog.hasConfiguredWifiAp(context, false)) {
	            	 Log.i(TAG, "still have wifi connecting!");
	             } else {
	            	 dialog.handler.sendMessage(dialog.handler.obtainMessage(CONNECTING_FINISHED, isConnected ? 2 : 3, 0));
	             }
	         } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
                // A missing error extra reads as 0 and is handled as a non-authentication event.
                int supl_err = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0);
                if (WifiManager.ERROR_AUTHENTICATING == supl_err) {
                    Log.i(TAG, "authenticating fail!");
	            	dialog.handler.sendMessage(dialog.handler.obtainMessage(CONNECTING_FINISHED, 4, 0));
                } else {
	            	dialog.updateMessage(context);
                }
             } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            	 dialog.updateMessage(context);
             }
	    }
	}

}
