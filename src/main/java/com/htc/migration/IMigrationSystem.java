/*
 * Binder interface with a single remote call that takes one string.
 */
package com.htc.migration;

import android.os.IInterface;
import android.os.RemoteException;

public interface IMigrationSystem extends IInterface {
    void migrateData(String str) throws RemoteException;
}
