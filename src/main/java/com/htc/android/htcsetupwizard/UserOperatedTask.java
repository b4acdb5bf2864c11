/*
 * Marks setup as user-operated by setting OOBE_USER_OPERATED to 1 in system settings, writing only
 * when the stored value differs (a missing key reads as -1). It then stops AutoShutdownService; a
 * failure to stop it is only logged and leaves the flag set.
 */
package com.htc.android.htcsetupwizard;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

final class UserOperatedTask implements Runnable {
    final ContentResolver resolver;
    final String tag;
    final Context context;

    UserOperatedTask(final ContentResolver resolver, final String tag, final Context context) {
        this.resolver = resolver;
        this.tag = tag;
        this.context = context;
    }

    @Override
    public void run() {
        int userOperated = Settings.System.getInt(resolver, "OOBE_USER_OPERATED", -1);

        if (1 != userOperated) {
            Log.i(tag, "set user operated 1");
            Settings.System.putInt(resolver, "OOBE_USER_OPERATED", 1);
        }
        // Runs even when the flag was already 1, so the service is stopped on every call.
        try {
            Log.w(tag, "setUserOperated: stop Autoshutdown service");
            Intent i = new Intent(context, AutoShutdownService.class);
            context.stopService(i);
        } catch (Exception e) {
            Log.e(tag, "setUserOperated: Exception at stop service " + e.getMessage());
        }
    }
}
