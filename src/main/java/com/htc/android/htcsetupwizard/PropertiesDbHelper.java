/*
 * Opens or creates OOBE.db at schema version 1 for OOBEPropertiesProvider. The database has one
 * table, OOBEProperty, with unique names each paired with a code. Upgrade does nothing, and
 * downgrade is routed to it, so opening the file at another version keeps the table instead of
 * throwing as the default downgrade does.
 */
package com.htc.android.htcsetupwizard;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class PropertiesDbHelper extends SQLiteOpenHelper
{
  final OOBEPropertiesProvider provider;

  PropertiesDbHelper(OOBEPropertiesProvider provider, Context context)
  {
    super(context, "OOBE.db", null, 1);
    this.provider = provider;
  }

  public void onCreate(SQLiteDatabase db)
  {
    Log.w("OOBE_PropertiesProvider", "CREATE TABLE if not exists OOBEProperty (_id integer PRIMARY KEY autoincrement,name,code, UNIQUE (name));");
    // The if-not-exists clause makes a repeat create harmless. UNIQUE (name) makes a second row
    // with the same name conflict, handled by whatever conflict mode the insert uses.
    db.execSQL("CREATE TABLE if not exists OOBEProperty (_id integer PRIMARY KEY autoincrement,name,code, UNIQUE (name));");
  }

  public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    onUpgrade(db, oldVersion, newVersion);
  }

  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
  }
}
