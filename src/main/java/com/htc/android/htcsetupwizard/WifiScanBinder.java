/*
 * Binder tied to the Wi-Fi scan service. It handles every transaction with the default Binder
 * behaviour and keeps a final reference to the service.
 */
package com.htc.android.htcsetupwizard;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

class WifiScanBinder extends Binder
{
    final WIFIScanAPService service;

    WifiScanBinder(WIFIScanAPService service)
    {
        super();
        this.service = service;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException
    {
        return super.onTransact(code, data, reply, flags);
    }
}
