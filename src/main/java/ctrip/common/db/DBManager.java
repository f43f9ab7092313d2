/*
 * Entry point that runs the upgrade step of the common database handler for the "ctrip_common.db"
 * file.
 */
package ctrip.common.db;

import android.content.Context;

import ctrip.business.orm.DbManage;

/**
 * 数据库管理器<br>
 * 公用DB<br>
 *
 */
public class DBManager {
    public static void doDatabaseUpgrade(Context context) {
        /***************公用数据库***************/
        new CommonDataBaseHandler(DbManage.DBType.DB_Common, "ctrip_common.db").upgradeDatabase(
                context);
    }
}
