/*
 * Client side of IMigrationSystem, which forwards each call over the wrapped IBinder.
 */
package com.htc.migration;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class MigrationSystemProxy implements IMigrationSystem {
    private IBinder remote;

    MigrationSystemProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    @Override
    public void migrateData(String pkgName) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.htc.htcmigration.IMigrationSystem");
            data.writeString(pkgName);
            this.remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
