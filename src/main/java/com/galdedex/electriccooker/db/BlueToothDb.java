/*
 * Creates and opens a local SQLite file holding one table of saved Bluetooth devices, each row
 * carrying a name, an address, an alias and a password beside an autoincrementing id.
 */
package com.galdedex.electriccooker.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BlueToothDb extends SQLiteOpenHelper
{
    public BlueToothDb(Context context)
    {
        // Schema version 1: SQLiteOpenHelper runs onCreate only when the file is first made, so a
        // changed table definition reaches existing installs only if this number rises and
        // onUpgrade acts on it.
        super(context, "wzhBlueTooth.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Queries must spell the columns exactly as written here, including bluetToothId and the
        // mixed-case names.
        StringBuilder builder = new StringBuilder();
        builder.append("create table bluetooth (");
        builder.append("bluetToothId Integer primary key autoincrement,");
        builder.append("blueToothName null,");
        builder.append("blueToothAddress null,");
        builder.append("blueToothOtherName null,");
        builder.append("bluetoothPwd)");
        db.execSQL(builder.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
    {

    }
}
