/*
 * Exposes one SQLite table, OOBEProperty, as a content provider addressed three ways: the whole
 * table, a row by numeric id, or a row by its name column. Name URIs are first resolved to an _id
 * through queryRowIdByName. A name with no row makes query return null and makes delete or update
 * return 0. Each write that reaches the table notifies observers of the calling URI, and insert
 * returns a row URI under the properties path.
 */
package com.htc.android.htcsetupwizard;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class OOBEPropertiesProvider extends ContentProvider {
    /**
     * This is the base of the name path; a name segment must be appended to match code 3.
     */
    public static final Uri NAME_URI = Uri.parse("content://com.htc.android.htcsetupwizard.oobeprovider/name");
    public static final Uri PROPERTIES_URI = Uri.parse("content://com.htc.android.htcsetupwizard.oobeprovider/properties");
    /**
     * Every method rejects unmatched URIs with IllegalArgumentException.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private PropertiesDbHelper dbHelper;

    static {
        // Code 1 is the whole table, code 2 a numeric id after properties, and code 3 any single
        // segment after name.
        URI_MATCHER.addURI("com.htc.android.htcsetupwizard.oobeprovider", "properties", 1);
        URI_MATCHER.addURI("com.htc.android.htcsetupwizard.oobeprovider", "properties/#", 2);
        URI_MATCHER.addURI("com.htc.android.htcsetupwizard.oobeprovider", "name/*", 3);
    }

    @Override
    public boolean onCreate() {
        this.dbHelper = new PropertiesDbHelper(this, getContext());
        return false;
    }

    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case 1:
                return "com.android.cursor.dir/com.htc.android.htcsetupwizard.oobeprovider.properties";
            case 2:
            case 3:
                return "com.android.cursor.item/com.htc.android.htcsetupwizard.oobeprovider.properties";
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        long id;
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        switch (URI_MATCHER.match(uri)) {
            case 1:
            case 2:
            case 3:
                // All three codes insert the same way: an id or name in the URI is ignored, and
                // the row comes only from initialValues.
                id = db.insert("OOBEProperty", null, initialValues);
                getContext().getContentResolver().notifyChange(uri, null);
                // Builds the row URI from the return value of db.insert, which is -1 when no row
                // is inserted, giving for example properties/-1.
                return Uri.parse(PROPERTIES_URI + "/" + id);
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = null;
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("OOBEProperty");
        switch (URI_MATCHER.match(uri)) {
            case 1:
                break;
            case 2:
                // Path segment 1 is the id; for example, properties/7 adds _id=7.
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            case 3:
                String name = uri.getPathSegments().get(1);
                // A resolved id of "" (no row or a query error) or "0" is treated as not found.
                String rowID = queryRowIdByName(db, name);
                if (!TextUtils.isEmpty(rowID) && !rowID.equals("0")) {
                    qb.appendWhere("_id=" + rowID);
                    break;
                }
                Log.w("OOBE_PropertiesProvider", "can't find the row ID to query name: " + name);
                // c is still null here, so callers get a null cursor rather than an empty one.
                return c;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        // SQLiteQueryBuilder combines the appended _id condition with the caller's selection using
        // AND.
        return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        String finaleWhere = null;
        switch (URI_MATCHER.match(uri)) {
            case 1:
                // Code 1 passes the caller's where through unchanged; a null where deletes every
                // row.
                finaleWhere = where;
                break;
            case 2:
                // The id clause comes first and the caller's where is wrapped in parentheses so an
                // OR inside it stays inside the id filter. For example, id 7 with where a=1 gives
                // _id=7 AND (a=1).
                finaleWhere = "_id=" + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "");
                break;
            case 3:
                String name = uri.getPathSegments().get(1);
                String rowID = queryRowIdByName(db, name);
                if (!TextUtils.isEmpty(rowID) && !rowID.equals("0")) {
                    finaleWhere = "_id=" + rowID + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "");
                    break;
                }
                Log.w("OOBE_PropertiesProvider", "can't find the row ID to delete name: " + name);
                // When no row has that name, nothing is deleted and no change is notified.
                return 0;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        int i = db.delete("OOBEProperty", finaleWhere, whereArgs);
        // Observers are notified even when zero rows were deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return i;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        String finaleWhere = null;
        switch (URI_MATCHER.match(uri)) {
            case 1:
                // Code 1 passes the where through; a null where updates every row.
                finaleWhere = where;
                break;
            case 2:
                finaleWhere = "_id=" + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "");
                break;
            case 3:
                String name = uri.getPathSegments().get(1);
                String rowID = queryRowIdByName(db, name);
                if (!TextUtils.isEmpty(rowID) && !rowID.equals("0")) {
                    finaleWhere = "_id=" + rowID + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "");
                    break;
                }
                Log.w("OOBE_PropertiesProvider", "can't find the row ID to update name: " + name);
                // An unknown name returns 0 without touching the table or notifying.
                return 0;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        int i = db.update("OOBEProperty", values, finaleWhere, whereArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return i;
    }

    /**
     * Returns the _id of the first row whose name equals the given one, as a string. It returns ""
     * when there is no row, when the query throws SQLException, or when reading the column fails.
     * The name is bound as a query argument, not concatenated.
     */
    private String queryRowIdByName(SQLiteDatabase db, String name) {
        Cursor cursor = null;
        try {
            cursor = db.query("OOBEProperty", new String[]{"_id"}, "name=?", new String[]{name}, null, null, null);
        } catch (SQLException ex) {
            Log.e("OOBE_PropertiesProvider", "SQLException for queryRowIDbyName =", ex);
        }
        String result = "";
        if (cursor != null) {
            if (cursor.moveToNext()) {
                try {
                    result = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                } catch (SQLException ex2) {
                    Log.e("OOBE_PropertiesProvider", "SQLException for queryRowIDbyName =", ex2);
                }
            }
            cursor.close();
        }
        return result;
    }
}
