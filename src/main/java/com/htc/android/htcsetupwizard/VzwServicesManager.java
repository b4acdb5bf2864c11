/*
 * Sets up and tears down this activity's account services. start applies a two-minute screen delay
 * unless the constructor flag says to skip it, then takes one of three paths. A model flagged
 * isModelPP binds nothing; otherwise a resolvable contact sync service is bound and marks the BA
 * flow, and if none resolves, the shared cloud helper is reused or created. stop reverses this: it
 * restores the screen delay and disables NFC under isCustomer13, unbinds, and stops the cloud
 * helper.
 */
package com.htc.android.htcsetupwizard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.util.Log;

import com.htc.hdk.HDKException;
import com.htc.contactsync.ContactSyncService;
import com.htc.lib3.power.ScreenDelayController;

public class VzwServicesManager
{
    /**
     * Static, so it is shared across instances; VzwBaServiceConnection sets it on connect and
     * clears it on disconnect.
     */
    static ContactSyncService baInterface;
    ServiceConnection connection;
    private Activity activity;
    private VzwCloudHelper cloudHelper;
    /**
     * Holds the constructor's needExtendScreenOffTimeout; when it is true, neither start nor stop
     * touches the screen delay or NFC.
     */
    private boolean skipScreenTimeout = false;
    private boolean baFlowActive = false;

    public static ContactSyncService getBaInterface()
    {
        return baInterface;
    }

    public VzwServicesManager(Activity activity, boolean needExtendScreenOffTimeout)
    {
        this.activity = activity;
        this.skipScreenTimeout = needExtendScreenOffTimeout;
    }

    public boolean isBaFlow()
    {
        return this.baFlowActive;
    }

    public VzwCloudHelper getCloudHelper()
    {
        return this.cloudHelper;
    }

    public void start(Bundle savedState)
    {
        Intent serviceIntent;
        if (!this.skipScreenTimeout)
            setScreenOffTimeout(120000); // two minutes
        // Skips both service paths, so on a fresh instance isBaFlow stays false and getCloudHelper
        // returns null.
        if (ProjectConfig.isModelPP)
        {
            Log.w("OOBE_VzwServices", "Prepaid sku");
        }
        else
        {
            serviceIntent = Util.resolveServiceIntent(this.activity, "com.htc.vzwba.contactsync");
            if (serviceIntent != null)
            {
                Log.w("OOBE_VzwServices", "BuA flow");
                this.baFlowActive = true;
                this.connection = new VzwBaServiceConnection(this);
                // BIND_AUTO_CREATE creates the service if needed. The interface arrives later
                // through the connection callback, so getBaInterface can still be null right after
                // start.
                this.activity.bindService(serviceIntent, this.connection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                Log.w("OOBE_VzwServices", "Cloud flow");
                this.baFlowActive = false;
                // Reuses the shared instance when getInstance returns one; otherwise it builds a
                // new helper for this activity.
                this.cloudHelper = VzwCloudHelper.getInstance();
                if (this.cloudHelper == null)
                    this.cloudHelper = new VzwCloudHelper(this.activity);
            }
        }
    }

    public void stop(boolean keepScreenTimeout)
    {
        // Without isCustomer13, the two-minute delay applied by start is left in place here.
        if ((!keepScreenTimeout) && (!this.skipScreenTimeout) && (ProjectConfig.isCustomer13))
            setScreenOffTimeout(-1);
        if ((ProjectConfig.isCustomer13) && (!this.skipScreenTimeout))
            Util.disableNfc(this.activity);
        if (this.connection != null)
        {
            try
            {
                // unbindService throws IllegalArgumentException when the connection is not bound.
                // The exception is caught and logged so teardown still reaches the cloud helper.
                this.activity.unbindService(this.connection);
            }
            catch (IllegalArgumentException e)
            {
                Log.w("OOBE_VzwServices", "IllegalArgumentException: " + e);
            }
        }
        if (this.cloudHelper != null)
        {
            this.cloudHelper.stopCloud();
            // Clearing the reference makes a repeated stop skip stopCloud and makes getCloudHelper
            // return null.
            this.cloudHelper = null;
        }
    }

    private void setScreenOffTimeout(int timeout)
    {
        Log.i("OOBE_VzwServices", "setScreenOffTimeoutAlways: " + timeout);
        // A new controller is made on every call. An HDKException is logged and swallowed, so a
        // failed delay change never interrupts start or stop.
        ScreenDelayController screenDelayController = new ScreenDelayController(this.activity);
        try
        {
            screenDelayController.setScreenDelayAlways(timeout, false);
            return;
        }
        catch (HDKException e)
        {
            Log.w("OOBE_VzwServices", "HDKException: " + e.getMessage());
        }
    }
}
