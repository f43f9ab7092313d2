/*
 * Keeps the bundled common SQLite database in place. On upgrade it copies the raw resource into
 * the app database path once per app version and build, tracked by a flag in CTKVStorage. It also
 * registers a DbManage exception handler that re-copies the file after an SQLiteException on that
 * database. Progress codes are appended to testSteps along both paths.
 */
package ctrip.android.basebusiness.db;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import ctrip.android.basebusiness.R;
import ctrip.android.basebusiness.env.Package;
import ctrip.business.orm.DbManage;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.storage.CTKVStorage;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class CommonDataBaseHandler extends DatabaseHandler {

    public CommonDataBaseHandler(DbManage.DBType dbType, String dbName) {
        super(dbType, dbName);
    }

    public final static String KCommonDBName = "ctrip_common.db";
    public final static String GET_COMMON_DB_HANDLER = "common/db/getDatabaseHandler";

    /**
     * This is shared across instances and never cleared here, so codes from repeated calls
     * accumulate. A successful fresh copy over an existing file appends
     * "-1-3-31-32:<path>-33:true-34-35-36-4-5".
     */
    public static StringBuilder testSteps = new StringBuilder();

    @Override
    public boolean upgradeDatabase(Context context) {
        // The copy branch returns initCommonDB's result immediately, so the exception handler
        // below is only registered when no copy was needed.
        if (isNeedDBCopy()) {
            testSteps.append("-1");
            return initCommonDB();
        } else {
            testSteps.append("-2");
            // Only for check
            try {
                File dbSrc = FoundationContextHolder.getContext().getDatabasePath(KCommonDBName);
                if (dbSrc != null && dbSrc.exists()) {
                    FileInputStream fis = new FileInputStream(dbSrc);
                    try {
                        int s = fis.available();
                        testSteps.append("-s:" + s);
                    } finally {
                        fis.close();
                    }
                } else {
                    testSteps.append("-f:" + (dbSrc == null));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // The handler is set on DbManage but ignores any database name other than KCommonDBName.
        // For an SQLiteException it clears this build's flag, re-copies the bundled file and logs
        // a dev trace.
        DbManage.setDbExceptionHandler(new DbManage.DBExceptionHandler() {
            @Override
            public void onException(Exception e, String dbName) {
                try {
                    if (!StringUtil.equalsIgnoreCase(dbName, KCommonDBName)) {
                        return;
                    }
                    if (e != null && e instanceof SQLiteException) {
                        deleteStatus();
                        initCommonDB();
                        Map<String, Object> data = new HashMap<>();
                        data.put("exception", e.getMessage());
                        UBTLogUtil.logDevTrace("o_delete_common_db_flag", data);
                        e.printStackTrace();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });

        return true;
    }

    @Override
    public boolean cleanDatabaseCache(Context context) {
        return super.cleanDatabaseCache(context);
    }

    /**
     * Returns true only when both the copy and saveStatus complete. On IOException the partly
     * written file is removed and saveStatus is skipped, so the next upgradeDatabase still sees a
     * copy as needed.
     */
    private boolean initCommonDB() {
        boolean result = false;
        try {
            testSteps.append("-3");
            writeCommonDB();
            testSteps.append("-4");
            saveStatus();
            testSteps.append("-5");
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
            testSteps.append("-6:" + e.getMessage());
            deleteCommonDB();
            testSteps.append("-7");
            result = false;
        }
        return result;
    }

    private void deleteCommonDB() {
        File dbFile;
        // On API 16 and above the path comes from the application context; older versions build it
        // from DBToolsUtil.DB_PATH. writeCommonDB uses the same rule, so both methods touch the
        // same file.
        if (DeviceUtil.getSDKVersionInt() >= 16) {
            dbFile = FoundationContextHolder.getApplication().getDatabasePath(KCommonDBName);
        } else {
            dbFile = new File(DBToolsUtil.DB_PATH + "/" + KCommonDBName);
        }
        if (dbFile != null && dbFile.exists()) {
            dbFile.delete();
        }
    }

    private void writeCommonDB() throws IOException {
        File dbFile = null;
        if (DeviceUtil.getSDKVersionInt() >= 16) {
            testSteps.append("-31");
            dbFile = FoundationContextHolder.getApplication().getDatabasePath(KCommonDBName);
            testSteps.append("-32:" + dbFile);
        } else {
            dbFile = new File(DBToolsUtil.DB_PATH + "/" + KCommonDBName);
        }

        // Any existing file is deleted first. If deletion fails the file still exists, the copy
        // below is skipped and no exception is raised.
        if (dbFile != null && dbFile.exists()) {
            boolean result = dbFile.delete();
            testSteps.append("-33:" + result);
        }
        if (dbFile != null && !dbFile.exists()) {


            testSteps.append("-34");
            // The DB_Common manager is closed before its file is replaced.
            DbManage dbManager = DbManage.getInstance(FoundationContextHolder.getApplication(), DbManage.DBType.DB_Common);
            dbManager.close();
            testSteps.append("-35");

            InputStream originDB = null;
            originDB = FoundationContextHolder.getApplication().getResources().openRawResource(R.raw.ctrip_common);
            BufferedInputStream bis = new BufferedInputStream(originDB);
            byte[] buffer;
            try {
                // The buffer is sized from available() on the raw resource stream, and its
                // contents are written to the database file with a single write.
                buffer = new byte[bis.available()];
                bis.read(buffer);
            } finally {
                bis.close();
            }

            FileOutputStream fos = new FileOutputStream(dbFile);
            try {
                fos.write(buffer);
            } finally {
                fos.close();
            }

            testSteps.append("-36");
        }
    }

    private boolean isNeedDBCopy() {
        String domain = "CommonDB";
        // The key embeds the app inner version code and the package build id, so each new build
        // looks up a fresh key. That key defaults to true and so triggers a copy.
        String key = "CommonDBCopy_" + AppInfoConfig.getAppInnerVersionCode() + "_" + Package.getPackageBuildID();
        return CTKVStorage.getInstance().getBoolean(domain, key, true);
    }

    private void saveStatus() {
        boolean defaultValue = false;
        String domain = "CommonDB";
        String key = "CommonDBCopy_" + AppInfoConfig.getAppInnerVersionCode() + "_" + Package.getPackageBuildID();
        // Clearing the whole domain first drops keys left by earlier builds before storing false
        // for the current one.
        CTKVStorage.getInstance().removeAllKeysByDomain(domain);
        CTKVStorage.getInstance().setBoolean(domain, key, defaultValue);
    }

    private void deleteStatus() {
        String domain = "CommonDB";
        String key = "CommonDBCopy_" + AppInfoConfig.getAppInnerVersionCode() + "_" + Package.getPackageBuildID();
        // Removing the key makes isNeedDBCopy fall back to its default of true, so the next check
        // asks for a copy again.
        CTKVStorage.getInstance().remove(domain, key);
    }
}
