/*
 * Handler that reacts only to message 1001. It runs the cloud helper's failure callback on the
 * activity's UI thread and then asks the helper to clear its callbacks. The no-argument Handler
 * constructor ties it to the creating thread's looper, and other message codes are ignored.
 */
package com.htc.android.htcsetupwizard;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class VzwCloudTimeoutHandler extends Handler
{
    final VzwCloudHelper cloudHelper;

    VzwCloudTimeoutHandler(VzwCloudHelper cloudHelper)
    {
        super();
        this.cloudHelper = cloudHelper;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            default:
                return;
            case 1001: // waiting for the cloud service timed out
                Log.d("OOBE_VzwCloudHelper", "waiting for Vzw Cloud timeout!");
                // If onFailure is null, the timeout does nothing and the callbacks are left as
                // they are.
                if (cloudHelper.onFailure != null)
                {
                    cloudHelper.activity.runOnUiThread(cloudHelper.onFailure);
                    cloudHelper.clearCallbacks();
                }
                break;
        }
    }
}
