/*
 * Receives the callbacks for the cellular request made by HipriConnectionHelper; only an available
 * network changes any state.
 */
package com.htc.android.htcsetupwizard;

import android.net.ConnectivityManager;
import android.net.Network;
import android.util.Log;

class HipriNetworkCallback extends ConnectivityManager.NetworkCallback {
    final HipriConnectionHelper owner;

    HipriNetworkCallback(HipriConnectionHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        Log.d(HipriConnectionHelper.TAG,
                "NetworkCallbackListener.onAvailable: network = " + network);
        // Cancels the pending timeout so the owner is not told false once the network has arrived,
        // then binds the process so its sockets use this network before the data check starts.
        if (owner.handler != null) {
            owner.handler.removeMessages(HipriConnectionHelper.MSG_TIME_OUT);
        }
        owner.connectivityManager.bindProcessToNetwork(network);
        owner.owner.startDataCheck();
    }

    @Override
    public void onLost(Network network) {
        super.onLost(network);
        Log.d(HipriConnectionHelper.TAG, "NetworkCallbackListener.onLost: network = " + network);
    }

    @Override
    public void onUnavailable() {
        super.onUnavailable();
        Log.d(HipriConnectionHelper.TAG, "NetworkCallbackListener.onUnavailable");
    }
}
