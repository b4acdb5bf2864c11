/*
 * Gives callers a blocking handle to the migration system service in another package. getService
 * starts a bind when none is pending or held, then blocks the calling thread until
 * MigrationServiceConnection stores the interface. Calling it on the main thread would therefore
 * block the thread that delivers onServiceConnected. release unbinds this helper's connection, and
 * the service is stopped once the count shared by all helpers reaches zero.
 */
package com.htc.android.htcsetupwizard;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.htc.migration.IMigrationSystem;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MigrationServiceHelper
{
  /**
   * Static, so it counts connections across every helper instance and decides when the service is
   * started and stopped.
   */
  private static int bindCount = 0;
  volatile boolean binding;
  IBinder binder;
  Condition bound;
  Lock lock = new ReentrantLock();
  volatile IMigrationSystem service = null;
  private Context context;
  private ServiceConnection connection;

  public MigrationServiceHelper(Context context)
  {
    this.bound = this.lock.newCondition();
    this.context = context;
  }

  private boolean bind()
  {
    Log.d("OOBE_MigrationServiceHelper", "bindService");
    this.lock.lock();
    this.binding = true;
    Intent intent;
    // For the first connection the service is started as well as bound, so it keeps running across
    // unbind and rebind until release stops it.
    if (bindCount == 0)
    {
      intent = new Intent();
      intent.setClassName("com.htc.CustomizationSetup", "com.htc.htcmigration.MigrationSystem");
      this.context.startService(intent);
    }
    try
    {
      // Any earlier connection is unbound first, so this helper holds at most one.
      if (this.connection != null)
      {
        this.context.unbindService(this.connection);
        bindCount--;
      }
      this.connection = new MigrationServiceConnection(this);
      intent = new Intent();
      intent.setClassName("com.htc.CustomizationSetup", "com.htc.htcmigration.MigrationSystem");
      boolean bindStarted = this.context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE);
      if (!bindStarted)
      {
        Log.w("OOBE_MigrationServiceHelper", "ServiceNotFound");
        this.binding = false;
      }
      bindCount++;
      return bindStarted;
    }
    finally
    {
      this.lock.unlock();
    }
  }

  private void waitForBinding()
  {
    Log.d("OOBE_MigrationServiceHelper", "waitBinding");
    // When the service is already set, it is returned without taking the lock.
    if (this.service == null)
    {
      this.lock.lock();
      // The loop re-checks after every wakeup; an interrupt is logged and waiting resumes.
      while (this.service == null)
      {
        try
        {
          this.bound.await();
        }
        catch (InterruptedException e)
        {
          Log.d("OOBE_MigrationServiceHelper", "InterruptedException: ", e);
        }
      }
      this.lock.unlock();
      Log.d("OOBE_MigrationServiceHelper", "waitBinding end");
    }
  }

  public IMigrationSystem getService()
  {
    IMigrationSystem result;
    // A pending bind or a held service only needs waiting. Otherwise bind() is tried, and when
    // bindService finds no service, null is returned.
    if ((this.binding) || (this.service != null) || (bind()))
    {
      waitForBinding();
      result = this.service;
    }
    else
    {
      result = null;
    }
    return result;
  }

  public void release()
  {
    Log.d("OOBE_MigrationServiceHelper", "release count=" + bindCount);
    this.lock.lock();
    try
    {
      if (this.connection != null)
      {
        bindCount--;
        this.context.unbindService(this.connection);
        this.connection = null;
        this.service = null;
      }
    }
    finally
    {
      this.lock.unlock();
      // stopService is called only when no helper holds a connection any more.
      if (bindCount == 0)
      {
        Intent intent = new Intent();
        intent.setClassName("com.htc.CustomizationSetup", "com.htc.htcmigration.MigrationSystem");
        this.context.stopService(intent);
      }
    }
  }
}
