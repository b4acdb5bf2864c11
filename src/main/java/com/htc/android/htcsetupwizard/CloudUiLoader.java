/*
 * Runs on the helper's loader thread and reads a language-specific JSON user-flow asset from
 * another installed application's resources. It passes the text to VzwCloudHelper.parseCloudJson,
 * then posts the helper's success or failure callback to the activity's UI thread. Both paths
 * remove the pending 1001 timeout message. The finally block resets helper.loaderThread under
 * helper.lock, so a later requestUi can start a new loader.
 */
package com.htc.android.htcsetupwizard;

import android.util.Log;

import java.io.InputStream;
import java.util.Locale;

class CloudUiLoader implements Runnable {
    final VzwCloudHelper helper;

    CloudUiLoader(final VzwCloudHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        try {
            String language = Locale.getDefault().getLanguage();
            Log.w("OOBE_VzwCloudHelper", "Language: " + language);
            // Only Spanish has its own asset; every other language falls back to the English flow.
            String userFlowName = "es".equals(language) ? "es_hux_userflow_no_google_contact.json"
                    : "en_hux_userflow_no_google_contact.json";
            InputStream is = helper.context.getPackageManager()
                    .getResourcesForApplication("com.vcast.mediamanager").getAssets()
                    .open(userFlowName);
            byte[] buffer;
            try {
                int size = is.available();
                buffer = new byte[size];
                is.read(buffer);
            } finally {
                is.close();
            }
            String jsonUi = new String(buffer);
            helper.handler.removeMessages(1001);
            helper.language = language;
            helper.parseCloudJson(jsonUi);
        } catch (Exception e) {
            Log.w("OOBE_VzwCloudHelper", e);
            helper.handler.removeMessages(1001);
            // Callbacks are skipped once the activity is destroyed. They are cleared after
            // posting, so each runs at most once per request.
            if (helper.onFailure != null && !helper.activity.isDestroyed()) {
                helper.activity.runOnUiThread(helper.onFailure);
                helper.clearCallbacks();
            }
            return;
        } finally {
            synchronized (helper.lock) {
                helper.loaderThread = null;
            }
        }
        if (helper.onSuccess != null && !helper.activity.isDestroyed()) {
            helper.activity.runOnUiThread(helper.onSuccess);
            helper.clearCallbacks();
        }
    }
}
