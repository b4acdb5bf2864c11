/*
 * Service connection that stores the bound contact sync interface in VzwServicesManager's static
 * baInterface on connect and sets it back to null on disconnect. Because the field is static,
 * every VzwServicesManager instance sees the same value. Callers must handle null before binding
 * completes and after a disconnect.
 */
package com.htc.android.htcsetupwizard;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.htc.contactsync.ContactSyncServiceStub;

class VzwBaServiceConnection
    implements ServiceConnection
{
    final VzwServicesManager owner;

    VzwBaServiceConnection(VzwServicesManager owner)
    {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder)
    {
        VzwServicesManager.baInterface = ContactSyncServiceStub.asInterface(binder);
        Log.i("OOBE_VzwServices", "onServiceConnected: mBAInterface = " + VzwServicesManager.getBaInterface());
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        Log.d("OOBE_VzwServices", "onServiceDisconnected: " + owner.connection);
        VzwServicesManager.baInterface = null;
    }
}
