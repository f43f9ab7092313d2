/*
 * Copies a bundled common database from a raw resource into the app's databases directory the
 * first time it is needed. upgradeDatabase reads a boolean flag in the "CommonDB" shared
 * preferences and, when a copy is needed, runs initCommonDB, which writes the file and then clears
 * the flag. The flag is cleared only after a successful copy. A failed copy deletes the partial
 * file, and the next call tries again.
 */
package ctrip.common.db;

import android.content.Context;
import android.content.SharedPreferences;

import ctrip.business.orm.DbManage;
import ctrip.common.R;
import ctrip.foundation.FoundationContextHolder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * App公用的数据库处理类<br>
 * 首次使用时从res/raw中拷贝公用数据库文件
 * <p>
 */
public class CommonDataBaseHandler extends DatabaseHandler {

    public static final String KCommonDBName = "ctrip_common.db"; // App中公用的数据库名称

    public CommonDataBaseHandler(DbManage.DBType dbType, String dbFileName) {
        super(dbType, dbFileName);
    }

    @Override
    public boolean upgradeDatabase(Context context) {
        // The flag defaults to true, so a fresh install or cleared preferences counts as needing a
        // copy. When no copy is needed the method reports success without touching the file.
        if (isNeedDBCopy()) {
            return initCommonDB();
        }
        return true;
    }

    @Override
    public boolean cleanDatabaseCache(Context context) {
        // Only delegates to the base class, whose default returns true.
        return super.cleanDatabaseCache(context);
    }

    /**
     * 初始化公用的数据库
     */
    private boolean initCommonDB() {
        boolean hasInited = false;
        try {
            // The order matters: saveStatus runs only if writeCommonDB finished without an
            // IOException. Otherwise the flag stays true and the copy is attempted again later.
            writeCommonDB(); // 写数据库文件
            saveStatus(); // 保存状态
            hasInited = true;
        } catch (IOException e) {
            e.printStackTrace();
            deleteCommonDB();// 初始化过程中抛错，表明初始化未完成，需要删除公共数据库文件
        }
        return hasInited;
    }

    /**
     * 删除公用数据库
     */
    private void deleteCommonDB() {
        Context context = FoundationContextHolder.getApplication();
        File dbFile = context.getDatabasePath(KCommonDBName);
        if (dbFile != null && dbFile.exists()) {
            dbFile.delete();
        }
    }

    /**
     * 从res/raw中获取数据库.db文件，然后拷贝到/data/data/packagename/databases中<br>
     * 如果文件在/data/data/package/databses中已经存在，先删除再拷贝
     *
     * @throws IOException
     */
    private void writeCommonDB() throws IOException {
        Context context = FoundationContextHolder.getApplication();
        File dbFile = context.getDatabasePath(KCommonDBName);
        // Any existing file is removed first, so the copy always produces the whole bundled file
        // rather than writing over old content.
        if (dbFile != null && dbFile.exists()) {
            dbFile.delete();
        }
        if (!dbFile.exists()) {
            // 先关闭数据库，防止在读取得过程中有表操作
            DbManage.getInstance(context, DbManage.DBType.DB_Common).close();
            InputStream is = context.getResources().openRawResource(R.raw.ctrip_common);
            BufferedInputStream bis = new BufferedInputStream(is);
            try {
                FileOutputStream fos = new FileOutputStream(dbFile);
                try {
                    // Copies in 8192-byte chunks. Only len bytes are written each time, because
                    // the last read may fill just part of the buffer.
                    byte[] buff = new byte[8192];
                    int len;
                    while ((len = bis.read(buff)) != -1) {
                        fos.write(buff, 0, len);
                    }
                } finally {
                    // The nested finally blocks close the output before the input, and each one is
                    // closed even if the other step throws.
                    fos.close();
                }
            } finally {
                bis.close();
            }
        }
    }

    /**
     * 是否需要拷贝Db文件
     * <p>
     * 拷贝标记带有版本号，标记未保存时需要重新拷贝
     */
    private boolean isNeedDBCopy() {
        boolean isCopy = true;
        boolean _isCopy = FoundationContextHolder.getApplication().getSharedPreferences("CommonDB", Context.MODE_PRIVATE)
                .getBoolean("CommonDBCopy_873.006", true);
        if (!_isCopy) {
            isCopy = false;
        }
        return isCopy;
    }

    /**
     * 保存拷贝DB字段
     *
     */
    private void saveStatus() {
        SharedPreferences.Editor ed = FoundationContextHolder.getApplication()
                .getSharedPreferences("CommonDB", Context.MODE_PRIVATE).edit();
        // Writing false marks the copy as done. commit writes the preference synchronously before
        // returning.
        ed.putBoolean("CommonDBCopy_873.006", false);
        ed.commit();
    }

}
