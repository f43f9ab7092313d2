/*
 * Keeps one DB handle per DBType in static maps, opening it lazily from a configured file path or,
 * for DB_Common_Package with no configured path, a default file name. getInstance reuses a cached
 * handle or creates one through newInstance, which opens the DB with the stored Context. That
 * Context must be set first, through setContext or the two-argument getInstance. All methods that
 * read or write the handle cache synchronize on the class.
 */
package ctrip.android.pkg.db;

import android.content.Context;

import ctrip.business.orm.DB;
import ctrip.business.orm.DbManage.DBType;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class PackageDbManage {

    private static final String VER = "1.0.0";

    private static Context context;
    private static Map<DBType, DB> dbHandlerMap = new HashMap<DBType, DB>();
    private static Map<DBType, String> dbFileMap = new HashMap<DBType, String>();

    private static PackageDbManage.DBExceptionHandler dbExceptionHandler;

    public static Map<DBType, DB> getDBHandlerMap() {
        return dbHandlerMap;
    }

    public static Map<DBType, String> getDBFileNameMap() {
        return dbFileMap;
    }

    /**
     * A null or empty path is ignored and the earlier mapping stays. The path takes effect only
     * when newInstance next runs for that type, because a cached handle is not reopened.
     */
    public static synchronized void configDB(DBType dbType, String path) {
        if (path != null && path.length() > 0)
            dbFileMap.put(dbType, path);
    }


    public static interface DBExceptionHandler {
        public void onException(Exception e, String portlet);
    }

    public static void setDbExceptionHandler(DBExceptionHandler exceptionHandler) {
        dbExceptionHandler = exceptionHandler;
    }

    /**
     * With no handler registered, the exception is dropped without any output.
     */
    public static void actionWhenDBException(Exception e, String portlet) {
        if (dbExceptionHandler != null) {
            dbExceptionHandler.onException(e, portlet);
        }
    }

    public static synchronized DB getInstance(Context c, DBType dbType) {
        // Only the first context passed here is kept; later ones are ignored by this method.
        if (context == null) {
            context = c;
        }

        DB h = dbHandlerMap.get(dbType);
        if (h == null) {
            try {
                // A failure is printed and h stays null, so callers must handle a null result.
                h = newInstance(dbType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return h;
    }

    public static synchronized DB newInstance(DBType dbType) {
        DB h = null;
        try {
            String dbFile = dbFileMap.get(dbType);
            if (StringUtil.isEmpty(dbFile)) {
                // Only DB_Common_Package has a default file name when no path was configured.
                if (dbType.equals(DBType.DB_Common_Package)) {
                    dbFile = "ctrip_package.db";
                }
            }
            h = new DB(context, dbFile);

            // Replaces any handle already cached for this type.
            dbHandlerMap.put(dbType, h);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return h;
    }

    public static synchronized DB getInstance(DBType dbType) {
        // Without a stored context, this prints a stack trace and returns null instead of
        // throwing.
        if (context != null) return getInstance(context, dbType);
        try {
            throw new Exception("Need to call setContext(Context) before using this API.");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static synchronized void setContext(Context c) {
        // The first call stores the application context; later calls store the given context
        // unchanged.
        if (context == null) {
            context = c.getApplicationContext();
        } else {
            context = c;
        }
    }


    public static synchronized void closeAllDB() {
        for (DBType key : dbHandlerMap.keySet()) {
            DB h = dbHandlerMap.get(key);
            // Null entries in the map are skipped.
            if (h != null)
                h.close();
        }
    }


    public static synchronized void closeDB(DBType dbType) {
        DB h = dbHandlerMap.get(dbType);
        if (h != null)
            h.close();
    }

    public static String getVersion() {
        return VER;
    }

}
