/*
 * Static helpers over the payment SQLite database, which getPayDB opens lazily and every other
 * method fetches. They read table versions and prefix-matched localized texts, and apply
 * incremental "extend data" records. The two updateExtendData variants sort records by numeric
 * version. In one transaction callback they route each record by type to a text, country or
 * ID-card handler. Each handler builds a parameter map and calls operationDB, which runs named
 * delete/insert statements on the caller's open database. The extend-data version row is written
 * last in the same callback. Text lookup failures call dbExceptionHandler, which clears the stored
 * DB version and re-runs the upgrade.
 */
package ctrip.android.pay.business.db;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import ctrip.android.basebusiness.db.DBToolsUtil;
import ctrip.android.pay.business.http.model.DataInformation;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.server.model.BindCardInformationModel;
import ctrip.android.pay.foundation.server.model.DataInformationModel;
import ctrip.android.pay.foundation.util.CreditCardUtil;
import ctrip.android.pay.foundation.util.PayFileLogUtil;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.foundation.viewmodel.TextItemModel;
import ctrip.business.orm.DB;
import ctrip.business.orm.DbManage;
import ctrip.business.orm.SqliteException;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class PaymentDBUtil {

    /**
     * Values stored as versionKey in the version table; updateExtendData writes its version under
     * KEY_EXTEND_DATA_VERSION_NAME.
     */
    public static String KEY_DEBITCARD_VERSION_NAME = "DebitCardVersion";
    public static String KEY_EXTEND_DATA_VERSION_NAME = "ExtendDataVersion";

    /**
     * Two cards count as the same only when both are non-null and all three checks agree: card
     * number (ignoring case), card type, and sCardInfoId as compared by CreditCardUtil with its
     * flag set to true.
     */
    public static boolean is2CardTheSameCard(BindCardInformationModel bcCardinfo, BindCardInformationModel hasBoundCard) {
        if (bcCardinfo == null || hasBoundCard == null) {
            return false;
        }

        if (bcCardinfo.cardNumber.equalsIgnoreCase(hasBoundCard.cardNumber) &&
                bcCardinfo.cardType == hasBoundCard.cardType &&
                CreditCardUtil.isSamesCardinfoId(bcCardinfo.sCardInfoId, hasBoundCard.sCardInfoId, true)) {
            return true;
        }
        return false;
    }

    public static boolean isDBExist(String dbName) {
        File dbFile = null;
        // On API 16 and above the file is resolved through the application's database path; older
        // devices join DBToolsUtil.DB_PATH with the name. A missing file gives false.
        if (DeviceUtil.getSDKVersionInt() >= 16) {
            dbFile = FoundationContextHolder.getApplication().getDatabasePath(dbName);
        } else {
            dbFile = new File(DBToolsUtil.DB_PATH + File.separator + dbName);
        }
        return dbFile != null && dbFile.exists();
    }

    public static DB getPayDB() {
        // If the payment DB type is not yet registered, it is configured with the file
        // "ctrip_payment.db" and looked up again. If it is still null, a dev trace is logged and
        // null is returned, so every caller must null-check the result.
        DB instance = DbManage.getInstance(DbManage.DBType.DB_Payment);
        if (null == instance) {
            DbManage.configDB(DbManage.DBType.DB_Payment, "ctrip_payment.db");
            instance = DbManage.getInstance(DbManage.DBType.DB_Payment);
        }
        if (null == instance) {
            PayLogUtil.payLogDevTrace("o_pay_db_null", "pay DB is null ");
        }
        return instance;
    }



    /***
     * 清除SP中保存的DB版本，并重新升级数据库
     */
    public static void dbExceptionHandler() {
        // A null handler makes this a no-op. Otherwise the SP-stored version is cleared before
        // upgradeDatabase runs on the pay application context.
        PaymentDatabaseHandler dbHandler = PaymentDatabaseHandler.getInstance();
        if (dbHandler != null) {
            dbHandler.clearDBVersinFromSP();
            dbHandler.upgradeDatabase(CtripPayInit.INSTANCE.getApplication());
        }
    }

    public static String getTableVersionByKey(String versionKey) {
        // Returns the TableVersion column of the first row the query finds. The fallback
        // "999999999" is returned when the DB is unavailable, no row matches, or any exception is
        // thrown and swallowed. If the first row has no TableVersion entry, HashMap.get makes the
        // result null.
        String TABLE_VERSION = "999999999";
        Map<String, Object> keyList = new HashMap<>();
        keyList.put("versionKey", versionKey);
        try {
            DB pDB = getPayDB();
            if (null == pDB) {
                return TABLE_VERSION;
            }
            ArrayList<HashMap> listVersions = pDB.selectListByBindsParams("getTableVersionByVersionkey", HashMap.class, keyList);
            if (listVersions != null && listVersions.size() > 0) {
                HashMap<String, String> mapVersion = listVersions.get(0);
                if (mapVersion != null) {
                    TABLE_VERSION = mapVersion.get("TableVersion");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return TABLE_VERSION;
    }

    /***
     * 获取所有表的version记录
     * @return
     * @throws SqliteException
     */
    public static ArrayList<HashMap> getAllIncrementTableVersions() throws SqliteException {
        // Returns null rather than an empty list when the DB is unavailable; a SqliteException
        // from the query propagates to the caller.
        DB pDB = getPayDB();
        ArrayList<HashMap> incrementVersions = null;
        if ( null != pDB) {
            incrementVersions = pDB.selectListByBindsParams("getAllTableVersion", HashMap.class, null);
        }
        return  incrementVersions;
    }

    /***
     * 获取文本与sub文本/ID值/国别码对应表的text文本/sub文本
     * @param stringKey key (key字段的前缀)
     * @param language  语言
     * @return
     * @throws SqliteException
     */
    public static ArrayList<TextItemModel> getAllTexts(String stringKey, int language) throws SqliteException {
        Map<String, Object> keyList = new HashMap<>();
        // The key goes through formatKey, so the statement receives a prefix pattern: "pay_title"
        // is bound as "pay_title%". The result stays null when the DB is unavailable.
        keyList.put("key", formatKey(stringKey));
        keyList.put("language", language);
        ArrayList<TextItemModel> textItemModelList = null;

        /** 获取数据库实例 */
        DB pDB = getPayDB();
        if (null != pDB){
            textItemModelList = pDB.selectListByBindsParams("getAllTexts", TextItemModel.class, keyList);
        }

        return textItemModelList;
    }


    /***
     * 格式化key值，添加%
     * @param origKey
     * @return
     */
    private static String formatKey( String origKey) {
        // A null or empty key becomes the bare wildcard "%", so the pattern covers every key.
        if (TextUtils.isEmpty(origKey)) {
            return "%";
        }

        String parsedKey;
        //如果origKey为非空的，则在其后添加一个万能字符 %
        parsedKey = origKey + "%";
        return parsedKey;
    }

    /**
     * Logs the failure three ways under the given trace key (dev trace, file log, exception
     * trace), then resets and re-upgrades the database through dbExceptionHandler.
     */
    public static void textsExceptionHandler(Exception e, String key) {
        PayLogUtil.payLogDevTrace(key, "Exception " + e.getMessage());
        PayFileLogUtil.INSTANCE.payFileWritePaymentLog("PaymentDBUtil.getAllTexts() exception:" + e.getMessage());
        PayLogUtil.logExceptionWithDevTrace(e, key);
        PaymentDBUtil.dbExceptionHandler();

    }

    /**
     * Writes only the version row, in its own transaction. The int is turned into text by
     * concatenation, so 5 is bound as "5". Any exception is caught and logged with its class name
     * and stack trace, so the caller never sees a failure.
     */
    private static  void undateDBVersion(DB pDB, final String tableName, final int version){
        DB.IDoInTx dbOperation = new DB.IDoInTx() {
            @Override
            public void doInTx(SQLiteDatabase sqLiteDatabase) throws SqliteException {
                PaymentDBUtil.updateListVersionByKeyNoTX(sqLiteDatabase, tableName, "" + version);
                PayLogUtil.payLogDevTrace("o_pay_db_update_version_doInTx");
            }
        };
        try{
            pDB.doInOneTx(dbOperation);
        }catch (Exception e){
            e.printStackTrace();
            PayLogUtil.payLogDevTrace("o_pay_db_update_version_error", "exception" + e.getClass().getCanonicalName() + "msg" + Arrays.toString(e.getStackTrace()));
        }
    }

    /**
     * 处理补差数据，修改version表
     * @param oldDataList  补差数据，用于同时更新文本、Country 和ID表
     * @param version
     */
    public static void updateExtendData(final ArrayList<DataInformationModel> oldDataList, final int version){
        final DB pDB = getPayDB();
        // With no DB nothing is written, not even the version. A null or empty list still advances
        // the extend-data version to the given value, with no record changes.
        if (pDB == null){
            return;
        }
        if (oldDataList == null){
            undateDBVersion(pDB, KEY_EXTEND_DATA_VERSION_NAME, version);
            return;
        }

        if(oldDataList.size() == 0) {
            undateDBVersion(pDB, KEY_EXTEND_DATA_VERSION_NAME, version);
            return;
        }
        // Collections.sort reorders the caller's list in place, ascending by numeric version.
        // Changes therefore apply oldest first, and a later change to the same row overrides an
        // earlier one: versions "3","1","2" run as 1, 2, 3.
        Collections.sort(oldDataList, new ExtendDataComparator());

        DB.IDoInTx dbOperation = new DB.IDoInTx() {
            @Override
            public void doInTx(SQLiteDatabase sqLiteDatabase) throws SqliteException {
                 // Routing rules: dataType 1 is handled only with language 1 (text), dataType 2
                 // only with subDataType 1 (country), and dataType 3 with any other fields (ID
                 // card). Every other combination is skipped silently.
                 for(DataInformationModel dataItem: oldDataList){
                    if (dataItem.dataType == 1 && dataItem.language == 1) {
                        PaymentDBUtil.dealTextData(sqLiteDatabase, dataItem);
                    } else if (dataItem.dataType == 2 && dataItem.subDataType == 1) {
                        PaymentDBUtil.dealCountryData(sqLiteDatabase, dataItem);
                    } else if (dataItem.dataType == 3){
                        PaymentDBUtil.dealIdCardData(sqLiteDatabase, dataItem);
                    }
                }
                // Runs after every record, inside the same transaction callback, so the version
                // row is written in the same transaction as the data it describes.
                PaymentDBUtil.updateListVersionByKeyNoTX(sqLiteDatabase, KEY_EXTEND_DATA_VERSION_NAME, String.valueOf(version));
            }
        };

        try{
            pDB.doInOneTx(dbOperation);
        }catch (Exception e){
            // Failures are logged and not rethrown, so callers cannot tell whether the update
            // happened.
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_db_update_extend_data_error");
        }
    }

    /**
     * Same flow as updateExtendData, but for HTTP DataInformation items. Their fields are unpacked
     * into the parameter-list overloads of the handlers instead of passing the model.
     */
    public static void updateExtendDataForHTTP(final ArrayList<DataInformation> oldDataList, final int version){
        final DB pDB = getPayDB();
        if (pDB == null){
            return;
        }
        if (oldDataList == null){
            undateDBVersion(pDB, KEY_EXTEND_DATA_VERSION_NAME, version);
            return;
        }

        if(oldDataList.size() == 0) {
            undateDBVersion(pDB, KEY_EXTEND_DATA_VERSION_NAME, version);
            return;
        }
        // Same in-place ascending sort by numeric version, using the DataInformation comparator.
        Collections.sort(oldDataList, new ExtendDataComparatorHTTP());

        DB.IDoInTx dbOperation = new DB.IDoInTx() {
            @Override
            public void doInTx(SQLiteDatabase db) throws SqliteException {
                for(DataInformation dataItem: oldDataList){
                    if (dataItem.dataType == 1 && dataItem.language == 1) {
                        PaymentDBUtil.dealTextData(db, dataItem.relationId, dataItem.content, dataItem.language, dataItem.operationType);
                    } else if (dataItem.dataType == 2 && dataItem.subDataType == 1) {
                        PaymentDBUtil.dealCountryData(db, dataItem.key, dataItem.relationId, dataItem.language, dataItem.content, dataItem.operationType);
                    } else if (dataItem.dataType == 3){
                        PaymentDBUtil.dealIdCardData(db, dataItem.key, dataItem.extend, dataItem.subContent, dataItem.language, dataItem.sort, dataItem.operationType);
                    }
                }
                PaymentDBUtil.updateListVersionByKeyNoTX(db, KEY_EXTEND_DATA_VERSION_NAME, String.valueOf(version));

            }
        };

        try{
            pDB.doInOneTx(dbOperation);
        }catch (Exception e){
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_db_update_extend_data_error");
        }
    }

    private static void dealCountryData(SQLiteDatabase db, DataInformationModel dataItem) throws SqliteException{
            /** 只处理语言为1或9的数据 */
            if(dataItem.language != 1 && dataItem.language != 9){
                return;
            }

            HashMap<String, Object> paraMap = new HashMap<>();
            paraMap.put("key", dataItem.key);
            paraMap.put("countryID", dataItem.relationID);
            paraMap.put("language", dataItem.language);
            paraMap.put("countryName", dataItem.content);

            operationDB(db, dataItem.operationType, "deleteCountryData", "insertCountryData", paraMap);


    }


    private  static  void dealCountryData(SQLiteDatabase db, String key, String country, int language, String countryName, int type) throws SqliteException{
        /** 只处理语言为1或9的数据 */
        if(language != 1 && language != 9){
            return;
        }

        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("key", key);
        paraMap.put("countryID", country);
        paraMap.put("language", language);
        paraMap.put("countryName", countryName);

        operationDB(db, type, "deleteCountryData", "insertCountryData", paraMap);

    }

    private static void dealTextData(SQLiteDatabase db, DataInformationModel dataItem) throws SqliteException{
        /** 只更新文本表中语言为1的数据 */
        if(1 != dataItem.language){
            return;
        }

        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("key", dataItem.relationID);
        paraMap.put("value", dataItem.content);
        paraMap.put("language", dataItem.language);

        operationDB(db, dataItem.operationType, "deleteTextData", "insertTextData", paraMap);

    }

    private static void dealTextData(SQLiteDatabase sqLiteDatabase, String relationID, String content, int language, int type) throws SqliteException{
        /** 只更新文本表中语言为1的数据 */
        if(1 != language){
            return;
        }

        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("key", relationID);
        paraMap.put("value", content);
        paraMap.put("language", language);

        operationDB(sqLiteDatabase, type, "deleteTextData", "insertTextData", paraMap);
    }


    private static void dealIdCardData(SQLiteDatabase db, DataInformationModel dataItem) throws SqliteException{

        // No language filter here. key maps to itemKey, extend to itemID, subContent to itemName
        // and sort to dataSort.
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("itemKey", dataItem.key);
        paraMap.put("itemID", dataItem.extend);
        paraMap.put("itemName", dataItem.subContent);
        paraMap.put("language", dataItem.language);
        paraMap.put("dataSort", dataItem.sort);

        operationDB(db, dataItem.operationType, "deleteIdCardData", "insertIdCardData", paraMap);


    }

    private static void dealIdCardData(SQLiteDatabase sqLiteDatabase, String key, String extend, String subContent, int language, int sort, int type) throws SqliteException{
        // Unpacked-value twin of the model overload, with the same column bindings.
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("itemKey", key);
        paraMap.put("itemID", extend);
        paraMap.put("itemName", subContent);
        paraMap.put("language", language);
        paraMap.put("dataSort", sort);

        operationDB(sqLiteDatabase, type, "deleteIdCardData", "insertIdCardData", paraMap);
    }

    /**
     *
     * @param db  db
     * @param type  数据处理类型 1.新增或修改；2.删除
     * @param deleteSneName 删除数据库的语句名称
     * @param insertSnername  插入数据库的语句名称，可以为null，null时表示不插入数据库
     * @param paraMap  语句中的参数
     * @throws SqliteException
     */
    private static void operationDB(SQLiteDatabase db, int type, String deleteSneName, String insertSnername, HashMap<String, Object> paraMap) throws SqliteException{
        // Does nothing without an open SQLiteDatabase or with an empty parameter map. The DB
        // wrapper is fetched only to run the named statements against the given db through the
        // NoTx call, which keeps them inside the caller's transaction. Type 1 deletes the old row
        // and then inserts, so a changed text replaces the existing one. Type 2 only deletes, and
        // any other type does nothing. An empty statement name skips that step.
        if(db == null || paraMap == null || paraMap.isEmpty()){
            return ;
        }
        DB pDB = getPayDB();
        if (null == pDB){
            return;
        }
        /** 新增或修改：先删除再插入 */
        if (type == 1) {
            if (!StringUtil.isEmpty(deleteSneName)){
                pDB.excuteBySqlAndMapNoTx(db, deleteSneName, paraMap);
            }
            if (!StringUtil.isEmpty(insertSnername)){
                pDB.excuteBySqlAndMapNoTx(db, insertSnername, paraMap);
            }
        } else if (type == 2) {
            /** 删除 */
            if (!StringUtil.isEmpty(deleteSneName)) {
                pDB.excuteBySqlAndMapNoTx(db, deleteSneName, paraMap);
            }
        }
    }

    private static class ExtendDataComparatorHTTP implements Comparator<DataInformation> {

        @Override
        public int compare(DataInformation lhs, DataInformation rhs) {
            // Versions are parsed with StringUtil.toInt and compared with explicit -1/0/1 returns
            // rather than subtraction, so large values cannot overflow the result. Equal versions
            // keep their list order because Collections.sort is stable.
            int version1 = StringUtil.toInt(lhs.version);
            int version2 = StringUtil.toInt(rhs.version);
            if (version1 > version2){
                return 1;
            }
            if (version1 < version2){
                return -1;
            }

            return 0;
        }
    }

    private static class ExtendDataComparator implements Comparator<DataInformationModel>{

        @Override
        public int compare(DataInformationModel lhs, DataInformationModel rhs) {
            // Same numeric ascending ordering as the HTTP comparator, for DataInformationModel
            // records.
            int version1 = StringUtil.toInt(lhs.version);
            int version2 = StringUtil.toInt(rhs.version);
            if (version1 > version2){
                return 1;
            }
            if (version1 < version2){
                return -1;
            }

            return 0;
        }
    }

    /**
     * 在已有事务内按key更新版本号
     * @param db
     * @param key
     * @param version
     * @throws SqliteException
     */
    public static void updateListVersionByKeyNoTX(SQLiteDatabase db, String key, String version ) throws SqliteException{
        /** 获取数据库实例 */
        DB pDB = getPayDB();
        // Must be called inside a transaction that already holds db open, as the doInTx callbacks
        // above do.
        if (null == pDB){
            return;
        }

        Map<String, Object> paras = new HashMap<>();
        // A null or empty version leaves TableVersion out of the parameters, so the statement is
        // bound with versionKey alone.
        if(!StringUtil.emptyOrNull(version)){
            paras.put("TableVersion", version);
        }

        paras.put("versionKey", key);
        /** 执行更新语句 */
        pDB.excuteBySqlAndMapNoTx(db, "updateTableVersionByKey", paras);

        // Logged after each successful update, in addition to the caller's own trace.
        PayLogUtil.payLogDevTrace("o_pay_db_update_version");
    }



    public static String getStringFromDBByKey(String key) {
        ArrayList<TextItemModel> listTexts;
        try {
            // Language is fixed at 1. A query failure is logged, triggers the reset and
            // re-upgrade, and is treated as no rows.
            listTexts = getAllTexts(key, 1);
        } catch (Exception e) {
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_db_getAllTexts");
            PaymentDBUtil.dbExceptionHandler();
            PayFileLogUtil.INSTANCE.payFileWritePaymentLog("PaymentDBUtil.getAllTexts() exception:" + e.getMessage());
            listTexts = null;
        }
        if (listTexts != null && listTexts.size() > 0) {
            // The prefix query can return several rows ("a" also matches "ab"), so only the row
            // whose Key equals the requested key exactly is used. An empty string is returned when
            // there is no such row or no rows at all.
            for (TextItemModel item : listTexts) {
                if (key.equals(item.Key)) {
                    return item.Value;
                }
            }
            return "";
        }
        return "";
    }


}
