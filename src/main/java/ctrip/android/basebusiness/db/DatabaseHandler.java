/*
 * Base class for database handlers. Each constructor registers database types and file names with
 * DbManage.configDB. Subclasses override upgradeDatabase and cleanDatabaseCache, which both return
 * true here. The isDbFileExist overloads check for files in the database directory.
 */
package ctrip.android.basebusiness.db;

import android.content.Context;

import ctrip.business.orm.DB;
import ctrip.business.orm.DbManage;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DeviceUtil;

import java.io.File;

public abstract class DatabaseHandler {
    public static File fileUserinfoDb = null;// 用户个人库
    private String dbFileName;
    private DbManage.DBType dbType;

    public static DB getUserInfoDB(Context context) {
        // Always returns null in this base class.
        return null;
    }


    public boolean upgradeDatabase(Context context) {
        return true;
    }


    public boolean cleanDatabaseCache(Context context) {
        return true;
    }

    public DatabaseHandler(DbManage.DBType dbType, String dbName) {
        dbFileName = dbName;
        this.dbType = dbType;
        DbManage.configDB(dbType, dbName);
    }

    /**
     * Mismatched array lengths make this constructor a no-op. It never sets dbFileName or dbType,
     * so getDbFileName and getDbType return null.
     */
    public DatabaseHandler(DbManage.DBType[] dbTypes, String[] dbNames) {
        if (dbTypes.length != dbNames.length)
            return;

        for (int i = 0; i < dbNames.length; i++) {
            DbManage.configDB(dbTypes[i], dbNames[i]);
        }
    }

    public boolean isDbFileExist() {
        File file = null;
        // Uses the same path rule as CommonDataBaseHandler: the application database path on API
        // 16 and above, otherwise DBToolsUtil.DB_PATH joined with the name.
        if (DeviceUtil.getSDKVersionInt() >= 16) {
            file = FoundationContextHolder.getApplication().getDatabasePath(dbFileName);
        } else {
            file = new File(DBToolsUtil.DB_PATH + File.separator + dbFileName);
        }
        if (file != null && file.exists()) {
            return true;
        }
        return false;
    }


    public boolean isDbFileExist(String fileName) {
        File file = null;
        if (DeviceUtil.getSDKVersionInt() >= 16) {
            file = FoundationContextHolder.getApplication().getDatabasePath(fileName);
        } else {
            file = new File(DBToolsUtil.DB_PATH + File.separator + fileName);
        }
        if (file != null && file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Returns false at the first missing file, and an empty array returns true.
     */
    public boolean isDbFileExist(String[] fileNames) {
        File file = null;
        for (int i = 0; i < fileNames.length; i++) {
            if (DeviceUtil.getSDKVersionInt() >= 16) {
                file = FoundationContextHolder.getApplication().getDatabasePath(fileNames[i]);
            } else {
                file = new File(DBToolsUtil.DB_PATH + File.separator + fileNames[i]);
            }
            if (file == null || !file.exists()) {
                return false;
            }
        }
        return true;
    }

    public String getDbFileName() {
        return dbFileName;
    }

    public DbManage.DBType getDbType() {
        return dbType;
    }
}
