/*
 * Drives incremental updates of localized text and card data by comparing the server data version
 * with the versions stored per table in the local database. handleIncrementData reads each table's
 * stored version and, for the extend-data table only, hands both versions to extendDataIncrement,
 * which parses them as integers for HandleIncrementDataManager. The file also derives a short app
 * version string for bank-data requests and converts server bank models into sync models.
 */
package ctrip.android.pay.business.increment

import android.text.TextUtils
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.db.PaymentDBUtil
import ctrip.android.pay.foundation.server.enumModel.BasicOperateTypeEnum
import ctrip.android.pay.foundation.server.model.BaseBankInfoModel
import ctrip.android.pay.foundation.server.model.PayBaseDataSyncModel
import ctrip.android.pay.foundation.server.model.PaySubBaseDataModel
import ctrip.android.pay.foundation.util.PayFileLogUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.RequestUtils
import ctrip.foundation.util.StringUtil

/**
 *  国际化文案、卡数据增量更新
 */
object HandleIncrementData {

    /**
     * Any exception while reading table versions triggers the database exception handler and stops
     * the update.
     */
    fun handleIncrementData(dataVersion: String) {
        var tablelList: List<Map<String, String>>? = null
        try {
            @Suppress("UNCHECKED_CAST")
            tablelList = PaymentDBUtil.getAllIncrementTableVersions() as List<Map<String, String>>?
        } catch (exception: Exception) {
            PayFileLogUtil.payFileWritePaymentLog("PaymentDBUtil.getAllIncrementTableVersions() exception:" + exception.message)
            PayLogUtil.logExceptionWithDevTrace(exception, "o_pay_db_getAllIncrementTableVersions")
            PaymentDBUtil.dbExceptionHandler()
            return
        }

        if (CommonUtil.isListEmpty(tablelList)) {
            return
        }
        var tableName: String
        var tableVersion: String
        // Only the extend-data table is acted on; the debit-card table is skipped and any other
        // table name is ignored.
        for (item in tablelList!!) {
            tableName = item["TableName"] as String
            tableVersion = item["TableVersion"] as String
            //银行数据
            if (PaymentDBUtil.KEY_DEBITCARD_VERSION_NAME == tableName) {
                continue
            }
            //换汇
            else if (PaymentDBUtil.KEY_EXTEND_DATA_VERSION_NAME == tableName) {
                // Without a server version there is nothing to compare against.
                if (StringUtil.emptyOrNull(dataVersion)) {
                    continue
                }
                extendDataIncrement(dataVersion, tableVersion)
                PayLogUtil.payLogDevTrace("o_pay_db_update_version", "serverDBVersion $dataVersion localDBVersion $tableVersion")
            }
        }
    }

    /**
     *  按服务端版本与本地版本增量更新扩展数据
     */
    fun extendDataIncrement(serverVersion: String, localVersion: String, callback: IncrementDataCallback? = null) {
        val handleIncrementDataManager = HandleIncrementDataManager()
        // Returns without calling callback, so a waiting caller gets no data from this path.
        if (TextUtils.isEmpty(serverVersion) || TextUtils.isEmpty(localVersion)) {
            return
        }
        try {
            // A non-numeric version throws here; it is logged and callback is never invoked.
            handleIncrementDataManager.handleExtendData(serverVersion.toInt(), localVersion.toInt(), callback)
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            PayFileLogUtil.payFileWritePaymentLog("31000102下发的dataVersion是" + serverVersion + " "
                    + localVersion + " 解析成int类型异常：" + e.message)
        }

    }

    /**
     * 根据版本取拉银行数据的版本
     */
    val serviceVersionForBankData: String
        get() {
            // Example: "801.3" splits into "801" and "3"; "801" becomes "8" and "01", the leading
            // 0 is dropped, and "8.1" results. If the first segment is shorter than two
            // characters, substring throws, the exception is caught and the unchanged version is
            // returned. A version without a dot is also returned unchanged.
            var appVersion = RequestUtils.getAppInnerVersion()
            try {
                if (!StringUtil.emptyOrNull(appVersion)) {
                    val spilit = appVersion!!.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    if (spilit.size >= 2) {
                        // 第一段末两位作为次版本号，其余为主版本号
                        val number = spilit[0]
                        val appVersionBefore = number.substring(0, number.length - 2)
                        var appVersionAfter = number.substring(number.length - 2, number.length)
                        if (appVersionAfter[0] == '0') {// 去掉次版本号的前导0
                            appVersionAfter = appVersionAfter.substring(1, appVersionAfter.length)
                        }
                        appVersion = "$appVersionBefore.$appVersionAfter"
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return appVersion
        }

    /**
     * 把BaseBankInfoModel的List转为PayBaseDataSyncModel的List
     */
    fun convertDebitIncrementData(bankList: ArrayList<BaseBankInfoModel>, dataType: Int): ArrayList<PayBaseDataSyncModel> {
        // Each bank becomes one sync model, and dataType is stamped on every entry.
        val list = ArrayList<PayBaseDataSyncModel>()
        for (bank in bankList) {// 外层的银行信息
            val baseModel = PayBaseDataSyncModel()
            // 基础信息
            baseModel.baseDataActionInfoModel.dataSort = bank.dataSort.toString()
            baseModel.baseDataActionInfoModel.dataFor = dataType
            baseModel.baseDataActionInfoModel.dataVersion = bank.dataVersion
            baseModel.baseDataActionInfoModel.categoryBitMap = bank.categoryBitMap
            // Codes with no mapping become NULL; see getOperateTypeEnumByValue.
            baseModel.baseDataActionInfoModel.operateType = getOperateTypeEnumByValue(bank.operateType)
            // 内部的银行信息
            baseModel.itemKey = bank.bankKey
            baseModel.itemID = bank.bankID
            baseModel.itemCode = bank.bankCode
            baseModel.itemName = bank.bankName
            baseModel.itemShortName = bank.bankShortName
            baseModel.itemNamePY = bank.bankPinyin
            baseModel.itemFirstLetterPY = bank.bankPYInitial
            baseModel.itemNameJP = bank.bankShortPY
            // 内部的渠道数据
            for (subBankInfoModel in bank.subDataList) {
                // Null channel entries are dropped rather than added as empty sub-items.
                if (subBankInfoModel != null) {
                    val basesubModel = PaySubBaseDataModel()
                    basesubModel.subItemID = subBankInfoModel.subDataID
                    basesubModel.subItemCode = subBankInfoModel.creditCardBankID
                    basesubModel.subItemName = subBankInfoModel.channelCode
                    // 添加到List里
                    baseModel.subBaseDataList.add(basesubModel)
                }
            }
            list.add(baseModel)
        }
        return list
    }

    // 类型转化
    private fun getOperateTypeEnumByValue(value: Int): BasicOperateTypeEnum {
        // Value 3 and any unknown code map to NULL, the same as 0.
        return when (value) {
            0 -> BasicOperateTypeEnum.NULL
            1 -> BasicOperateTypeEnum.Add
            2 -> BasicOperateTypeEnum.Delete
            4 -> BasicOperateTypeEnum.Update
            5 -> BasicOperateTypeEnum.Check
            6 -> BasicOperateTypeEnum.ReAdd
            7 -> BasicOperateTypeEnum.ReUpdate
            else -> BasicOperateTypeEnum.NULL
        }
    }
}
