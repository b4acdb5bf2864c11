/*
 * Reads and writes named long values through the OOBEPropertiesProvider content provider. The two
 * readers query every row of PROPERTIES_URI and scan it for a matching name column. The writers
 * target NAME_URI with the name appended as a path segment. Each method acquires an unstable
 * provider client, closes it in finally, and logs and swallows any exception, so callers only ever
 * see default results.
 */
package com.htc.android.htcsetupwizard.utils;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.htc.android.htcsetupwizard.OOBEPropertiesProvider;

public class PropertyProviderHelper {

    /**
     * Returns the code of the first row whose name matches. It returns -1 when the provider is
     * absent, no row matches, or the query or parse fails. A stored -1 therefore looks the same as
     * a missing name; hasProperty tells the two apart.
     */
    public static long getLongProperty(Context ctx, String name) {
        long result = -1;
        ContentProviderClient oobeCP = ctx.getContentResolver().
                acquireUnstableContentProviderClient(OOBEPropertiesProvider.PROPERTIES_URI);
        if (oobeCP != null) {
            Cursor c = null;
            try {
                String[] columns = new String[] {
                    "name",
                    "code"
                };
                c = oobeCP.query(OOBEPropertiesProvider.PROPERTIES_URI,
                        columns, null, null, null);
                // The scan stops at the first match; for example, rows (a, 5) and (b, 7) looked up
                // with name b give 7.
                if (c != null && c.moveToFirst()) {
                    while (!c.isAfterLast()) {
                        if (name.equals(c.getString(c.getColumnIndexOrThrow(
                                "name")))) {
                            // A non-numeric code makes parseLong throw NumberFormatException,
                            // which the catch below absorbs, so the result stays -1.
                            result = Long.parseLong(c.getString(c.getColumnIndexOrThrow(
                                    "code")));
                            break;
                        }
                        c.moveToNext();
                    }
                }
            } catch (Exception e) {
                Log.w("OOBE_PropProviderHelper", "Exception: " + e);
            } finally {
                // The cursor is closed before the client that produced it is released.
                if (c != null) {
                    c.close();
                }
                oobeCP.close();
            }
        }
        return result;
    }

    /**
     * Same full scan as getLongProperty but asks only for the name column. Returns true on the
     * first matching name, and false when the provider is missing or any step throws.
     */
    public static boolean hasProperty(Context ctx, String name) {
        boolean result = false;
        ContentProviderClient oobeCP = ctx.getContentResolver().
                acquireUnstableContentProviderClient(OOBEPropertiesProvider.PROPERTIES_URI);
        if (oobeCP != null) {
            Cursor c = null;
            try {
                String[] columns = new String[] {
                    "name"
                };
                c = oobeCP.query(OOBEPropertiesProvider.PROPERTIES_URI,
                        columns, null, null, null);
                if (c != null && c.moveToFirst()) {
                    while (!c.isAfterLast()) {
                        if (name.equals(c.getString(c.getColumnIndexOrThrow(
                                "name")))) {
                            result = true;
                            break;
                        }
                        c.moveToNext();
                    }
                }
            } catch (Exception e) {
                Log.w("OOBE_PropProviderHelper", "Exception: " + e);
            } finally {
                if (c != null) {
                    c.close();
                }
                oobeCP.close();
            }
        }
        return result;
    }

    /**
     * Inserts a name and code row at NAME_URI/name. If no client can be acquired, calling insert
     * on null throws NullPointerException, which the catch only logs.
     */
    public static void setLongProperty(Context ctx, String name, long code) {
        ContentProviderClient oobeCP = null;
        try {
            Uri uri = Uri.parse(OOBEPropertiesProvider.NAME_URI + "/" + name);
            oobeCP = ctx.getContentResolver().
                    acquireUnstableContentProviderClient(uri);
            ContentValues cv = new ContentValues();
            cv.put("name", name);
            cv.put("code", code);
            oobeCP.insert(uri, cv);
        }  catch (Exception e) {
            Log.w("OOBE_PropProviderHelper", "Exception: " + e);
        } finally {
            if (oobeCP != null) {
                oobeCP.close();
            }
        }
    }

    /**
     * Same as setLongProperty, but calls update with no selection, so the name path alone picks
     * the rows. Any failure, including a missing provider, is only logged.
     */
    public static void updateLongProperty(Context ctx, String name, long code) {
        ContentProviderClient oobeCP = null;
        try {
            Uri uri = Uri.parse(OOBEPropertiesProvider.NAME_URI + "/" + name);
            oobeCP = ctx.getContentResolver().
                    acquireUnstableContentProviderClient(uri);
            ContentValues cv = new ContentValues();
            cv.put("name", name);
            cv.put("code", code);
            oobeCP.update(uri, cv, null, null);
        }  catch (Exception e) {
            Log.w("OOBE_PropProviderHelper", "Exception: " + e);
        } finally {
            if (oobeCP != null) {
                oobeCP.close();
            }
        }
    }
}
