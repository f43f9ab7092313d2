/*
 * Converts text data into TextItemModel lists, either by reading the local database or by
 * filtering server responses. The database read retries on exceptions, and both server converters
 * keep only entries whose data type is 0x01 and whose language is 1.
 */
package ctrip.android.pay.business.increment

import ctrip.android.pay.business.db.PaymentDBUtil
import ctrip.android.pay.business.http.model.DataInformation
import ctrip.android.pay.foundation.server.model.DataInformationModel
import ctrip.android.pay.foundation.util.PayFileLogUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.viewmodel.TextItemModel

object IncrementDataUtil {

    /**
     * 从数据库读取文案，失败时最多重试两次
     */
    fun getAllTexts(prefixCode: String, language: Int): ArrayList<TextItemModel>? {
        // Stays null if all three attempts throw, and callers must handle that.
        var textDataModels: ArrayList<TextItemModel>? = null
        try {
            textDataModels = PaymentDBUtil.getAllTexts(prefixCode, language)
        } catch (e: Exception) {
            // The handler runs before the retry, giving it a chance to act on the failure first.
            PaymentDBUtil.textsExceptionHandler(e, "o_pay_db_getAllTexts")

            try {
                textDataModels = PaymentDBUtil.getAllTexts(prefixCode, language)
            } catch (e2: Exception) {
                PaymentDBUtil.textsExceptionHandler(e2, "o_pay_db_getAllTexts2")

                // The last attempt only logs on failure; there is no further handler call.
                try {
                    textDataModels = PaymentDBUtil.getAllTexts(prefixCode, language)
                } catch (e3: Exception) {
                    PayLogUtil.payLogDevTrace("o_pay_db_getAllTexts3", "Exception " + e3.message)
                }

            }

        }

        // Null here means every attempt failed; an empty list is returned without this log.
        if (null == textDataModels) {
            PayLogUtil.payLogDevTrace("o_pay_db_getAllTexts_failed")
            PayFileLogUtil.payFileWritePaymentLog("o_pay_db_getAllTexts_failed")
        }
        return textDataModels
    }

    /**
     * Entries whose type or language does not match are skipped. A null input yields an empty
     * list, never null.
     */
    fun getAllTextsFromServer(itemList: ArrayList<DataInformationModel>?): ArrayList<TextItemModel> {
        val textDataModels = ArrayList<TextItemModel>()

        if (itemList != null) {
            for (dInformationModel in itemList) {
                // The language value 1 matches the language that DBDowngradeHandle requests from
                // the database.
                if (0x01 == dInformationModel.dataType && 1 == dInformationModel.language) {
                    val textItemModel = TextItemModel()
                    textItemModel.Key = dInformationModel.relationID
                    textItemModel.Value = dInformationModel.content
                    textDataModels.add(textItemModel)
                }
            }
        }
        return textDataModels
    }

    /**
     * Uses the same filter as getAllTextsFromServer, but for HTTP models with nullable fields.
     */
    fun getAllTextsFromHTTPServer(itemList: ArrayList<DataInformation>?): ArrayList<TextItemModel> {
        val textDataModels = ArrayList<TextItemModel>()

        if (itemList != null) {
            for (dInformation in itemList) {
                // 做判空
                if (dInformation.dataType == null) {
                    // A null data type or null language causes the entry to be skipped rather than
                    // throwing.
                    continue
                } else {
                    if (dInformation.dataType!!.toInt() != 0x01) {
                        continue
                    }
                }

                if (dInformation.language == null) {
                    continue
                } else {
                    if (dInformation.language!!.toInt() != 1) {
                        continue
                    }
                }

                val textItemModel = TextItemModel()
                textItemModel.Key = dInformation.relationId
                textItemModel.Value = dInformation.content
                textDataModels.add(textItemModel)
            }
        }
        return textDataModels
    }
}
