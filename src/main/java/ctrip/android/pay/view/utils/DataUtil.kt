/*
 * Builds the ordered list of pay-type models for a payment selection screen, and sorts bank card
 * items into amount-limited, card-switching or ordinary select models. getPaySelectTypeModelList
 * takes local pay types from PayTypeCardModule and runs each through foreachResetTagModel. That
 * step sets the tag flag on every model and reports whether a type-5 model is disabled. The handle
 * methods share one precedence of checks and hand each model to a private configure method, which
 * sets its flags and limit text. The object also holds two global collections, and
 * recommendMatchMap stays empty until initRecommendMatchMap runs.
 */
package ctrip.android.pay.view.utils

import android.content.Context
import android.text.TextUtils
import ctrip.android.pay.R
import ctrip.android.pay.bankcard.util.CardUtil
import ctrip.android.pay.business.viewmodel.PaySelectTypeModel
import ctrip.android.pay.business.viewmodel.PayTypeModel
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.presenter.PayTypeCardModule
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.PayTypeMarketModule
import ctrip.android.pay.view.viewmodel.BankCardItemModel

object DataUtil {

    /**
     * Shared mutable singleton state. Calling initRecommendMatchMap again overwrites the same
     * keys, so the map never holds more than its 14 entries.
     */
    val recommendMatchMap = mutableMapOf<Int, Int>()
    val nativeSelectPayTypeLsit = arrayListOf<Int>()

    /**
     * Runs once, on first access to the object, so the list holds these six values in this order.
     */
    init {
        nativeSelectPayTypeLsit.add(2)
        nativeSelectPayTypeLsit.add(1)
        nativeSelectPayTypeLsit.add(8192)
        nativeSelectPayTypeLsit.add(12)
        nativeSelectPayTypeLsit.add(5)
        nativeSelectPayTypeLsit.add(6)
    }

    // 支付方式类型 -> 推荐类型
    fun initRecommendMatchMap() {
        recommendMatchMap[2] = 1
        recommendMatchMap[4] = 3
        recommendMatchMap[8] = 4
        recommendMatchMap[16] = 5
        recommendMatchMap[128] = 6
        recommendMatchMap[256] = 7
        recommendMatchMap[8192] = 10
        recommendMatchMap[524288] = 18
        recommendMatchMap[512] = 12
        recommendMatchMap[1024] = 13
        recommendMatchMap[2048] = 14
        recommendMatchMap[131072] = 19
        recommendMatchMap[32768] = 21
        recommendMatchMap[65536] = 22
    }


    /**
     * Result order is available local models, then market-channel models, then the disabled list
     * from buildSelfPayData, and last the held disabled type-5 model, if there is one.
     */
    fun getPaySelectTypeModelList(cacheBean: PaymentCacheBean?, context: Context?, priceChanged: Boolean): ArrayList<PayTypeModel> {
        val paySelectList = ArrayList<PayTypeModel>()
        var takeSpendPayModel: PayTypeModel? = null
        var hasCardPayModel = false
        var localData = PayTypeCardModule(
                null,
                cacheBean,
                context,
                false).buildSelfPayData()
        // A true status marks a disabled type-5 model. Each such model overwrites the held one, so
        // only the last survives. All other models, disabled or not, go into paySelectList here.
        foreachResetTagModel(cacheBean, localData.first) { status, payTypeModel ->
            if (status) {
                // 不可用状态
                takeSpendPayModel = payTypeModel
            } else {
                paySelectList.add(payTypeModel)
            }

            if (payTypeModel.payType == 6) {
                hasCardPayModel = true
            }
        }
        val disableList = localData.second
        //请求营销通道方式
        var online = PayTypeMarketModule(cacheBean).buildMarketData(priceChanged)
        paySelectList.addAll(online)
        paySelectList.addAll(disableList)

        // The held model is moved to the very end of the list, with its tag hidden.
        takeSpendPayModel?.isShowTagModel = false
        takeSpendPayModel?.let {
            paySelectList.add(it)
        }
        return paySelectList
    }

    /**
     * A null list returns at once without calling addModel. The method changes isShowTagModel on
     * the models passed in. A type-5 model counts as disabled when the cache bean, its view model
     * or its info is null, when isCanUse is false, or when isDisableStatus is set.
     */
    private fun foreachResetTagModel(it: PaymentCacheBean?, payTypeList: List<PayTypeModel>?, addModel: (Boolean, PayTypeModel) -> Unit) {
        if (payTypeList == null) return
        for (payModel in payTypeList) {
            var isDisablePayModel = false
            if (PaymentType.containPayType(payModel.payType, 5)) {
                //是否有使用标志位
                val hasUsed = it?.takeSpendViewModel?.info?.isCanUse ?: false
                //是否是禁用状态
                isDisablePayModel = !hasUsed || payModel.isDisableStatus
            }
            //拿去花支付方式不显示角标
            payModel.isShowTagModel = !(PaymentType.containPayType(payModel.payType, 5))
            addModel(isDisablePayModel, payModel)
        }
    }

