/*
 * Thin wrapper over Settings.System integer reads and writes. When no ContentResolver is
 * available, it logs instead of calling the provider.
 */
package com.htc.android.htcsetupwizard;

import android.content.ContentResolver;
import android.provider.Settings;
import android.util.Log;

class SettingsSystemAccess
{
    ContentResolver resolver;
    final AutoShutdownService service;

    public SettingsSystemAccess(AutoShutdownService service, ContentResolver contentResolver)
    {
        this.service = service;
        this.resolver = null;
        if (contentResolver != null)
        {
            this.resolver = contentResolver;
            return;
        }
        Log.e("AutoShutdownService", "SettingsSystemAccess constructor: contentResolver is invliad.");
    }

    /**
     * Returns the stored value, or defaultValue when the setting is absent or the resolver is
     * null; for example, getInt(name, 0) with no resolver returns 0.
     */
    int getInt(String name, int defaultValue)
    {
        if (this.resolver != null)
            defaultValue = Settings.System.getInt(this.resolver, name, defaultValue);
        else
            Log.e("AutoShutdownService", "SettingsSystemAccess.getInt: contentResolver is invalid.");
        return defaultValue;
    }

    /**
     * Writes are best effort: a null resolver or a false return from putInt is only logged and
     * never reported to the caller.
     */
    void setInt(String name, int value)
    {
        if (this.resolver != null)
        {
            if (!Settings.System.putInt(this.resolver, name, value))
                Log.e("AutoShutdownService", "SettingsSystemAccess.setInt: Failed to set the value - " + name);
            return;
        }
        Log.e("AutoShutdownService", "SettingsSystemAccess.setInt: contentResolver is invalid.");
    }
}
