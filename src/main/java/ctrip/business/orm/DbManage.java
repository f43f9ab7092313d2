/*
 * Keeps one DbManage per DBType, created on first request from the file name configDB registered
 * for that type. The context comes from setContext, from the first non-null context passed to
 * getInstance, or else from FoundationContextHolder. DB reads the exception handler set here
 * whenever a statement fails.
 */
package ctrip.business.orm;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import ctrip.foundation.FoundationContextHolder;

/** The app's databases by type: configDB names each type's file, getInstance opens it once. */
public class DbManage extends DB {

    public enum DBType {
        DB_Common, DB_Payment, DB_Common_Package
    }

    /** Hears database failures the app wants to report. */
    public interface DBExceptionHandler {
        void onException(Exception e, String dbName);
    }

    private static Context appContext;
    private static DBExceptionHandler exceptionHandler;
    private static final Map<DBType, String> names = new HashMap<>();
    private static final Map<DBType, DbManage> instances = new HashMap<>();

    private DbManage(Context context, String dbName) {
        super(context, dbName);
    }

    public static void setContext(Context context) {
        appContext = context;
    }

    public static void setDbExceptionHandler(DBExceptionHandler handler) {
        exceptionHandler = handler;
    }

    public static DBExceptionHandler getDbExceptionHandler() {
        return exceptionHandler;
    }

    public static synchronized void configDB(DBType type, String dbName) {
        names.put(type, dbName);
    }

    public static DbManage getInstance(Context context, DBType type) {
        // Only the first non-null context is kept; later ones are ignored.
        if (appContext == null && context != null) {
            appContext = context;
        }
        return getInstance(type);
    }

    /** The database of this type, or null until configDB has named its file. */
    public static synchronized DbManage getInstance(DBType type) {
        DbManage db = instances.get(type);
        // An unconfigured type returns null and creates nothing, so configDB must run before first
        // use. Calling configDB again after an instance exists does not change that instance's
        // file.
        if (db == null && names.containsKey(type)) {
            Context context = appContext != null ? appContext : FoundationContextHolder.getContext();
            db = new DbManage(context, names.get(type));
            instances.put(type, db);
        }
        return db;
    }

    /**
     * Returns the same cached instance as getInstance, not a new one.
     */
    public static DB newInstance(DBType type) {
        return getInstance(type);
    }
}
