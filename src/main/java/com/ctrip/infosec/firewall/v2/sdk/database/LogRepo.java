/*
 * Stores rule-hit records in the rule_hit_log table of the SQLite database that DatabaseHelper
 * opens. Each method opens a writable database, runs one statement or query and closes it before
 * returning, so calls share no open handle and can be made in any order.
 */
package com.ctrip.infosec.firewall.v2.sdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class LogRepo {

    private DatabaseHelper databaseHelper;

    public LogRepo(Context context){
        databaseHelper = new DatabaseHelper(context);
    }

    /**
     * Always appends a new row with bound parameters; nothing here checks for an existing row with
     * the same appVersion, apiSignature, apiCaller, ruleVersion and ruleId.
     */
    public void insertLog(String appVersion,String apiSignature,String apiCaller,
                          Integer ruleVersion,String ruleId,Long logtime){
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.execSQL("insert into rule_hit_log(appVersion, apiSignature, apiCaller, ruleVersion, ruleId, logtime)" +
                " values(?,?,?,?,?,?)", new Object[]{appVersion,apiSignature,apiCaller,ruleVersion,ruleId,logtime});
        db.close();
    }

    /**
     * Changes only logtime on rows whose five key columns all match, and returns how many rows
     * changed, 0 when none match. ruleVersion is turned into a string for the selection, so it
     * must not be null.
     */
    public Integer updateLog(String appVersion,String apiSignature,String apiCaller,
                          Integer ruleVersion,String ruleId,Long logtime){
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("logtime",logtime);
        Integer affect = db.update("rule_hit_log",values,"appVersion=? and apiSignature=? and apiCaller=? and ruleVersion=? and ruleId=?"
                ,new String[]{appVersion,apiSignature,apiCaller,ruleVersion.toString(),ruleId});
        db.close();
        return affect;
    }

    /**
     * Counts the rows logged for this app version and reports whether there is at least one. The
     * cursor is closed before the database on both return paths.
     */
    public boolean queryExistVersion(String appVersion){
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Cursor cursor = db.query("rule_hit_log",null,"appVersion=?",new String[]{appVersion},null,null,null);
        int count = cursor.getCount();
        cursor.close();
        if(count>0){
            db.close();
            return true;
        }
        db.close();
        return false;
    }

    public void deleteAll(){
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.execSQL("delete from rule_hit_log");
        db.close();
    }

}
