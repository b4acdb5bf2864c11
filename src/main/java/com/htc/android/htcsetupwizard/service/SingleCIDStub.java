/*
 * Binder stub that unpacks incoming transactions and forwards them to the abstract
 * ISingleCIDService methods that subclasses implement. The constructor registers this object under
 * the interface descriptor, so callers in the same process get it back directly from
 * queryLocalInterface.
 */
package com.htc.android.htcsetupwizard.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class SingleCIDStub extends Binder implements ISingleCIDService {

    public SingleCIDStub() {
        attachInterface(this, "com.htc.android.htcsetupwizard.service.ISingleCIDService");
    }

    public IBinder asBinder() {
        return this;
    }

    /**
     * Code 1 reads a string, calls writePropPath and replies with 1 or 0. Code 2 reads a string
     * and calls resetLocationManager, sending an empty reply. enforceInterface rejects both when
     * the parcel lacks the matching interface token.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean success = true;
        switch(code) {
            case 1: {
                data.enforceInterface("com.htc.android.htcsetupwizard.service.ISingleCIDService");
                String s = data.readString();
                boolean ret;
                ret = writePropPath(s);
                reply.writeNoException();
                reply.writeInt(ret ? 1 : 0);
                break;
            }
            case 2: {
                data.enforceInterface("com.htc.android.htcsetupwizard.service.ISingleCIDService");
                String s = data.readString();
                resetLocationManager(s);
                reply.writeNoException();
                break;
            }
            // Replies with only the descriptor string, without the no-exception header.
            case 1598968902:
                reply.writeString("com.htc.android.htcsetupwizard.service.ISingleCIDService");
                break;
            // Unknown codes go to Binder's default handling, and its return value is passed back.
            default:
                success = super.onTransact(code, data, reply, flags);
        }
        return success;
    }
}
