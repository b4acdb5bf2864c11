package com.htc.android.htcsetupwizard;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.htc.migration.MigrationSystemStub;

class MigrationServiceConnection
  implements ServiceConnection
{
  final MigrationServiceHelper helper;

  MigrationServiceConnection(MigrationServiceHelper paramMigrationServiceHelper)
  {
    this.helper = paramMigrationServiceHelper;
  }

  /**
   * Publishes the interface under the helper's lock and wakes every waiter. binding is cleared in
   * finally, so it resets even if asInterface throws.
   */
  public void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    Log.d("OOBE_MigrationServiceHelper", "onServiceConnected");
    try
    {
      this.helper.lock.lock();
      this.helper.service = MigrationSystemStub.asInterface(paramIBinder);
      this.helper.bound.signalAll();
      this.helper.binder = paramIBinder;
    }
    finally
    {
      this.helper.binding = false;
      this.helper.lock.unlock();
    }
  }

  /**
   * A disconnect clears service, so the next getService call binds again.
   */
  public void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.helper.lock.lock();
    this.helper.service = null;
    this.helper.binding = false;
    this.helper.lock.unlock();
  }
}
