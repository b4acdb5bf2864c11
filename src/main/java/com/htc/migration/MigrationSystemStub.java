/*
 * Server side of IMigrationSystem: subclasses implement migrateData, and onTransact unpacks
 * incoming parcels into that call. asInterface gives callers an IMigrationSystem for any binder.
 */
package com.htc.migration;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class MigrationSystemStub extends Binder implements IMigrationSystem {
    /**
     * A null binder gives null. A binder whose local interface for the descriptor is an
     * IMigrationSystem is returned as is, so in-process calls skip parceling. Any other binder is
     * wrapped in a MigrationSystemProxy.
     */
    public static IMigrationSystem asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface("com.htc.htcmigration.IMigrationSystem");
        if (iin == null || !(iin instanceof IMigrationSystem)) {
            return new MigrationSystemProxy(obj);
        }
        return (IMigrationSystem) iin;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            // The code must match the one the proxy sends; enforceInterface rejects parcels whose
            // token differs from the descriptor.
            case IBinder.FIRST_CALL_TRANSACTION:
                data.enforceInterface("com.htc.htcmigration.IMigrationSystem");
                migrateData(data.readString());
                reply.writeNoException();
                return true;
            // Answers the descriptor query without enforcing a token; unknown codes fall through
            // to Binder.
            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString("com.htc.htcmigration.IMigrationSystem");
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
