/*
 * SQLite store for bill rows in table ubt_bill, reached through one lazily created instance.
 * dbInit opens the database file (first deleting a file named UBTBILL.db and any current file over
 * 200 MiB) and turns on WAL. Each public method calls dbisOpen, which retries dbInit until it has
 * succeeded. saveBillItems merges a record into a matching row by adding counts or inserts a new
 * row, query returns the oldest rows from finished minutes in id order, and remove deletes
 * uploaded rows by id. Errors are logged and become false, null or partial results instead of
 * being thrown.
 */
package com.ctrip.ubt.mobile.bill.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.text.TextUtils;

import com.ctrip.ubt.mobile.UBTInitiator;
import com.ctrip.ubt.mobile.bill.BillModel;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.metric.SystemInfoMetric;
import com.ctrip.ubt.mobile.util.LogCatUtil;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BillDBManager {

    private static final String LOG_TAG = "BillDBManager";

    private SQLiteDatabase sqlitedb;

    private File billDBFile;

    private BillSqliteDB sqliteHelper;

    /**
     * Static and set only after a successful open; once true, dbInit does nothing more.
     */
    private static boolean dbInitSucceed = false;

    private final static String INSERT_SQL_V1 = "INSERT INTO ubt_bill (eventType,step,windowTs,windowContextTs,count,appId,appVer,reportType) VALUES(?,?,?,?,?,?,?,?)";

    /**
     * One MiB in bytes, so the size cap 200 * M_UNIT is 209715200 bytes.
     */
    private static final long M_UNIT = 1048576L;

    public static BillDBManager getInstance() {
        return BillDBManagerHolder.INSTANCE;
    }

    private static class BillDBManagerHolder {
        static final BillDBManager INSTANCE = new BillDBManager();
    }

    /**
     * Swallows every Throwable so getInstance never fails; a failed open is retried later through
     * dbisOpen.
     */
    private BillDBManager() {
        try {
            dbInit();
        } catch (Throwable e) {
            catchError("Error occurred during DBManagerHelper Init", e, false);
        }
    }

    /**
     * 无论当前存在不,在使用新版本之前删除旧的db文件
     */
    private void deleteOldBillDB(){
        try {
            // Runs on each initialisation attempt before the newer file is opened, so the older
            // database file is removed whenever it is present.
            File dbPathFile = DispatcherContext.getInstance().getContext().getDatabasePath("UBTBILL.db");
            if (dbPathFile != null && dbPathFile.exists()) {
                dbPathFile.delete();
            }
        }catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private synchronized void dbInit() {
        try {
            // Without a Context nothing is opened and dbInitSucceed stays false, so the next
            // dbisOpen call tries again.
            if (DispatcherContext.getInstance().getContext() != null && !dbInitSucceed) {
                deleteOldBillDB();
                billDBFile = DispatcherContext.getInstance().getContext().getDatabasePath("UBTBILLV2.db");
                long tempDBSize;
                if (billDBFile != null && billDBFile.exists()) {
                    tempDBSize = billDBFile.length();
                    // A file over 200 MiB is deleted before opening, so the helper starts from an
                    // empty database and any unsent rows in it are lost.
                    if(tempDBSize > 200 * M_UNIT) {
                        billDBFile.delete();
                    }
                }
                sqliteHelper = new BillSqliteDB(DispatcherContext.getInstance().getContext(), "UBTBILLV2.db", 1);
                sqlitedb = sqliteHelper.getWritableDatabase();
                // 设置 WAL 数据库写入日志 提升数据库性能
                sqlitedb.enableWriteAheadLogging();
                initSQLitePragma();
                dbInitSucceed = true;
            }
        } catch (Throwable e) {
            // Cleared so that dbisOpen sees no database and retries.
            sqlitedb = null;
            catchError("Error occurred during DBManagerHelper Init", e, false);
        }
    }

    private void initSQLitePragma() {
        Cursor cu = null;
        try {
            // Asks SQLite to truncate the journal file to at most 4096 bytes when it is reset; the
            // cursor is moved so that the statement is actually run.
            String sql = "PRAGMA journal_size_limit=4096";
            cu = sqlitedb.rawQuery(sql, null);
            if (cu != null) {
                cu.moveToFirst();
            }
        } catch (Throwable e) {
            catchError("Error occurred during initSQLitePragma", e, false);
        } finally {
            close(cu);
        }
    }

    public boolean saveBillItems(BillModel billModel) {
        // Records without an event type or step are reported as handled (true) rather than as
        // failures.
        if (billModel == null || TextUtils.isEmpty(billModel.getEventType())||TextUtils.isEmpty(billModel.getEventStep())) {
            return true;
        }
        if (!dbisOpen()) {
            return false;
        }

        // A row counts as the same bill when event type, step, report type and both minute windows
        // match. The strings are bound as arguments, while the two windows are written into the
        // SQL text as numbers.
        String sql = "select id from ubt_bill"
                + " where eventType = ?"
                + " and step = ?"
                + " and reportType = ?"
                + " and windowTs = " + billModel.getWindowTs()
                + " and windowContextTs = " + billModel.getWindowContextTs();

        Cursor cu = null;
        try {
            cu = sqlitedb.rawQuery(sql, new String[]{billModel.getEventType(),billModel.getEventStep(),billModel.getReportType()});
            long scanId = -1;
            if (cu != null) {
                cu.moveToFirst();
                // Only the first matching row is used.
                if (cu.getCount() > 0) {
                    scanId = cu.getLong(0);
                } else {
                    scanId = -1;
                }
            }
            if (scanId >= 0) {
                // Adds to the stored count, e.g. a row holding 5 plus a record of 3 becomes 8.
                sql = "UPDATE ubt_bill"
                        + " SET count = count + " + billModel.getCount()
                        + " WHERE id = " + scanId;
                sqlitedb.execSQL(sql);
            } else {
                Object[] args = new Object[]{
                        billModel.getEventType(),
                        billModel.getEventStep(),
                        billModel.getWindowTs(),
                        billModel.getWindowContextTs(),
                        billModel.getCount(),
                        billModel.getAppId(),
                        billModel.getAppVer(),
                        billModel.getReportType(),
                };
                // A new row takes all eight columns from the model; its id is assigned by the
                // table.
                sqlitedb.execSQL(INSERT_SQL_V1, args);
            }
        } catch (Throwable e) {
            catchError("Error occurred during saveBillItems", e, false);
            return false;
        } finally {
            close(cu);
        }
        return true;
    }

    /**
     * Reads at most queryCount rows whose windowTs is strictly before currentWindowTs, oldest id
     * first. It returns null when the database cannot be opened, and an empty or partial list
     * after an error.
     */
    public List<BillModel> query(int queryCount, long currentWindowTs) {
        List<BillModel> items = null;
        if (!dbisOpen()) {
            return null;
        }
        items = new ArrayList<>();
        Cursor cu = null;
        try {
            String sql = "SELECT * FROM ubt_bill"
                    + " where windowTs < " + currentWindowTs
                    + " ORDER BY id ASC LIMIT ?";
            cu = sqlitedb.rawQuery(sql, new String[]{String.valueOf(queryCount)});
            if (cu != null) {
                while (cu.moveToNext()) {
                    BillModel billItem = createMsgFromCursor(cu);
                    if (billItem != null) {
                        items.add(billItem);
                    }
                }
                if (items != null && items.size() > 0) {
                    LogCatUtil.i(LOG_TAG, "query effect from sqlite, rows:" + items.size());
                }
            }
        } catch (Exception e) {
            catchError("Error occurred during query", e, false);
        } finally {
            close(cu);
        }
        return items;
    }

    /**
     * Reads columns by name. An empty appId or appVer is replaced with the current configuration
     * value, so uploaded rows always carry one.
     */
    private BillModel createMsgFromCursor(Cursor cu) {
        long id = cu.getLong(cu.getColumnIndex("id"));
        String eventType = cu.getString(cu.getColumnIndex("eventType"));
        String step = cu.getString(cu.getColumnIndex("step"));
        long windowTs = cu.getLong(cu.getColumnIndex("windowTs"));
        long windowContextTs = cu.getLong(cu.getColumnIndex("windowContextTs"));
        long count = cu.getLong(cu.getColumnIndex("count"));
        String appId = cu.getString(cu.getColumnIndex("appId"));
        String appVer = cu.getString(cu.getColumnIndex("appVer"));
        if (TextUtils.isEmpty(appId)) {
            appId = UBTInitiator.getInstance().getMcdConfigAPPID();
        }
        if (TextUtils.isEmpty(appVer)) {
            appVer = SystemInfoMetric.getAppVer();
        }
        String reportType = cu.getString(cu.getColumnIndex("reportType"));
        BillModel item = new BillModel(id, eventType, step, windowTs, windowContextTs, count, appId,appVer);
        item.setReportType(reportType);
        return item;
    }

    /**
     * Returns true for a null or empty list without touching the database. Only the delete runs
     * under this object's lock.
     */
    public boolean remove(List<Long> ids) {
        if (ids == null || ids.isEmpty()) {
            return true;
        }
        if (!dbisOpen()) {
            return false;
        }
        try {
            String[] msgIds = formatMsgIds(ids);
            int rows = 0;
            synchronized (this){
                // For example, ids [4, 7, 9] give "id IN (?,?,?)" bound to {"4", "7", "9"}.
                rows = sqlitedb.delete("ubt_bill", " id IN (" + makePlaceholders(ids) + ")", msgIds);
            }
            LogCatUtil.i(LOG_TAG, "ack remove from sqlite, rows: " + rows);
        } catch (SQLiteDatabaseLockedException e) {
            catchError("DB locked in remove", e, false);
            return false;
        } catch (Throwable e) {
            catchError("Error occurred during remove", e, false);
            return false;
        }
        return true;
    }


    private String[] formatMsgIds(List<Long> ids) {
        int msgLength = ids.size();
        String[] msgIds = new String[msgLength];
        for (int i = 0; i < msgLength; i++) {
            msgIds[i] = String.valueOf(ids.get(i));
        }
        return msgIds;
    }

    /**
     * Yields one "?" per id; with a single id it is just "?".
     */
    private String makePlaceholders(List<Long> ids) {
        StringBuilder msg = new StringBuilder();
        msg.append("?");
        int msgLength = ids.size();
        for (int i = 1; i < msgLength; i++) {
            msg.append(",?");
        }
        return msg.toString();
    }

    /**
     * Retries initialisation whenever no database is held or the last attempt failed, then reports
     * whether the handle is open.
     */
    private boolean dbisOpen() {
        if (sqlitedb == null || !dbInitSucceed) {
            dbInit();
        }
        return sqlitedb != null && sqlitedb.isOpen();
    }

    /**
     * Cursor is Closeable; a failure while closing is logged and the remaining items are still
     * closed.
     */
    private void close(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    catchError("DB Cursor Close Error", e, false);
                }
            }
        }
    }

    private void catchError(String message, Throwable exceptionThrownByCodes, boolean isHandledExceptionCausedByIncorrectCodes) {
        catchError(message, exceptionThrownByCodes, isHandledExceptionCausedByIncorrectCodes, "");
    }

    /**
     * Logs the message and the flag under this class's tag and prints the stack trace; nothing is
     * rethrown.
     */
    private void catchError(String message, Throwable exceptionThrownByCodes, boolean isHandledExceptionCausedByIncorrectCodes, String detailedReasonOfTheCause) {
        LogCatUtil.e(LOG_TAG, "catch BillDBManager Error, isFatal:"+isHandledExceptionCausedByIncorrectCodes+",message:"+message);
        if(exceptionThrownByCodes != null){
            exceptionThrownByCodes.printStackTrace();
        }
    }
}
