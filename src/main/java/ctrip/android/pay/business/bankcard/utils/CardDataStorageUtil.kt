/*
 * Caches card-page input models in PayInputDataStore under keys built from a card reference ID and
 * an operation type. It tracks up to three of its own keys in keyList, oldest first. saveCardData
 * evicts the oldest key when a fourth distinct key arrives, and clearCardData wipes the store and
 * the list together.
 */
package ctrip.android.pay.business.bankcard.utils

import ctrip.android.pay.business.viewmodel.BankCardPageModel
import ctrip.android.pay.foundation.data.PayInputDataStore
import ctrip.android.pay.foundation.viewmodel.PayCardOperateEnum
import java.util.LinkedList

object CardDataStorageUtil {
    val keyList = LinkedList<String>()
    var isNeedStoreData = false
    var isNeedRemoveStoreData = true

    /**
     * 存数据到缓存，最多保留3个KEY
     */
    fun saveCardData(cardDataStorageModel: BankCardPageModel?) {
        if (cardDataStorageModel == null) {
            return
        }
        val storeKey = cardDataStorageModel.cardDataStorageKey
        // Example: with keys [A, B, C], saving D removes A and gives [B, C, D]; saving B instead
        // evicts nothing and moves B to the end, giving [C, D, B].
        if (keyList.size >= 3) {
            if (!keyList.contains(storeKey!!)) {
                PayInputDataStore.removeValue(keyList.removeFirst())
            }
        }
        PayInputDataStore.putValue(storeKey!!, cardDataStorageModel)
        if (keyList.contains(storeKey)) {
            keyList.remove(storeKey)
        }
        keyList.add(storeKey)
    }

    /**
     * 从缓存上获取数据
     */
    fun getCardData(key: String): BankCardPageModel? {
        return PayInputDataStore.getValue(key) as? BankCardPageModel
    }

    /**
     * 清除缓存数据
     */
    fun removeCardData(key: String) {
        PayInputDataStore.removeValue(key)
    }

    /**
     * 清除所有缓存数据
     */
    fun clearCardData() {
        PayInputDataStore.cleanAll()
        keyList.clear()
    }

    /**
     * 获取缓存数据
     *
     * @param cardNoRefID
     * 卡号引用ID
     * @param operateEnum
     * 卡操作类型
     */
    fun getCardDataStorageModel(
        cardNoRefID: Long?,
        operateEnum: PayCardOperateEnum?
    ): BankCardPageModel? {
        return getCardData(buildPayDataStoreKey(cardNoRefID, operateEnum))
    }

    /**
     * 创建缓存唯一KEY
     *
     * @param cardNoRefID
     * 卡号引用ID
     * @param operateEnum
     * 卡操作类型
     */
    fun buildPayDataStoreKey(cardNoRefID: Long?, operateEnum: PayCardOperateEnum?): String {
        val stringBuffer = StringBuilder()
        // A null or zero reference ID, or a null operation, yields an empty string; otherwise 123,
        // for example, becomes "123&&" followed by operateEnum's string form.
        if (cardNoRefID == null || cardNoRefID == 0L || operateEnum == null) {
            return ""
        }
        stringBuffer.append(cardNoRefID).append("&&").append(operateEnum)
        return stringBuffer.toString()
    }
}
