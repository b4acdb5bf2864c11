/*
 * Reads a lock-state integer from the OMA DM extension provider by querying its function URI, with
 * checkLockState as the only projected column.
 */
package com.htc.android.htcsetupwizard.utils;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class OmaDmFeature {
    private static final String TAG = "OOBE_OMADMFeature";
    private static final String FEATURE_NAME_CHECK_OMADM_LOCK = "checkLockState";
    private final static int OMADM_LOCK_ERROR = -1;
    private final static String OMADM_AUTHORITY = "com.htc.omadm.ext";
    private static Uri omaDmUri = Uri.parse("content://" + OMADM_AUTHORITY + "/function");

    /**
     * Parses the first column of the first row as an int. Returns -1 when no row comes back, when
     * the provider cannot be reached, or when the value is not numeric, because those cases throw
     * and the catch sets -1. The cursor and client are closed whatever the outcome.
     */
    public static int getLockState(Context context) {
        int result = OMADM_LOCK_ERROR;
        Cursor cursor = null;
        ContentProviderClient cpc = null;

        try {
            cpc = context.getContentResolver().acquireUnstableContentProviderClient(omaDmUri);
            cursor = cpc.query(omaDmUri, new String[]{FEATURE_NAME_CHECK_OMADM_LOCK}, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                result = Integer.parseInt(cursor.getString(0));
            } else {
                result = OMADM_LOCK_ERROR;
                Log.w(TAG, "getFunction, cursor is null");
            }
        } catch (Exception e) {
            Log.w(TAG, "Exception:" + e);
            result = OMADM_LOCK_ERROR;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (cpc != null) {
                cpc.close();
            }
        }
        Log.i(TAG, "checkLockState result: " + result);
        return result;
    }
}
