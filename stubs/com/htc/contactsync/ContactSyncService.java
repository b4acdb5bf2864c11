// Stand-in for the contact-sync (backup assistant) service's binder interface: the calls the setup
// wizard makes on the bound service.
package com.htc.contactsync;

import android.os.IInterface;
import android.os.RemoteException;

public interface ContactSyncService extends IInterface {
    int getSyncState() throws RemoteException;

    boolean isSyncEnabled() throws RemoteException;

    boolean isSyncing() throws RemoteException;

    String getAccountName() throws RemoteException;

    void startSync() throws RemoteException;
}
