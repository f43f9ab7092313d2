/*
 * SQLite helper that creates the ubt_bill table, whose columns mirror BillModel's fields plus an
 * autoincrement id.
 */
package com.ctrip.ubt.mobile.bill.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The bill database: one row per (event type, step, time window) with its count. */
public class BillSqliteDB extends SQLiteOpenHelper {

    public BillSqliteDB(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS ubt_bill (id INTEGER PRIMARY KEY AUTOINCREMENT, eventType TEXT, step TEXT,"
                + " windowTs INTEGER, windowContextTs INTEGER, count INTEGER, appId TEXT, appVer TEXT, reportType TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // On a version upgrade the table is dropped and recreated, so all stored counts are lost.
        db.execSQL("DROP TABLE IF EXISTS ubt_bill");
        onCreate(db);
    }
}
