/*
 * Serves localized texts from the local database to the caller's callback, falling back to the
 * server when the database returns none. In the fallback it starts a server fetch whose callback
 * stores the list in textItemModels and then calls ThreadBlockUtil.threadUnlock, while textsHandle
 * calls threadLock and then passes on whatever textItemModels holds. When local texts exist, they
 * are delivered first and the version-based incremental update runs afterwards.
 */
package ctrip.android.pay.business.increment

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.ThreadBlockUtil
import ctrip.android.pay.foundation.viewmodel.TextItemModel

class DBDowngradeHandle(
    private val dataVersion: String,
    private val callback: IncrementDataCallback?
) {

    /**
     * Written only by the server callback; stays null if that callback never ran.
     */
    private var textItemModels: ArrayList<TextItemModel>? = null

    fun textsHandle() {
        //---------兜底修复：防止拉不到所有文案数据----起
        val allTexts = IncrementDataUtil.getAllTexts("", 1)
        //当这里没有文案，则触发拉后台文案
        if (CommonUtil.isListEmpty(allTexts)) {
            //通过31000102分发拉取数据
            HandleIncrementData.extendDataIncrement(
                dataVersion,
                "0",
                getAllTextsFromServerCallback()
            )
            val continueTime: Long = 16
            ThreadBlockUtil.threadLock(continueTime)
            PayLogUtil.payLogDevTrace("o_pay_thread_continue")
            // May be null if the fetch returned early or failed to parse the versions.
            callback?.callback(textItemModels)
        } else {
            callback?.callback(allTexts)
            PayLogUtil.payLogDevTrace("o_pay_thread_allTexts_isnotlistempty")
            // Runs even though texts were found, so stale tables can still be refreshed.
            HandleIncrementData.handleIncrementData(dataVersion)
        }
        //---------兜底修复：防止拉不到所有文案数据----止
    }

    private fun getAllTextsFromServerCallback(): IncrementDataCallback {
        return object : IncrementDataCallback {
            override fun callback(datasList: ArrayList<TextItemModel>?) {
                if (CommonUtil.isListEmpty(datasList)) {
                    PayLogUtil.payLogDevTrace("o_pay_datasList_empty")
                }
                // Must be assigned before threadUnlock so the released textsHandle sees the new
                // list.
                textItemModels = datasList
                ThreadBlockUtil.threadUnlock()
            }
        }
    }

}
