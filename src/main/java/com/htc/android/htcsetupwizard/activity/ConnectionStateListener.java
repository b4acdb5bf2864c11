/*
 * Phone-state listener for the NETWORK row of the connection test. It marks the row WAITING when
 * it is built and marks it SUCCESS once the service state reports in-service. Every other state is
 * only logged, and the row stays WAITING.
 */
package com.htc.android.htcsetupwizard.activity;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.util.Log;

class ConnectionStateListener extends PhoneStateListener
{
    final ConnectionTestActivity activity;

    public ConnectionStateListener(ConnectionTestActivity testActivity, int subId)
    {
        this.activity = testActivity;
        // The row shows waiting as soon as the listener exists, before any callback arrives.
        testActivity.connectionAdapter.setItemStatus(ConnectionKind.NETWORK, ConnectionTestResult.WAITING);
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState)
    {
        int state = serviceState.getState();
        Log.i("OOBE_ConnectionTestActivity", "onServiceStateChanged serviceState = " + state);
        // For in-service, it cancels message 203, stops listening and clears the activity's
        // reference, so SUCCESS is reported only once.
        if (state == ServiceState.STATE_IN_SERVICE) {
            this.activity.testHandler.removeMessages(203);
            this.activity.telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
            this.activity.signalListener = null;
            this.activity.connectionAdapter.setItemStatus(ConnectionKind.NETWORK, ConnectionTestResult.SUCCESS);
        }
    }
}
