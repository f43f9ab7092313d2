/*
 * Opens the single SQLite database that holds queued events, creates the event table, and reports
 * whether the table has reached its row limit.
 */
package com.ctrip.ubt.mobilev2.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ctrip.ubt.mobile.common.DispatcherContext;

/** The event database (UBTV2.db) and whether it has grown past its limit. */
public class DBManagerHelper extends SQLiteOpenHelper {
    static final String TABLE = "ubt_message";
    /** rows kept at most; beyond it new events are sent directly */
    static final long MAX_ROWS = 20000;
    /**
     * Created on first use with the context from DispatcherContext, so that context must be set
     * before the first call.
     */
    private static DBManagerHelper instance;

    private DBManagerHelper(Context context) {
        // Schema version 1. Raising it runs onUpgrade.
        super(context, "UBTV2.db", null, 1);
    }

    public static synchronized DBManagerHelper getInstance() {
        if (instance == null) instance = new DBManagerHelper(DispatcherContext.getInstance().getContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, typeId INTEGER,"
                + " version TEXT, priority INTEGER, ts INTEGER, routingKey TEXT, payload BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table, so every stored event not yet uploaded is lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public boolean getDBIsFull() {
        try {
            // Full means 20000 or more rows. If the count cannot be taken, the database is
            // reported as not full.
            return android.database.DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE) >= MAX_ROWS;
        } catch (Exception e) {
            return false;
        }
    }
}
