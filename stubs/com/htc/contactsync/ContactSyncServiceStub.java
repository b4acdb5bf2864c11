// Stand-in for the contact-sync service's binder stub: turns the bound service's IBinder into a
// ContactSyncService, local when in process, else a proxy whose calls go across the binder.
package com.htc.contactsync;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ContactSyncServiceStub {
    static final String DESCRIPTOR = "com.htc.contactsync.ContactSyncService";

    public static ContactSyncService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof ContactSyncService) {
            return (ContactSyncService) local;
        }
        return new Proxy(binder);
    }

    private static class Proxy implements ContactSyncService {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        // Sends call number code with no arguments; the caller reads and recycles the reply.
        private Parcel call(int code) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                remote.transact(IBinder.FIRST_CALL_TRANSACTION + code, data, reply, 0);
                reply.readException();
                return reply;
            } catch (RemoteException | RuntimeException e) {
                reply.recycle();
                throw e;
            } finally {
                data.recycle();
            }
        }

        private int callInt(int code) throws RemoteException {
            Parcel reply = call(code);
            int result = reply.readInt();
            reply.recycle();
            return result;
        }

        @Override
        public int getSyncState() throws RemoteException {
            return callInt(0);
        }

        @Override
        public boolean isSyncEnabled() throws RemoteException {
            return callInt(1) != 0;
        }

        @Override
        public boolean isSyncing() throws RemoteException {
            return callInt(2) != 0;
        }

        @Override
        public String getAccountName() throws RemoteException {
            Parcel reply = call(3);
            String result = reply.readString();
            reply.recycle();
            return result;
        }

        @Override
        public void startSync() throws RemoteException {
            call(4).recycle();
        }
    }
}
