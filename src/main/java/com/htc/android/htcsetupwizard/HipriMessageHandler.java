/*
 * Runs the cellular request cycle's start, timeout and destroy steps on the handler's thread, each
 * acting on the owning HipriConnectionHelper.
 */
package com.htc.android.htcsetupwizard;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class HipriMessageHandler extends Handler {
    final HipriConnectionHelper owner;

    HipriMessageHandler(HipriConnectionHelper owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        Log.d(HipriConnectionHelper.TAG, "get Message " + msg.what);
        switch (msg.what) {
            case HipriConnectionHelper.MSG_START: {
                owner.requestNetwork(owner.owner.context);
                // An arg1 of -1 marks the timer armed by this start, so the timeout branch logs
                // it.
                Message m = Message.obtain(this, HipriConnectionHelper.MSG_TIME_OUT, -1, 0);
                sendMessageDelayed(m, HipriConnectionHelper.TIME_OUT);
            }
            break;
            case HipriConnectionHelper.MSG_TIME_OUT: {
                // Drops any other pending timeout so the owner's callback gets a single false
                // result.
                owner.handler.removeMessages(HipriConnectionHelper.MSG_TIME_OUT);
                if (msg.arg1 == -1) {
                    Log.w(HipriConnectionHelper.TAG, "time out!");
                }
                if (owner.owner.redirectCallback != null) {
                    owner.owner.redirectCallback.onResult(false);
                }
            }
            break;
            case HipriConnectionHelper.MSG_DESTROY: {
                // Removes pending timeouts first, so no false result arrives after the network has
                // been released.
                removeCallbacksAndMessages(null);
                owner.handler = null; //i.e. destroy
                owner.releaseNetwork(owner.owner.context);
            }
            break;
            default:
                break;
        }
    }
}
