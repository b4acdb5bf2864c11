/*
 * Reads and writes the two consent flags through a launcher content provider. Each call acquires
 * its own unstable client and closes it in finally, so nothing is shared between calls. Failures,
 * including a provider that cannot be reached, are logged and not thrown. loadSettings then
 * returns what it had set so far, with false for any flag it did not read.
 */
package com.htc.android.htcsetupwizard.utils;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class BlinkfeedSettingsUtil {
    private static final Uri consentUri = Uri.parse("content://com.htc.launcher.settings.consent");

    public static BlinkfeedSettings loadSettings(Context context) {
        Log.i("OOBE_BlinkfeedSettingsUtil", "loadSettings");
        BlinkfeedSettings settings = new BlinkfeedSettings();
        ContentProviderClient client = null;
        Cursor cursor = null;
        try {
            client = context.getContentResolver().acquireUnstableContentProviderClient(consentUri);
            cursor = client.query(consentUri, null, null, null, null);
            // A null or empty cursor returns both flags as false. Only the first row is read.
            if(cursor == null || !cursor.moveToFirst())
                return settings;

            int dbIdx = cursor.getColumnIndex("consent_location");
            Log.i("OOBE_BlinkfeedSettingsUtil", "dbIdx preciseLocation: " + dbIdx);

            // A missing column gives index -1 and leaves that flag false. A stored 1 gives true,
            // and any other value, such as 0 or 2, gives false.
            if(dbIdx > -1){
                int preciseLocation = cursor.getInt(dbIdx);
                Log.i("OOBE_BlinkfeedSettingsUtil", "db preciseLocation: " + preciseLocation);
                settings.preciseLocation = (preciseLocation == 1);
            }

            dbIdx = cursor.getColumnIndex("consent_usage_data");
            Log.i("OOBE_BlinkfeedSettingsUtil", "dbIdx usageData: " + dbIdx);

            if(dbIdx > -1){
                int usageData = cursor.getInt(dbIdx);
                Log.i("OOBE_BlinkfeedSettingsUtil", "db usageData: " + usageData);
                settings.usageData = (usageData == 1);
            }
        } catch (Exception e) {
            Log.w("OOBE_BlinkfeedSettingsUtil", "Exception: " + e);
        }finally{
            // The cursor is closed before the client that produced it.
            if(cursor != null)
                cursor.close();
            if(client != null)
                client.close();
        }
        return settings;
    }

    public static void writeSettings(Context context, boolean isPreciseLocation, boolean isUsageData) {
        ContentProviderClient client = null;
        Log.i("OOBE_BlinkfeedSettingsUtil", "write isPreciseLocation:" + isPreciseLocation + " isUsageData:" + isUsageData);
        try {
            client = context.getContentResolver().acquireUnstableContentProviderClient(consentUri);

            int preciseLocation = isPreciseLocation ? 1 : 0;
            int usageData =  isUsageData ? 1: 0;
            ContentValues values = new ContentValues();
            values.put("consent_location", preciseLocation);
            values.put("consent_usage_data", usageData);
            // The null selection applies the update to every row the provider matches. Both
            // columns are written on each call, as 1 or 0.
            int updatedRows = client.update(consentUri, values, null, null);
            Log.i("OOBE_BlinkfeedSettingsUtil", "updatedRows: " + updatedRows);
        } catch (Exception e) {
            Log.w("OOBE_BlinkfeedSettingsUtil", "Exception: " + e);
        }finally{
            if(client != null)
                client.close();
        }
    }
}
