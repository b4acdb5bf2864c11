/*
 * Drives the platform backup manager through its binder interface: one method turns on automatic
 * restore, the other opens a restore session for the current user and restores everything. The
 * open session is kept in a field so that the observer passed to the restore can end it once the
 * restore finishes. If the backup service can't be reached, both methods do nothing, and remote
 * errors are only logged.
 */
package com.htc.android.htcsetupwizard;

import android.app.backup.IBackupManager;
import android.app.backup.IRestoreObserver;
import android.app.backup.IRestoreSession;
import android.app.backup.RestoreSet;
import android.content.Context;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.util.Log;

public class GoogleRestore 
{
	private static final String TAG = "GoogleRestore";
	private static final boolean LOG = true;

	/**
	 * Set by startRestore and read later by RestoreObserver.restoreFinished; each call to
	 * startRestore overwrites it.
	 */
	private IRestoreSession mRestoreSession = null;
	
	/**
	 * Turns on automatic restore so the backup manager may restore
	 * the device content automatically.
	 */
	public void enableRestoreProvisioned()
	{
		IBackupManager bm = IBackupManager.Stub.asInterface(ServiceManager.getService(Context.BACKUP_SERVICE));
		if (bm != null)
		{
			try
			{
				bm.setAutoRestore(true);
			}
			catch (RemoteException exception)
			{
				Log.e(TAG, "enable Restore Provisioned exception: ", exception);
			}
		}
	}
	
	/**
	 * Restores everything from the restore set the backup manager holds for the system
	 * ("android"). With no such set, or when it can't start, the session is ended at once.
	 */
	public void startRestore()
	{
		IBackupManager bm = IBackupManager.Stub.asInterface(ServiceManager.getService(Context.BACKUP_SERVICE));
		if (bm != null)
		{
			try
			{
				long token = bm.getAvailableRestoreTokenForUser(UserHandle.myUserId(), "android");
				mRestoreSession = bm.beginRestoreSessionForUser(UserHandle.myUserId(), null, null);
				// A token of 0 skips restoreAll through short-circuiting, and a nonzero result
				// means the restore did not start; in either case the session is ended here, since
				// no finish callback will end it.
				if (mRestoreSession != null && (token == 0 || mRestoreSession.restoreAll(token, new RestoreObserver(), null) != 0))
				{
					mRestoreSession.endRestoreSession();
				}
			}
			catch (RemoteException exception)
			{
				Log.e(TAG, "start Restore exception: ", exception);
			}
		}
	}
	
    /**
     * Only restoreFinished acts; the other callbacks just log progress.
     */
    class RestoreObserver extends IRestoreObserver.Stub
    {
        boolean done;

        @Override
        public void restoreSetsAvailable(RestoreSet result[]) {

        }

        @Override
        public void restoreStarting(int numPackages) {
            if (LOG) Log.d(TAG, "restoreStarting " + numPackages);
        }

        @Override
        public void onUpdate(int nowBeingRestored, String currentPackage) {
            if (LOG) Log.d(TAG, "onUpdate " + nowBeingRestored);
        }

        @Override
        public void restoreFinished(int error) {
            if(LOG) Log.d(TAG, "restoreFinished");
            if (mRestoreSession != null)
            {
                try
                {
                    // Runs whatever error code arrives, so a failed restore still releases the
                    // session.
                    mRestoreSession.endRestoreSession();
                }
                catch (RemoteException exception)
                {
                    Log.e(TAG, "end Restore Session exception: ", exception);
                }
            }
        }
    }
}
