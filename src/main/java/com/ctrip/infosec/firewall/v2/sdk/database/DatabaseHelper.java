/*
 * Opens the firewall's SQLite database at schema version 1 and creates the rule_hit_log table when
 * the database is first made.
 */
package com.ctrip.infosec.firewall.v2.sdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The firewall's own database with the rule_hit_log table that LogRepo reads and writes.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "privacy_firewall.db";
    private static final int DB_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Rows get autoincremented ids; ruleVersion and logtime are stored as integers.
        db.execSQL("create table if not exists rule_hit_log(id integer primary key autoincrement,"
                + " appVersion text, apiSignature text, apiCaller text, ruleVersion integer,"
                + " ruleId text, logtime integer)");
    }

    /**
     * Empty, so raising DB_VERSION alone leaves the table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
