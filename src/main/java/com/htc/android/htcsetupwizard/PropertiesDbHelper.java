package com.htc.android.htcsetupwizard;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class PropertiesDbHelper extends SQLiteOpenHelper
{
  final OOBEPropertiesProvider provider;

  PropertiesDbHelper(OOBEPropertiesProvider paramOOBEPropertiesProvider, Context paramContext)
  {
    super(paramContext, "OOBE.db", null, 1);
    this.provider = paramOOBEPropertiesProvider;
  }

  /**
   * name is UNIQUE, so inserting an existing name hits a constraint conflict. The name and code
   * columns have no declared type.
   */
  public void onCreate(SQLiteDatabase paramSQLiteDatabase)
  {
    Log.w("OOBE_PropertiesProvider", "CREATE TABLE if not exists OOBEProperty (_id integer PRIMARY KEY autoincrement,name,code, UNIQUE (name));");
    paramSQLiteDatabase.execSQL("CREATE TABLE if not exists OOBEProperty (_id integer PRIMARY KEY autoincrement,name,code, UNIQUE (name));");
  }

  /**
   * Overridden so a downgrade avoids the default exception and runs the same empty upgrade,
   * leaving the table as is.
   */
  public void onDowngrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2)
  {
    onUpgrade(paramSQLiteDatabase, paramInt1, paramInt2);
  }

  public void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2)
  {
  }
}
