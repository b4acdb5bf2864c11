package com.htc.android.htcsetupwizard.activity;

import android.os.Binder;
import android.os.IBinder;
import com.htc.contactsync.ContactSyncService;

/**
 * Test side: an in-process contact-sync (backup assistant) service answering with a set sync
 * state, bound where the wizard binds the real one.
 */
public class FakeBackupAssistantFixture extends Binder implements ContactSyncService {
    public volatile int syncState;
    public volatile boolean syncing;

    public FakeBackupAssistantFixture(int syncState) {
        this.syncState = syncState;
        attachInterface(this, "com.htc.contactsync.ContactSyncService");
    }

    @Override
    public int getSyncState() {
        return syncState;
    }

    @Override
    public boolean isSyncEnabled() {
        return false;
    }

    @Override
    public boolean isSyncing() {
        return syncing;
    }

    @Override
    public String getAccountName() {
        return "ba-user";
    }

    @Override
    public void startSync() {
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
