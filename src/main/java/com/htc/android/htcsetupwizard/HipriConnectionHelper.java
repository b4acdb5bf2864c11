/*
 * Holds the process on a cellular network with internet capability for a time-limited check.
 * startHipri creates a HipriMessageHandler and sends it MSG_START, which calls requestNetwork and
 * arms a two-minute timeout. The network callback cancels that timeout, binds the process and
 * starts the owner's data check, while a timeout reports false to the owner's redirect callback.
 * stopHipri sends MSG_DESTROY, which clears the handler and calls releaseNetwork, so a later
 * startHipri can begin a new cycle.
 */
package com.htc.android.htcsetupwizard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.util.Log;

class HipriConnectionHelper {
    final static int MSG_START = 0x01;
    final static int MSG_DESTROY = 0x06;
    static final int MSG_TIME_OUT = 0x07;

    static final String TAG = "OOBE_HipriConnectionHelper";
    /**
     * 120 * 1000 ms, that is two minutes, before MSG_TIME_OUT fires.
     */
    static final long TIME_OUT = 120 * 1000;

    final HttpRedirectHelper owner;
    /**
     * Non-null while a request cycle is running; MSG_DESTROY sets it back to null.
     */
    Handler handler;

    ConnectivityManager connectivityManager;
    private boolean hasRequestedNetwork;
    private ConnectivityManager.NetworkCallback networkCallback;
    private NetworkRequest networkRequest;
    private BroadcastReceiver simStateReceiver;

    HipriConnectionHelper(HttpRedirectHelper owner) {
        this.owner = owner;
        connectivityManager = (ConnectivityManager)
            owner.context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        hasRequestedNetwork = false;
        networkRequest =
                new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .build();
    }

    private void createHandler() {
        handler = new HipriMessageHandler(this);
    }

    /**
     * Ignored while a handler exists, so repeated calls start only one cycle. The handler binds to
     * the calling thread's looper, so the caller needs one.
     */
    public void startHipri() {
        if (handler == null) {
            createHandler();
            //start timer for exiting requesting.
            handler.sendEmptyMessage(MSG_START);
        }
    }

    public void stopHipri() {
        if (handler != null) {
            //dis-connect hipri network.
            handler.sendEmptyMessage(MSG_DESTROY);
        }
    }


    /**
     * hasRequestedNetwork keeps at most one request outstanding; the SIM state receiver is
     * registered once and kept until releaseNetwork.
     */
    protected void requestNetwork(Context context) {
        Log.d(TAG, "requestNetwork hasRequestNetwork+: " + hasRequestedNetwork);
        if (!hasRequestedNetwork) {
            if (simStateReceiver == null) {
                simStateReceiver = new SimStateReceiver(this);
                IntentFilter filter = new IntentFilter("android.intent.action.SIM_STATE_CHANGED");
                owner.context.registerReceiver(simStateReceiver, filter);
            }
            networkCallback = new HipriNetworkCallback(this);
            connectivityManager.requestNetwork(networkRequest, networkCallback);
            Log.d(TAG, "requestNetwork requestNetwork-");
            hasRequestedNetwork = true;
        }
    }

    /**
     * Unbinds the process from the cellular network before dropping the callback. The flag is
     * cleared only after unregistering succeeds, and the SIM receiver is removed even when no
     * request is outstanding.
     */
    protected void releaseNetwork(Context context) {
        Log.d(TAG, "releaseNetwork hasRequestNetwork: " + hasRequestedNetwork);
        if (simStateReceiver != null) {
            owner.context.unregisterReceiver(simStateReceiver);
            simStateReceiver = null;
        }
        if (hasRequestedNetwork) {
            connectivityManager.bindProcessToNetwork(null);
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback);
                hasRequestedNetwork = false;
            } catch (Exception e) {
                Log.d(TAG, "releaseNetwork: " + e);
                e.printStackTrace();
            }
            Log.d(TAG, "releaseNetwork-");
        }
    }
}
