/*
 * Runs as a sticky background service that tracks whether device setup has been completed and can
 * request a shutdown without confirmation. Work is driven by a handler on its own
 * foreground-priority thread, and the first start checks which setup packages exist and queues
 * message 1 to that handler. The package-level helpers read and persist setup state through
 * settingsAccess, arm or cancel a 60-minute alarm broadcast, schedule a one-second check of the
 * top running task, and launch the shutdown request. The started flag and the lock are static, so
 * all instances share them.
 */
package com.htc.android.htcsetupwizard;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import java.util.List;

public class AutoShutdownService extends Service {
    /**
     * The lock is static so that every instance synchronizes on one object when touching
     * isAttMonitorSet.
     */
    private static byte[] sLock = new byte[0];
    /**
     * Stays true across repeated onStartCommand calls until onDestroy resets it.
     */
    private static boolean sIsStarted = false;
    boolean enabled = true;
    Context context = null;
    private HandlerThread handlerThread = null;
    Handler handler = null;
    /**
     * 3600000 ms is 60 minutes from arming until the timeout alarm fires.
     */
    private final int oobeTimeoutMs = 3600000;
    /**
     * Tracks only alarms armed by this instance; cancel is skipped while this is false.
     */
    private boolean isAlarmSet = false;
    private boolean isOobeInstalled = false;
    private final int attCheckDelayMs = 1000;
    /**
     * Prevents posting a second AttTimeoutRunnable while this flag is set.
     */
    private boolean isAttMonitorSet = false;
    ScreenStateReceiver screenStateReceiver = null;
    OobeTimeoutReceiver oobeTimeoutReceiver = null;
    boolean isAttInstalled = false;
    SettingsSystemAccess settingsAccess = null;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v("AutoShutdownService", "onCreate() ++ " + Integer.toString(oobeTimeoutMs));
        // Handler work runs on this thread rather than the main thread; onDestroy quits it.
        this.handlerThread = new HandlerThread("AutoShutdownService", Process.THREAD_PRIORITY_FOREGROUND);
        this.handlerThread.start();
        this.handler = new AutoShutdownHandler(this, this.handlerThread.getLooper());
        this.context = getApplicationContext();
        // settingsAccess must exist before any status check, because every check reads through it.
        this.settingsAccess = new SettingsSystemAccess(this, this.context.getContentResolver());
        Log.v("AutoShutdownService", "onCreate() --");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.w("AutoShutdownService", "onStartCommand() ++");
        // Only the first start after creation or destroy checks the packages and queues message 1;
        // later starts only log.
        if (!sIsStarted) {
            this.isOobeInstalled = isPackageInstalled("com.htc.android.htcsetupwizard");
            this.isAttInstalled = isPackageInstalled("com.synchronoss.dcs.att.r2g");
            if (this.handler != null) {
                Log.v("AutoShutdownService", "onStartCommand(): Send message to check the OOBE status.");
                // Removing before sending keeps at most one message 1 queued.
                this.handler.removeMessages(1);
                this.handler.sendEmptyMessage(1);
            }
        }
        sIsStarted = true;
        Log.w("AutoShutdownService", "onStartCommand() --");
        // The system recreates the service after killing it.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.e("AutoShutdownService", "No support onBind, throw exception.");
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        Log.w("AutoShutdownService", "onDestroy() ++");
        // Each receiver is unregistered only if its field was assigned; a null field means there
        // is nothing to remove.
        if (this.screenStateReceiver != null) {
            if (this.context != null) {
                this.context.unregisterReceiver(this.screenStateReceiver);
            }
        }
        if (this.oobeTimeoutReceiver != null) {
            if (this.context != null) {
                this.context.unregisterReceiver(this.oobeTimeoutReceiver);
            }
        }
        if (this.handler != null) {
            // All pending messages and callbacks, including any posted AttTimeoutRunnable, are
            // dropped before the thread is asked to quit.
            this.handler.removeCallbacksAndMessages(null);
        }
        if (this.handlerThread != null) {
            this.handlerThread.quitSafely();
        }
        // Reset so that the next onStartCommand repeats the package checks.
        sIsStarted = false;
        super.onDestroy();
        Log.w("AutoShutdownService", "onDestroy() --");
    }

    /**
     * Returns true only when getApplicationInfo finds the package. An unknown name is caught and
     * logged as false, and a null PackageManager also gives false.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = this.context.getPackageManager();
        ApplicationInfo info = null;
        if (pm != null) {
            try {
                info = pm.getApplicationInfo(packagename, 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.w("AutoShutdownService", "checkIfPackageInstalled: " + packagename + " => Not found, " + e.toString());
                return false;
            }
        }
        if (info != null) {
            Log.w("AutoShutdownService", "checkIfPackageInstalled: " + info.toString());
            return true;
        }
        return false;
    }

    /**
     * Returns true unless setup looks unfinished. A persisted done or operated flag, or a missing
     * setup wizard package, ends the check at true. Otherwise an OOBE_USER_OPERATED value of 1 is
     * persisted as operated and returns true. The remaining case defers to isOobeDoneInternal. For
     * example, both flags 0, the package installed, OOBE_USER_OPERATED 0 and a setup component
     * enabled give false.
     */
    final boolean isOobeStatusFinished() {
        Log.v("AutoShutdownService", "checkIfOOBEStatusFinished ++");
        int isOOBEDone = this.settingsAccess.getInt("autoshutdown.oobe.done", 0);
        int isOOBEOperated = this.settingsAccess.getInt("autoshutdown.oobe.operated", 0);
        boolean isDone = true;
        if (isOOBEDone != 1 && isOOBEOperated != 1 && this.isOobeInstalled) {
            Log.v("AutoShutdownService", "checkIfOOBEStatusFinished: start the check");
            if (this.settingsAccess.getInt("OOBE_USER_OPERATED", -1) == 1) {
                Log.w("AutoShutdownService", "checkIfOOBEStatusFinished: setupWizard record as operated.");
                // Persisted so that later calls take the short path above.
                this.settingsAccess.setInt("autoshutdown.oobe.operated", 1);
            } else if (!isOobeDoneInternal()) {
                Log.v("AutoShutdownService", "checkIfOOBEStatusFinished --");
                isDone = false;
            }
        } else {
            Log.w("AutoShutdownService", "checkIfOOBEStatusFinished: oobeDone = " + isOOBEDone + " , oobeOperated = " + isOOBEOperated + " , mbIsOOBEInstalled = " + this.isOobeInstalled);
        }
        return isDone;
    }

    /**
     * Returns true when OOBE_USER_OPERATED was never written (read as -1), and in that case also
     * persists the operated flag. Any stored value, even 0, returns false.
     */
    final boolean isBeforeOobeLaunch() {
        boolean isBeforeLaunch = true;
        Log.v("AutoShutdownService", "isBeforeHtcOOBELaunch ++");
        if (this.settingsAccess.getInt("OOBE_USER_OPERATED", -1) == -1) {
            Log.w("AutoShutdownService", "isBeforeHtcOOBELaunch: timeout but SetupWizard isn't operated.");
            this.settingsAccess.setInt("autoshutdown.oobe.operated", 1);
        } else {
            Log.v("AutoShutdownService", "isBeforeHtcOOBELaunch --");
            isBeforeLaunch = false;
        }
        return isBeforeLaunch;
    }

    /**
     * device_provisioned equal to 1 means done. Otherwise setup counts as done only when neither
     * setup wizard component is enabled, and that result is persisted so later status checks stop
     * early.
     */
    private boolean isOobeDoneInternal() {
        boolean isDone = true;
        Log.v("AutoShutdownService", "isOOBEDoneInternal ++");
        if (Settings.Global.getInt(this.context.getContentResolver(), "device_provisioned", 0) == 1) {
            Log.w("AutoShutdownService", "isOOBEDoneInternal: DEVICE_PROVISIONED");
            isDone = true;
        } else if (Util.isComponentEnabled(this, Util.googleSetupWizardComponent) || Util.isComponentEnabled(this, Util.htcSetupWizardComponent)) {
            Log.v("AutoShutdownService", "isOOBEDoneInternal --");
            isDone = false;
        } else {
            this.settingsAccess.setInt("autoshutdown.oobe.done", 1);
        }
        return isDone;
    }

    final void startMonitorOobeStatus() {
        Log.v("AutoShutdownService", "startMonitorOOBEStatus ++");
        try {
            AlarmManager alarmMgr = (AlarmManager) this.context.getSystemService("alarm");
            if (alarmMgr != null) {
                // Uses the same action and request code 0 as clearMonitorOobeStatus, so both build
                // matching PendingIntents and cancel reaches the armed alarm.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, 0, new Intent("com.htc.oobe.OOBE_TIMEOUT"), PendingIntent.FLAG_IMMUTABLE);
                // Any earlier alarm is cancelled first, so calling this again restarts the
                // 60-minute window from now.
                if (this.isAlarmSet) {
                    alarmMgr.cancel(pendingIntent);
                    this.isAlarmSet = false;
                }
                long triggerTime = SystemClock.elapsedRealtime() + oobeTimeoutMs;
                Log.w("AutoShutdownService", "startMonitorOOBEStatus: monitor time=" + triggerTime);
                // Elapsed-realtime with wakeup, matching the elapsedRealtime base.
                // Wall-clock changes don't move the alarm, and it fires even in idle mode.
                alarmMgr.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, pendingIntent);
                this.isAlarmSet = true;
            }
        } catch (Exception e) {
            Log.e("AutoShutdownService", "startMonitorOOBEStatus: monitor exception=" + e);
        }
        Log.v("AutoShutdownService", "startMonitorOOBEStatus --");
    }

    final void clearMonitorOobeStatus() {
        Log.v("AutoShutdownService", "clearMonitorOOBEStatus ++");
        try {
            AlarmManager alarmMgr = (AlarmManager) this.context.getSystemService("alarm");
            if (alarmMgr != null) {
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, 0, new Intent("com.htc.oobe.OOBE_TIMEOUT"), PendingIntent.FLAG_IMMUTABLE);
                // Cancels only when this instance armed the alarm; a null AlarmManager or a false
                // flag leaves nothing to do.
                if (this.isAlarmSet) {
                    Log.w("AutoShutdownService", "clearMonitorOOBEStatus: cancel alarm.");
                    alarmMgr.cancel(pendingIntent);
                    this.isAlarmSet = false;
                }
            }
        } catch (Exception e) {
            Log.e("AutoShutdownService", "clearMonitorOOBEStatus: e=" + e);
        }
        Log.v("AutoShutdownService", "clearMonitorOOBEStatus --");
    }

    final void setMonitorAttOobeStatus() {
        Log.i("AutoShutdownService", "setMonitorATTOOBEStatus ++");
        // A null handler or an already-set flag posts nothing. Otherwise one AttTimeoutRunnable is
        // posted 1000 ms out and the flag is set, both under sLock.
        synchronized (sLock) {
            if (this.handler == null || this.isAttMonitorSet) {
                Log.e("AutoShutdownService", "setMonitorATTOOBEStatus: the handler is invalid.");
            } else {
                this.handler.postDelayed(new AttTimeoutRunnable(this), attCheckDelayMs);
                this.isAttMonitorSet = true;
            }
        }
        Log.i("AutoShutdownService", "setMonitorATTOOBEStatus --");
    }

    final void clearMonitorAttOobeStatus() {
        Log.i("AutoShutdownService", "clearMonitorATTOOBEStatus ++");
        synchronized (sLock) {
            // Clears only the flag, under the same lock. A runnable that was already posted stays
            // queued, and a later setMonitorAttOobeStatus may post another.
            this.isAttMonitorSet = false;
        }
        Log.i("AutoShutdownService", "clearMonitorATTOOBEStatus --");
    }

    final boolean isAttOobeOperated() {
        boolean isOperated = false;
        try {
            // getRunningTasks(1) asks for the single top task, and its top activity is what gets
            // compared.
            List<ActivityManager.RunningTaskInfo> taskInfo = ((ActivityManager) getSystemService("activity")).getRunningTasks(1);
            if (taskInfo.size() == 0) {
                Log.w("AutoShutdownService", "isATTOOBEOperated:: taskInfo size is 0");
            } else {
                ComponentName componentInfo = taskInfo.get(0).topActivity;
                Log.i("AutoShutdownService", "isATTOOBEOperated:: the current activity" + componentInfo.toShortString());
                // Returns true only for this exact component. Activities that match the substring
                // check below are only logged, and any exception yields false.
                if (componentInfo.flattenToString().equals("com.synchronoss.dcs.att.r2g/com.synchronoss.dcs.DCSWifiNetworkSelector")) {
                    Log.w("AutoShutdownService", "isATTOOBEOperated:: the current activity is ATT R2G Wifi page.");
                    isOperated = true;
                } else if (componentInfo.toShortString().contains("att.r2g")) {
                    Log.w("AutoShutdownService", "isATTOOBEOperated:: " + componentInfo.toShortString());
                }
            }
        } catch (Exception e) {
            Log.e("AutoShutdownService", "isATTOOBEOperated: e=" + e);
        }
        return isOperated;
    }

    final void startShutdownDevice() {
        Log.w("AutoShutdownService", "startShutdownDevice ++");
        // Drops any pending message 2 before requesting shutdown.
        this.handler.removeMessages(2);
        Intent intent = new Intent("android.intent.action.ACTION_REQUEST_SHUTDOWN");
        // KEY_CONFIRM set to false requests shutdown with no confirmation prompt.
        intent.putExtra("android.intent.extra.KEY_CONFIRM", false);
        // Needed when starting an activity from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
        Log.w("AutoShutdownService", "startShutdownDevice --");
    }
}
