/*
 * Keeps the payment database file in the app's database directory in step with a copy bundled as a
 * raw resource. A stored version string is compared with a constant, and the file is checked for
 * being present and non-empty. When they differ, the bundled data is first written to a temp file,
 * the open connection is closed, the old file is deleted and the temp is renamed into its place.
 * If that fails, the old file is deleted and the resource is copied straight to the real path. The
 * version is saved only after a copy succeeds, and a static flag stops a second run from starting
 * while one is in progress.
 */
package ctrip.android.pay.business.db;

import android.content.Context;

import ctrip.android.basebusiness.db.DBToolsUtil;
import ctrip.android.basebusiness.db.DatabaseHandler;
import ctrip.android.pay.business.R;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.util.PayKVStorageUtil;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.business.orm.DB;
import ctrip.business.orm.DbManage;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DeviceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PaymentDatabaseHandler extends DatabaseHandler {

    /**
     * True only while initDB runs; it is reset in that method's finally block, so an exception
     * cannot leave it stuck at true.
     */
    private static boolean isInitingDB = false;
    private static final String KEY_DB_VERSION = "key_ctrip_payment_DB_VERSION";
    private static final String DB_VERSION = "851.000";

    private PaymentDatabaseHandler() {
        super(DbManage.DBType.DB_Payment, "ctrip_payment.db");
    }

    public static PaymentDatabaseHandler getInstance() {
        return PaymentDatabaseHandlerHolder.instance;
    }

    @Override
    public boolean upgradeDatabase(Context context) {
        PayLogUtil.payLogDevTrace("o_pay_db_upgradeDatabase");
        // Runs only when the stored version differs or the file is missing or empty, and never
        // while a run is already in progress.
        if (!isInitingDB && isUpgradeDB()) {
            initDB();
            // After the file is replaced, this makes sure a DB instance can be obtained,
            // configuring the type once if the first lookup gives null.
            initPayDB();
        }
        // Returns true whatever happened; failures show up only in the dev traces.
        return true;
    }

    private void initPayDB() {
        DB db = DbManage.newInstance(DbManage.DBType.DB_Payment);
        if (db == null) {
            DbManage.configDB(DbManage.DBType.DB_Payment, "ctrip_payment.db");
            db = DbManage.newInstance(DbManage.DBType.DB_Payment);
        }
        if (db == null) {
            PayLogUtil.payLogDevTrace("o_pay_initPayDB_null", "pay DB is null ");

        }
    }

    @Override
    public boolean cleanDatabaseCache(Context context) {
        return super.cleanDatabaseCache(context);
    }

    private boolean isUpgradeDB() {
        String localDBVersion = PayKVStorageUtil.INSTANCE
                .getString("ctrip_payment_setting", KEY_DB_VERSION, "");
        PayLogUtil.payLogDevTrace("o_pay_db_update", "newVersion " + DB_VERSION + " localDBVersion " + localDBVersion);
        // On a first install the stored value defaults to "", which never equals the constant, so
        // the copy runs.
        if (!DB_VERSION.equals(localDBVersion) || !isDBExist()) {
            return true;
        }
        return false;
    }

    public void clearDBVersinFromSP() {
        PayKVStorageUtil.INSTANCE.clear("ctrip_payment_setting");
    }

    private void saveDBVersion() {
        PayKVStorageUtil.INSTANCE.setString("ctrip_payment_setting", KEY_DB_VERSION, DB_VERSION);
    }

    private void initDB() {
        if (isInitingDB) {
            return;
        }
        isInitingDB = true;
        boolean dbUpdateResult = true;
        try {
            File databaseDirectory;
            // Must pick the same directory that getDBFile uses, so the folder created here is the
            // one that later holds the file.
            if (DeviceUtil.getSDKVersionInt() >= 16) {
                databaseDirectory = FoundationContextHolder.getApplication().getDatabasePath("ctrip_payment.db").getParentFile();
            } else {
                databaseDirectory = new File(DBToolsUtil.DB_PATH);
            }
            // mkdir creates only the last directory level, so this relies on the parent already
            // existing.
            if (databaseDirectory != null && !databaseDirectory.exists()) {
                databaseDirectory.mkdir();
            }

            dbUpdateResult = writeDB();
            PayLogUtil.payLogDevTrace("o_pay_db_write_first", "result " + dbUpdateResult);

        } catch (Exception e) {
            e.printStackTrace();
            dbUpdateResult = false;
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_db_initDB");
        } finally {
            // The finally block also runs after an exception, which the catch has turned into a
            // false result, so a thrown error still reaches the fallback.
            if (!dbUpdateResult) {
                // Fall back to copying the raw database straight over the old file
                File oldFile = deleteOldFile();
                // If the old file is still present, the delete failed, and the run ends as failed
                // without writing over it.
                if (!oldFile.exists()) {
                    // The connection is closed before the file it points at is rewritten.
                    closeDB();
                    if (copyDB()) {
                        saveDBVersion();
                        dbUpdateResult = true;
                        PayLogUtil.payLogDevTrace("o_pay_db_write_second", "result true");
                    } else {
                        dbUpdateResult = false;
                    }
                } else {
                    dbUpdateResult = false;
                }
            } else {
                saveDBVersion();
            }
            isInitingDB = false;
            PayLogUtil.payLogDevTrace("o_pay_db_write", "result " + dbUpdateResult);

        }
    }

    private boolean writeDB() throws Exception {
        boolean writeResult = false;
        // Returns null when the copy threw; existence and size are checked below.
        File tmpDB = copyDB("ctrip_payment.db.temp");
        if (tmpDB == null) {
            return false;
        }
        long tmpDBSize = tmpDB.length();
        // A temp file that is missing or empty counts as a failure, and the old database is left
        // as it was.
        if (tmpDB.exists() && tmpDBSize > 0) {
            PayLogUtil.payLogDevTrace("o_pay_db_wirte_size", "size " + tmpDBSize);

            // 写结果文件DB前，先关闭数据库连接
            closeDB();
            // 删除旧的数据文件
            File oldFile = deleteOldFile();
            // 重命名临时文件
            writeResult = tmpDB.renameTo(oldFile);
        }
        return writeResult;
    }

    private void closeDB() {
        try {
            DB db = DbManage.getInstance(CtripPayInit.INSTANCE.getApplication(),
                    DbManage.DBType.DB_Payment);
            if (db != null) {
                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_db_close");
        }
    }

    //复制db
    private File copyDB(String dbFileName) {
        // Errors are logged and swallowed, and null is returned so a half written file is not used.
        InputStream is = null;
        OutputStream os = null;
        File dbFile = null;
        try {
            dbFile = getDBFile(dbFileName);
            os = new FileOutputStream(dbFile);
            is = CtripPayInit.INSTANCE.getApplication().getResources().openRawResource(R.raw.ctrip_payment);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the stream, which ends the loop; a count of 0 would
            // also end it.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            os.flush();
        } catch (Exception e) {
            e.printStackTrace();
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_db_copyDB1");
            dbFile = null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // On success this is the temp path that writeDB renames over the real database file.
        return dbFile;
    }

    /**
     * Writes the resource directly to the real database path and reports success only if the file
     * is non-empty after the flush; a size of 0 returns false.
     */
    private boolean copyDB() {
        InputStream is = null;
        OutputStream os = null;
        boolean isDBExist = false;
        try {
            File dbFile = getDBFile();
            os = new FileOutputStream(dbFile);
            is = CtripPayInit.INSTANCE.getApplication().getResources().openRawResource(R.raw.ctrip_payment);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            os.flush();
            // The length is read before the stream is closed in the finally block, after the flush
            // has pushed the written bytes to the file.
            long dbSize = dbFile.length();
            if(dbSize > 0) {
                isDBExist = true;
                PayLogUtil.payLogDevTrace("o_pay_db_copyDB2_size", "size " + dbSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_db_copyDB2");
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return isDBExist;
    }

    /**
     * The File is returned even after it is deleted, so callers can use it as the rename target or
     * check whether the delete took effect.
     */
    private File deleteOldFile() {
        File oldFile = getDBFile();
        if (oldFile != null && oldFile.exists()) {
            oldFile.delete();
        }
        return oldFile;
    }

    private File getDBFile(){
        return getDBFile("ctrip_payment.db");
    }

    /**
     * On API 16 and above the path comes from the application's database directory; below that it
     * is built from DBToolsUtil.DB_PATH, which initDB uses for the folder as well.
     */
    private File getDBFile(String dbFileName) {
        File dbFile;
        if (DeviceUtil.getSDKVersionInt() >= 16) {
            dbFile = FoundationContextHolder.getApplication().getDatabasePath(dbFileName);
        } else {
            dbFile = new File(DBToolsUtil.DB_PATH + File.separator + dbFileName);
        }
        return dbFile;
    }

    /**
     * A zero-length file counts as absent, so an empty file left by a failed copy makes
     * isUpgradeDB trigger another copy.
     */
    private boolean isDBExist() {
        try {
            File dbFile = getDBFile();
            if(dbFile != null && dbFile.exists() && dbFile.length() > 0 ) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * The holder class is initialised by the JVM on the first getInstance call, which creates the
     * single instance lazily.
     */
    private static class PaymentDatabaseHandlerHolder {
        private final static PaymentDatabaseHandler instance = new PaymentDatabaseHandler();
    }
}
