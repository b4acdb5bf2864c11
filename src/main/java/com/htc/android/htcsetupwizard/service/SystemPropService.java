/*
 * Sets one system property per intent, taking the key and value from the "prop_key" and
 * "prop_value" extras, on the IntentService worker thread.
 */
package com.htc.android.htcsetupwizard.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

public class SystemPropService extends IntentService {

    public SystemPropService() {
        super("SystemPropService");
    }

    public SystemPropService(String name) {
        super(name);
    }

    protected void onHandleIntent(Intent intent) {
        String key;
        String val;

        // Null intents and empty or missing keys are logged and ignored; the value is passed as it
        // is, even when null.
        if (intent == null) {
            Log.w("OOBE_SystemPropService", "onHandleIntent get null intent");
            return;
        }

        key = intent.getStringExtra("prop_key");
        if (TextUtils.isEmpty(key)) {
            Log.w("OOBE_SystemPropService", "empty key");
            return;
        }

        val = intent.getStringExtra("prop_value");
        Log.w("OOBE_SystemPropService", "set prop: " + key + "/" + val);
        SystemProperties.set(key, val);
    }
}