    /**
     * Checks run in this order: amount limit (only when cardInfoId is non-empty), then
     * isCardSwitch, then the common case. So a card that is both limited and switching lands in
     * cardAmountLimitList. A null card or cache bean adds nothing, and a null target list drops
     * the model.
     */
    fun handlePayTypeSelectList(it: BankCardItemModel?, cacheBean: PaymentCacheBean?, cardAmountLimitList: ArrayList<PaySelectTypeModel>?, switchCardList: ArrayList<PaySelectTypeModel>, list: ArrayList<PaySelectTypeModel>?) {
        if (it != null && cacheBean != null) {
            val paySelectTypeModel: PaySelectTypeModel = PaySelectTypeModel()
            paySelectTypeModel?.creditCard = it
            if (CardUtil.isCardAmountLimit(it, cacheBean) && !TextUtils.isEmpty(it.displayPayway.cardInfoId)) {
                configureCardLimitModel(paySelectTypeModel, true, false)
                cardAmountLimitList?.add(paySelectTypeModel)
            } else if (it.isCardSwitch) {
                configureCardSwitchModel(paySelectTypeModel, true, false, it)
                switchCardList.add(paySelectTypeModel)
            } else {
                configurePaySelectTypeModel(paySelectTypeModel!!)
                list?.add(paySelectTypeModel)
            }
        }
    }
    /**
     * Uses the same precedence as handlePayTypeSelectList but returns only common-case models. It
     * returns null for limited or switching cards and for null input.
     */
    fun handlePayTypeSelectModel(it: BankCardItemModel?, cacheBean: PaymentCacheBean?): PaySelectTypeModel? {
        if (it != null && cacheBean != null) {
            var paySelectTypeModel: PaySelectTypeModel? = PaySelectTypeModel()
            paySelectTypeModel?.creditCard = it
            paySelectTypeModel = if (CardUtil.isCardAmountLimit(it, cacheBean) && !TextUtils.isEmpty(it.displayPayway.cardInfoId)) {
                null
            } else if (it.isCardSwitch) {
                null
            } else {
                configurePaySelectTypeModel(paySelectTypeModel!!)
                paySelectTypeModel
            }

            return paySelectTypeModel
        }
        return null
    }

    //配置非特殊Select model
    private fun configurePaySelectTypeModel(paySelectTypeModel: PaySelectTypeModel) {
        paySelectTypeModel.isItemEnabled = true
        paySelectTypeModel.isShowCardTag = true
        paySelectTypeModel.limitType = PaySelectTypeModel.TYPE_COMMON
    }

    //配置卡维护select_model
    private fun configureCardSwitchModel(paySelectTypeModel: PaySelectTypeModel, itemEnable: Boolean = false, showCardTag: Boolean = false, creditCardModel: BankCardItemModel) {
        paySelectTypeModel.isItemEnabled = itemEnable
        paySelectTypeModel.isShowCardTag = showCardTag
        // Falls back to the maintenance resource string when switchTxt is null or blank.
        paySelectTypeModel.limitText =
                if (creditCardModel.bankCardInfo.switchTxt.isNullOrBlank()) {
                    PayResourcesUtil.getString(R.string.payV2_bank_is_maintaining)
                }else {
                    creditCardModel.bankCardInfo.switchTxt
                }
        paySelectTypeModel.limitType = PaySelectTypeModel.TYPE_CARDSWITCH
        paySelectTypeModel.itemType = PaySelectTypeModel.TYPE_ITEM_LIMIT
    }

    //配置卡金额限制select_model
    private fun configureCardLimitModel(paySelectTypeModel: PaySelectTypeModel, itemEnable: Boolean = false, showCardTag: Boolean = false) {
        paySelectTypeModel.isItemEnabled = itemEnable
        paySelectTypeModel.isShowCardTag = showCardTag
        paySelectTypeModel.limitText = PayResourcesUtil.getString(R.string.payV2_meet_card_amount_limit)
        paySelectTypeModel.limitType = PaySelectTypeModel.TYPE_CARDAMOUNTLIMITED
        paySelectTypeModel.itemType = PaySelectTypeModel.TYPE_ITEM_LIMIT
    }
}
