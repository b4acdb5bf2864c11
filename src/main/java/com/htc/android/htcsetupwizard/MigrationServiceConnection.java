/*
 * Completes a bind started by MigrationServiceHelper. Under the helper's lock, it stores the
 * service interface, wakes threads blocked in waitForBinding and clears the binding flag. On
 * disconnect it nulls the service, so the next getService call binds again.
 */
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

  MigrationServiceConnection(MigrationServiceHelper helper)
  {
    this.helper = helper;
  }

  public void onServiceConnected(ComponentName name, IBinder binder)
  {
    Log.d("OOBE_MigrationServiceHelper", "onServiceConnected");
    try
    {
      this.helper.lock.lock();
      this.helper.service = MigrationSystemStub.asInterface(binder);
      this.helper.bound.signalAll();
      this.helper.binder = binder;
    }
    finally
    {
      // binding is cleared in finally, so getService can bind again even if asInterface throws.
      this.helper.binding = false;
      this.helper.lock.unlock();
    }
  }

  public void onServiceDisconnected(ComponentName name)
  {
    this.helper.lock.lock();
    this.helper.service = null;
    this.helper.binding = false;
    this.helper.lock.unlock();
  }
}
