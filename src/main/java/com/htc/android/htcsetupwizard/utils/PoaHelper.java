/*
 * Reads, writes and watches the POA state that a telecom content provider keeps at one pco URI.
 * queryPoaState turns the provider's first row into a PoaState, and setPoaState inserts a new POA
 * row. registerPoaObserver returns a PoaObserver, which the caller must pass to
 * unregisterPoaObserver to stop notifications.
 */
package com.htc.android.htcsetupwizard.utils;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class PoaHelper {
    private static final String TAG = "OOBE_POAHelper";
    private static final Uri pcoUri = Uri.parse("content://com.htc.telecomm/pco?version=\"20160412\"");

    /**
     * Returns null when there is no row or the query fails; errors are logged, not thrown. A null
     * client makes the query throw inside the try, so that case also yields null.
     */
    public static PoaState queryPoaState(ContentResolver resolver) {
        ContentProviderClient client = resolver.acquireUnstableContentProviderClient(pcoUri);
        Cursor cursor = null;
        PoaState poaState = null;
        try {
             String[] columns = new String[] {
                     "pco",
                     "state",
                     "subState",
                     "detail",
             };
             cursor = client.query(pcoUri, columns, null, null, null);
             if (cursor != null && cursor.moveToFirst()) {
                 String pco = cursor.getString(cursor.getColumnIndex("pco"));
                 String state = cursor.getString(cursor.getColumnIndex("state"));
                 String subState = cursor.getString(cursor.getColumnIndex("subState"));
                 String detail = cursor.getString(cursor.getColumnIndex("detail"));
                 poaState = new PoaState(pco, state, subState, detail);
            }
        } catch (Exception e) {
            Log.w(TAG, "Exception: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (client != null) {
                client.close();
            }
        }
        return poaState;
    }

    public static ContentObserver registerPoaObserver(ContentResolver resolver, PoaChangeListener listener) {
        // With a null handler, onChange runs on the thread that delivers the notification rather
        // than being posted to a looper; changes under descendant URIs also trigger it.
        ContentObserver poaObserver = new PoaObserver(null, listener);
        resolver.registerContentObserver(pcoUri, true, poaObserver);
        return poaObserver;
    }

    public static void unregisterPoaObserver(ContentResolver resolver, ContentObserver observer) {
        resolver.unregisterContentObserver(observer);
    }

    /**
     * Always writes state POA together with the given subState and detail. Failures are logged and
     * dropped, so the caller gets no sign that the state was not saved.
     */
    public static void setPoaState(ContentResolver resolver, String subState, String detail) {
        ContentProviderClient cpc = null;

        try {
            cpc = resolver.acquireUnstableContentProviderClient(pcoUri);
            ContentValues values = new ContentValues();
            values.put("state", "POA");
            values.put("subState", subState);
            values.put("detail", detail);
            cpc.insert(pcoUri, values);
        } catch (Exception e) {
            Log.w(TAG, "Exception: ", e);
        } finally {
            if (cpc != null) {
                cpc.close();
            }
        }
    }
}
