/*
 * Groups payment-type models into the lists the payment selection screen shows, and keeps two
 * fixed integer tables for callers to read. getPaySelectTypeModelList builds self-pay data through
 * PayTypeCardModule, splits out take-spend entries with foreachResetTagModel, then puts market
 * data and card data after them. handlePayTypeSelectList routes one bank card into a limited,
 * switched or common list, and private configure helpers set that card's flags and text. Both
 * tables are shared state on this singleton. recommendMatchMap stays empty until
 * initRecommendMatchMap has run.
 */
package ctrip.android.payv2.view.utils

import android.content.Context
import android.text.TextUtils
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.payv2.R
import ctrip.android.payv2.bankcard.util.CardUtil
import ctrip.android.payv2.business.viewmodel.PaySelectTypeModel
import ctrip.android.payv2.business.viewmodel.PayTypeModel
import ctrip.android.payv2.presenter.PayTypeCardModule
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.view.PayTypeMarketModule
import ctrip.android.payv2.view.viewmodel.BankCardItemModel

object DataUtil {

    val recommendMatchMap = mutableMapOf<Int,Int>()
    /**
     * Filled once, in this order, when the object is first used; callers may still change it
     * later.
     */
    val nativeSelectPayTypeLsit = ArrayList<Int>()

    init {
        nativeSelectPayTypeLsit.apply {
            add(2)
            add(1)
            add(8192)
            add(12)
            add(5)
            add(6)
        }
    }


    /**
     * Must be called before recommendMatchMap is read, since the map starts empty; calling it
     * again rewrites the same keys with the same values.
     */
    fun initRecommendMatchMap(){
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
     * The result holds the visible self-pay models, then the market models, then the card models,
     * and last any hidden take-spend model.
     */
    fun getPaySelectTypeModelList(cacheBean: PaymentCacheBean?, context: Context?,priceChanged:Boolean) : ArrayList<PayTypeModel> {
        var list = ArrayList<PayTypeModel>()
        var spendTypeModel = ArrayList<PayTypeModel>()
        var lastPayTypeModel : PayTypeModel? = null
        var hasNewCardPay = false
        // first: self pay types, second: card pay types
        var selfPayData = PayTypeCardModule(null, cacheBean, context, false).buildSelfPayData()
        // A hidden model is kept apart rather than dropped; if several are hidden, each overwrites
        // the last, so only the final one is appended.
        foreachResetTagModel(cacheBean,selfPayData.first) { hide,payTypeModel->
            if(hide) lastPayTypeModel = payTypeModel
            else list.add(payTypeModel)
            if(payTypeModel.payType == 6)
                hasNewCardPay = true
        }
        list.addAll(PayTypeMarketModule(cacheBean).buildMarketData(priceChanged))
        list.addAll(selfPayData.second)
        // the hidden take-spend model goes to the end of the list
        lastPayTypeModel?.let {
            // The appended model shows no tag, though foreachResetTagModel already cleared it for
            // take-spend types.
            it.showTagModel = false
            list.add(it)
        }
        return list
    }

    private fun foreachResetTagModel(cacheBean: PaymentCacheBean?, payTypeList: List<PayTypeModel>?, addModel: (Boolean,PayTypeModel) -> Unit){
       payTypeList?.forEach {
           // An item is hidden when its type contains type 5, unless the cached take-spend info
           // says it can be used and the item is not disabled.
           var hide = PaymentType.containPayType(it.payType,5) && !(cacheBean?.takeSpendViewModel?.info?.isCanUse == true && !it.isDisableStatus)
           // Only items whose type does not contain type 5 show a tag model, whether or not they
           // are hidden.
           it.showTagModel = !PaymentType.containPayType(it.payType,5)
           addModel(hide,it)
       }
    }

    /**
     * Does nothing when the card or cache bean is null; a null cardAmountLimitList or list
     * silently drops the built model.
     */
    fun handlePayTypeSelectList(it: BankCardItemModel?,
                                cacheBean: PaymentCacheBean?,
                                cardAmountLimitList: ArrayList<PaySelectTypeModel>?,
                                switchCardList: ArrayList<PaySelectTypeModel>,
                                list: ArrayList<PaySelectTypeModel>?){
        if(it != null && cacheBean != null) {
            var paySelectTypeModel = PaySelectTypeModel()
            paySelectTypeModel.creditCard = it
            // The amount limit is checked first, so a card that is both over its limit and
            // switched goes only into cardAmountLimitList, and only when it has a non-empty
            // cardInfoId.
            if (CardUtil.isCardAmountLimit(it, cacheBean)&& !TextUtils.isEmpty(it.displayPayway.cardInfoId)) {
                configureCardLimitModel(paySelectTypeModel, true, false)
                cardAmountLimitList?.add(paySelectTypeModel)
            } else if (it.isCardSwitch) {
                configureCardSwitchModel(paySelectTypeModel, true, false, it)
                switchCardList.add(paySelectTypeModel)
            } else {
                configurePaySelectTypeModel(paySelectTypeModel)
                list?.add(paySelectTypeModel)
            }
        }
    }

    private fun configurePaySelectTypeModel(paySelectTypeModel: PaySelectTypeModel) {
        paySelectTypeModel.itemEnabled = true
        paySelectTypeModel.showCardTag = true
        paySelectTypeModel.limitType = PaySelectTypeModel.TYPE_COMMON
    }
    private fun configureCardSwitchModel(paySelectTypeModel: PaySelectTypeModel, itemEnable: Boolean = false, isShowCardTag: Boolean = false, creditCardModel: BankCardItemModel) {
        paySelectTypeModel.itemEnabled = itemEnable
        paySelectTypeModel.showCardTag = isShowCardTag
        // A null or blank switch text falls back to the bank-maintenance resource string.
        paySelectTypeModel.limitText = creditCardModel.bankCardInfo.switchTxt
                ?.takeIf { it.isNotBlank() }
                ?: PayResourcesUtil.getString(R.string.payV2_bank_is_maintaining)
        paySelectTypeModel.limitType = PaySelectTypeModel.TYPE_CARDSWITCH
        paySelectTypeModel.itemType = PaySelectTypeModel.TYPE_ITEM_LIMIT
    }

    private fun configureCardLimitModel(paySelectTypeModel: PaySelectTypeModel, itemEnable: Boolean = false, isShowCardTag: Boolean = false) {
        paySelectTypeModel.itemEnabled = itemEnable
        paySelectTypeModel.showCardTag = isShowCardTag
        paySelectTypeModel.limitText = PayResourcesUtil.getString(R.string.payV2_meet_card_amount_limit)
        paySelectTypeModel.limitType = PaySelectTypeModel.TYPE_CARDAMOUNTLIMITED
        paySelectTypeModel.itemType = PaySelectTypeModel.TYPE_ITEM_LIMIT
    }



}
