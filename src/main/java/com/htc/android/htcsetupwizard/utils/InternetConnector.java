/*
 * Brings up a cellular network with internet capability on demand and binds the process to it.
 * requestInternet registers a NetworkCallbackListener and blocks the calling thread for up to 60
 * seconds on a latch, which the listener's onAvailable or interrupt releases. The listener moves
 * the shared state from CONNECTING to CONNECTED and stores the network; state, network and latch
 * are package-visible so it can reach them. Every teardown path (timeout, interrupt,
 * releaseNetwork, onLost) goes through releaseCallback, which unregisters the callback and clears
 * the process default network.
 */
package com.htc.android.htcsetupwizard.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class InternetConnector {
    private static final String TAG = "OOBE_InternetConnector";
    static final int NETWORK_STATE_INITIAL = 0;
    static final int NETWORK_STATE_CONNECTED = 1;
    static final int NETWORK_STATE_CONNECTING = 2;
    private static final long WAIT_TIME_FOR_INTERNET = 60000L;

    private boolean interrupted;
    private NetworkRequest request = new NetworkRequest
            .Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build();
    private Context context;
    private ConnectivityManager.NetworkCallback callback;
    Network network;
    /**
     * Goes from INITIAL to CONNECTING in requestInternet and from CONNECTING to CONNECTED only in
     * onAvailable, then back to INITIAL on timeout, release or loss; compareAndSet keeps two
     * racing transitions from both taking effect.
     */
    volatile AtomicInteger state = new AtomicInteger(NETWORK_STATE_INITIAL);
    /**
     * Count one; onAvailable or interrupt counts it down to wake requestInternet before its
     * timeout.
     */
    CountDownLatch latch = new CountDownLatch(1);
    private ConnectivityManager connectivityManager;

    public InternetConnector(Context context) {
        this.context = context;
        this.callback = null;
        this.connectivityManager = null;
    }

    public boolean isConnected() {
        return state.get() == NETWORK_STATE_CONNECTED;
    }

    public Network getNetwork() {
        return network;
    }

    public void requestInternet() {
        // Holding the object lock serializes concurrent requests, so only one registers a callback
        // and waits at a time.
        synchronized(this) {
            Log.d(TAG, "Start new network request");
            state.set(NETWORK_STATE_CONNECTING);
            registerRequest();
            try {
                Log.d(TAG, "Begin to wait");
                // Returns on the first of three events: onAvailable counting down, interrupt
                // counting down, or 60000 ms passing; the state check below tells them apart.
                latch.await(WAIT_TIME_FOR_INTERNET, TimeUnit.MILLISECONDS);
                Log.w(TAG, "End waiting");
            } catch (InterruptedException e) {
                Log.d(TAG, e.getMessage());
            }

            // A timeout leaves the state at CONNECTING, so it is reset to INITIAL and the pending
            // request is unregistered; after interrupt the same happens even if onAvailable
            // already connected.
            if(interrupted || (state.get() != NETWORK_STATE_CONNECTED)) {
                state.set(NETWORK_STATE_INITIAL);
                Log.d(TAG, "Timeout or interrupted");
                releaseCallback();
            } else {
                Log.d(TAG, "Internet connected");
            }
        }
    }

    private void registerRequest() {
        final ConnectivityManager connectivityManager = getConnectivityManager();
        callback = new NetworkCallbackListener(this);
        connectivityManager.requestNetwork(request, callback);
    }

    public void releaseNetwork() {
        Log.d(TAG, "releaseNetwork");
        // Only a CONNECTED state is released, so a call made while connecting or after a loss does
        // nothing.
        if(state.compareAndSet(NETWORK_STATE_CONNECTED, NETWORK_STATE_INITIAL)) {
            releaseCallback();
        }
    }

    private final Object callbackLock = new Object();

    /**
     * Swapping the field to null under callbackLock hands the callback to one caller only, so
     * concurrent releases from timeout, interrupt and onLost unregister it once; the unregistering
     * itself runs outside the lock.
     */
    final void releaseCallback() {
        ConnectivityManager.NetworkCallback current;
        synchronized (callbackLock) {
            current = callback;
            callback = null;
        }
        unregisterCallback(current);
    }

    public void interrupt() {
        Log.d(TAG, "interrupt");
        interrupted = true;
        // Draining the latch wakes a thread waiting in requestInternet at once, and the flag makes
        // it treat the wake as a failure.
        while (latch.getCount() > 0) {
            latch.countDown();
        }
        releaseCallback();
    }

    final void unregisterCallback(ConnectivityManager.NetworkCallback callback) {
        if(callback != null) {
            Log.d(TAG, "Relase Request to end the connection");
            final ConnectivityManager connMgr = getConnectivityManager();
            // Unbinds the process from the network that onAvailable selected before the request is
            // dropped.
            ConnectivityManager.setProcessDefaultNetwork(null);
            connMgr.unregisterNetworkCallback(callback);
        }
    }

    private ConnectivityManager getConnectivityManager() {
        if(connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return connectivityManager;
    }
}
