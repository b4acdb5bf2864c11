/*
 * Serves customization tables to readers under test as a Robolectric content provider. install()
 * fills a static map and registers the provider. query() then looks the table up by the URI's last
 * path segment and returns it as a one-row cursor of marshalled Bundle bytes. settings() builds
 * the nested Bundles that install() takes.
 */
package com.htc.android.htcsetupwizard;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.Robolectric;

/**
 * The device's customization settings provider: each table is one row whose "value" column holds
 * a marshalled Bundle, as CustomizationReader reads it.
 */
public class CustomizationTable extends ContentProvider {
    /**
     * The map is static so that query(), which runs on the provider instance Robolectric creates,
     * sees what install() stored. It outlives a single test, which is why install() clears it
     * first.
     */
    private static final Map<String, Bundle> TABLES = new HashMap<>();

    /** Serves the given tables (region name to Bundle); every other table is an empty cursor. */
    static void install(Object... regionsAndBundles) {
        TABLES.clear();
        for (int i = 0; i < regionsAndBundles.length; i += 2) {
            // Arguments come in name/Bundle pairs; an odd count throws
            // ArrayIndexOutOfBoundsException, and a wrong type throws ClassCastException.
            TABLES.put((String) regionsAndBundles[i], (Bundle) regionsAndBundles[i + 1]);
        }
        // Registers the provider under the authority "customization_settings"; a reader built
        // before this call finds no provider.
        Robolectric.setupContentProvider(CustomizationTable.class, "customization_settings");
    }

    /** A Bundle of sub-bundles: key, subkey, value, key, subkey, value, ... */
    static Bundle settings(String... keySubkeyValue) {
        Bundle top = new Bundle();
        for (int i = 0; i < keySubkeyValue.length; i += 3) {
            // Repeated keys share one sub-bundle, so
            // settings("Step_Config","A","no","Step_Config","B","yes") yields a single Step_Config
            // holding both A and B. A repeated subkey keeps its last value.
            Bundle sub = top.getBundle(keySubkeyValue[i]);
            if (sub == null) {
                sub = new Bundle();
                top.putBundle(keySubkeyValue[i], sub);
            }
            sub.putString(keySubkeyValue[i + 1], keySubkeyValue[i + 2]);
        }
        return top;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"value"});
        // A table that was not installed yields a cursor that has the column but no rows.
        Bundle table = TABLES.get(uri.getLastPathSegment());
        if (table != null) {
            Parcel parcel = Parcel.obtain();
            table.writeToParcel(parcel, 0);
            // marshall() copies the parcel's contents into a new byte array, so the parcel can be
            // recycled straight afterwards.
            cursor.addRow(new Object[] {parcel.marshall()});
            parcel.recycle();
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
