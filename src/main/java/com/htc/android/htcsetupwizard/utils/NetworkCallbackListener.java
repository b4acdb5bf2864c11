/*
 * Receives ConnectivityManager callbacks for the cellular request made by an InternetConnector,
 * and updates that connector's shared state, network and latch.
 */
package com.htc.android.htcsetupwizard.utils;

import android.net.ConnectivityManager;
import android.net.Network;
import android.util.Log;

class NetworkCallbackListener extends ConnectivityManager.NetworkCallback {
    private static final String TAG = "OOBE_InternetConnector";

    final InternetConnector connector;

    NetworkCallbackListener(InternetConnector connector) {
        this.connector = connector;
    }

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        Log.d(TAG, "NetworkCallbackListener.onAvailable: network=" + network);
        // Acts only on the CONNECTING to CONNECTED transition, so a second report, or one arriving
        // after a timeout reset, is ignored. The network is stored before the latch is released so
        // that the woken requestInternet sees it.
        if(connector.state.compareAndSet(InternetConnector.NETWORK_STATE_CONNECTING, InternetConnector.NETWORK_STATE_CONNECTED)) {
            Log.w(TAG, "Set mConnected connected");
            ConnectivityManager.setProcessDefaultNetwork(network);
            connector.network = network;
            while (connector.latch.getCount() > 0) {
                connector.latch.countDown();
            }
        }
    }

    @Override
    public void onLost(Network network) {
        super.onLost(network);
        Log.d(TAG, "NetworkCallbackListener.onLost: network=" + network);
        // Only a connected network counts as lost; its callback is then released so the request is
        // not kept alive.
        if(connector.state.compareAndSet(InternetConnector.NETWORK_STATE_CONNECTED, InternetConnector.NETWORK_STATE_INITIAL)) {
            Log.d(TAG, "Set mConnected disconnected");
            connector.network = null;
            connector.releaseCallback();
        }
    }

    @Override
    public void onLosing(Network network, int maxMsToLive) {
        Log.d(TAG, "onLosing maxMsToLive = " + maxMsToLive);
    }
}
