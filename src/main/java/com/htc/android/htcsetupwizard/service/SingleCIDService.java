/*
 * Bound service that hands out a SingleCIDBinder as its IBinder and stays in the foreground while
 * it is alive. onCreate registers a minimum-importance notification channel and starts foreground
 * with a notification on it; onDestroy removes that notification.
 */
package com.htc.android.htcsetupwizard.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.Util;

public class SingleCIDService extends Service
{
    /**
     * A single binder per service instance, built with this service so binder calls can reach its
     * system services.
     */
    private final SingleCIDStub binder = new SingleCIDBinder(this);

    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void onCreate() {
        Log.d("OOBE_SingleCIDService", "onCreate");
        // The channel has to exist before startForeground, since the notification is built with
        // the same channel id.
        getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
            "OOBE_SingleCIDService", getString(R.string.htc_private_app), NotificationManager.IMPORTANCE_MIN));
        startForeground(R.string.htc_private_app, new Notification.Builder(this, "OOBE_SingleCIDService")
            .setSmallIcon(android.R.drawable.stat_sys_warning)
            .setColor(Util.getThemeColor(this))
            .build());
        super.onCreate();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("OOBE_SingleCIDService", "onStartCommand");
        // Start requests only log. START_NOT_STICKY means the system does not recreate the service
        // after killing it unless new start intents are pending.
        return Service.START_NOT_STICKY;
    }

    public void onDestroy() {
        Log.d("OOBE_SingleCIDService", "onDestroy");
        stopForeground(true);
        super.onDestroy();
    }
}
