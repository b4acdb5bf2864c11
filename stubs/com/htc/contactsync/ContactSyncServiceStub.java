// Stand-in for the contact-sync service's binder stub: turns the bound service's IBinder into a
// ContactSyncService. Only a service in this process answers; the real service's wire protocol is
// not known here, so a remote binder gives none, as on a device without that service.
package com.htc.contactsync;

import android.os.IBinder;
import android.os.IInterface;

public abstract class ContactSyncServiceStub {
    static final String DESCRIPTOR = "com.htc.contactsync.ContactSyncService";

    public static ContactSyncService asInterface(IBinder binder) {
        IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
        return local instanceof ContactSyncService ? (ContactSyncService) local : null;
    }
}
