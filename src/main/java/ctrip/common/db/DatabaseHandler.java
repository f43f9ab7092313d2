/*
 * Base for database handlers. The constructor registers a database type and file name with
 * DbManage, and subclasses override upgradeDatabase and cleanDatabaseCache, whose defaults do
 * nothing and return true. The file-existence helpers resolve names through the application
 * context's database path and check the file on disk.
 */
package ctrip.common.db;

import android.content.Context;

import ctrip.business.orm.DB;
import ctrip.business.orm.DbManage;
import ctrip.foundation.FoundationContextHolder;

import java.io.File;

/**
 * 提供数据库操作相关的基础接口<br>
 * 加入数据库文件检测机制。
 */
public abstract class DatabaseHandler {

    /**
     * db存储在data/data中databases文件夹中
     */
    public static final String DB_PATH = "databases";
    /**
     * userinfo 信息存放文件夹
     */
    public static File fileUserinfoDb;
    private String dbFileName;
    private DbManage.DBType dbType;

    public DatabaseHandler(DbManage.DBType dbType, String dbFileName) {
        this.dbFileName = dbFileName;
        this.dbType = dbType;
        // Registration happens in the constructor, so creating a handler is enough to make
        // DbManage aware of the database before any upgrade call.
        DbManage.configDB(dbType, dbFileName);
    }

    /**
     * 将多个db配置到db管理器
     *
     * @param names
     */
    public DatabaseHandler(DbManage.DBType[] dbType, String[] names) {
        // If the array lengths differ, nothing is registered. This constructor also leaves
        // dbFileName and dbType null, so the getters return null.
        if (dbType.length == names.length) {
            for (int i = 0; i < names.length; i++) {
                DbManage.configDB(dbType[i], names[i]);
            }
        }
    }

    /**
     * 升级数据库，默认不做处理，由子类覆盖。
     *
     * @param context
     * @return
     */
    public boolean upgradeDatabase(Context context) {
        return true;
    }

    /**
     * 清除数据库的缓存数据，默认不做处理，子类可根据需求覆盖
     *
     * @param context
     * @return
     */
    public boolean cleanDatabaseCache(Context context) {
        return true;
    }

    public static DB getUserInfoDB(Context context) {
        // Always returns null.
        return null;
    }

    /**
     * 判断数据库文件是否存在,DB.isExist不准确
     *
     * @return true，存在
     */
    public boolean isDbFileExist() {
        Context context = FoundationContextHolder.getApplication();
        File dbFile = context.getDatabasePath(dbFileName);
        if (dbFile != null && dbFile.exists()) {
            return true;
        }
        return false;
    }

    public boolean isDbFileExist(String pdbFileName) {
        Context context = FoundationContextHolder.getApplication();
        File dbFile = context.getDatabasePath(pdbFileName);
        if (dbFile != null && dbFile.exists()) {
            return true;
        }
        return false;
    }

    public boolean isDbFileExist(String[] pdbFileName) {
        Context context = FoundationContextHolder.getApplication();
        // Every name must resolve to an existing file, and the first missing one returns false. An
        // empty array returns true.
        for (int i = 0; i < pdbFileName.length; i++) {
            File dbFile = context.getDatabasePath(pdbFileName[i]);
            if (dbFile == null || !dbFile.exists()) {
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
