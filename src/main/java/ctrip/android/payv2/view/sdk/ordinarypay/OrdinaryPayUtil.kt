/*
 * Shared helpers for the ordinary pay screen, nearly all working on one PaymentCacheBean that
 * callers pass in and that these methods read and change in place (selectPayInfo, bankListOfSelf,
 * payRestrictModel). They report which payment apps and features the device supports, turn comma
 * or dash strings into restrict models, keep the self-pay card list and the selected pay item in
 * step, format card numbers and foreign-card fee text, and open description or rule pages through
 * PayDescriptionRulePresenter. selectDefaultPayType builds a card model, inserts it with
 * addNewCard (trimmed by subList), then selects it. whiteAndBlackParser should run before
 * cardNumSegmentParser.
 */
package ctrip.android.payv2.view.sdk.ordinarypay

import android.content.Context
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.alibaba.fastjson.JSON
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.bankcard.ivew.IGoDescriptionView
import ctrip.android.pay.business.db.PaymentDBUtil
import ctrip.android.pay.business.http.model.CallBankPhoneInfo
import ctrip.android.pay.business.utils.IDCardNoVerifyModel
import ctrip.android.pay.business.verify.fingeridentify.FingerPassUtil
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.http.model.DiscountStatusInfo
import ctrip.android.pay.foundation.http.model.KeyValueItem
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.server.enumModel.PaymentCardTypeCategoryEnum
import ctrip.android.pay.foundation.server.model.BlackPaymentWayEntityModel
import ctrip.android.pay.foundation.server.model.CardNumSegmentEntityModel
import ctrip.android.pay.foundation.server.model.PayRestrictEntityModel
import ctrip.android.pay.foundation.server.model.WhitePaymentWayEntityModel
import ctrip.android.pay.foundation.util.JSONs
import ctrip.android.pay.foundation.util.PackageUtils
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayKVStorageUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PaySpanFormatter
import ctrip.android.pay.foundation.util.ThirdPayUtils
import ctrip.android.pay.third.PayThirdAPI
import ctrip.android.payv2.R
import ctrip.android.payv2.bankcard.callback.PayOnBankSelectedListener
import ctrip.android.payv2.business.viewmodel.PayTypeModel
import ctrip.android.payv2.interceptor.IPayInterceptor
import ctrip.android.payv2.observer.UpdateSelectPayDataObservable
import ctrip.android.payv2.presenter.PayDescriptionRulePresenter
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.utils.PayCouponUtilV2
import ctrip.android.payv2.view.PayTypeFragmentUtil
import ctrip.android.payv2.view.PayUtil
import ctrip.android.payv2.view.interpolator.unionpay.UnionPayHelper
import ctrip.android.payv2.view.utils.DiscountUtils
import ctrip.android.payv2.view.utils.PayCardStageUtils
import ctrip.android.payv2.view.utils.buildPayExtendView
import ctrip.android.payv2.view.utils.getHalfFragmentContentHeight
import ctrip.android.payv2.view.viewmodel.BankCardItemModel
import ctrip.android.payv2.view.viewmodel.PayInfoModel
import ctrip.android.service.mobileconfig.CtripMobileConfigManager
import ctrip.common.view.CtripServiceFragment
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.util.DeviceUtil
import ctrip.foundation.util.LogUtil

object OrdinaryPayUtil {
    const val PAY_DEPOSIT_CARD = 2
    const val PAY_CCARD = 1
    const val PAY_BANK_CARD = 3

    /**
     * Builds a flag word by OR-ing one fixed bit for each check that passes, so the checks are
     * independent and their order does not matter. The Alipay bit is set when Alipay is not
     * installed. A negative stageCount leaves its bit clear, while zero sets it. Example:
     * stageCount 0 with only WeChat reported installed (and Alipay installed) gives 0x400 or
     * 0x8000 = 0x8400.
     */
    fun getExtendBitMap(stageCount: Int): Long {
        var bitmap: Long = 0
        // The QQ wallet check uses the application context, so no caller context is needed here.
        if (PayThirdAPI.isSupportPay("QQWalletPayTask", FoundationContextHolder.getApplication() as Context)) {
            bitmap = bitmap or 0x4L
        }
        if (stageCount >= 0) {
            bitmap = bitmap or 0x400L
        }
        if (UnionPayHelper.isPreSupportSamsungPay()) {
            bitmap = bitmap or 0x80L
        }
        if (ThirdPayUtils.isWXpayInstalled()) {
            bitmap = bitmap or 0x8000L
        }
        if (!PackageUtils.isAlipayLocalInstalled()) {
            bitmap = bitmap or 0x40000L
        }
        if (PackageUtils.getBaiduWalletInstalled()) {
            bitmap = bitmap or 0x800000L
        }
        return bitmap
    }

    /**
     * Returns string codes in a fixed order, one per passing check. A null stageCount is treated
     * like a negative one and adds nothing. The context goes to the QQ, fingerprint, UnionPay,
     * Huawei and Mi checks. Config-driven entries from the local database are appended at the end
     * without checking for duplicates.
     */
    fun getSupportPayInfos(stageCount: Int?, context: Context?): MutableList<String> {
        val payInfoList = ArrayList<String>()
        if (PayThirdAPI.isSupportPay("QQWalletPayTask", context)) {
            payInfoList.add("2")
        }
        if (stageCount != null && stageCount >= 0) {
            payInfoList.add("4")
        }
        if (UnionPayHelper.isPreSupportSamsungPay()) {
            payInfoList.add("3")
        }
        if (ThirdPayUtils.isWXpayInstalled()) {
            payInfoList.add("7")
        }
        if (!PackageUtils.isAlipayLocalInstalled()) {
            payInfoList.add("10")
        }
        if (FingerPassUtil.isDeviceSupportFinger(context)) {
            payInfoList.add("11")
        }
        if (PackageUtils.getBaiduWalletInstalled()) {
            payInfoList.add("12")
        }
        if (PayThirdAPI.isSupportPay("UnionPayTask", context)) {
            payInfoList.add("14")
        }
        if (PayThirdAPI.isSupportPay("HuaweiPay", context)) {
            payInfoList.add("15")
        }
        if (PayThirdAPI.isSupportPay("MiPay", context)) {
            payInfoList.add("16")
        }
        val mobileModel = CtripMobileConfigManager.getMobileConfigModelByCategory("PayIndex")
        // parseToJsonObject must run before jsonObjContent is read; the content is read from the
        // model afterwards and is null when the category has no config.
        mobileModel?.parseToJsonObject()
        val payIndex = mobileModel?.jsonObjContent

        // The extra collection only runs when the PayIndex config exists and sets isCollectBInfo
        // to true. A missing flag defaults to false.
        if (payIndex != null && payIndex.optBoolean("isCollectBInfo", false)) {
            val supportPayList = PaymentDBUtil.getStringFromDBByKey("31000101-unionpay-cashier-a")
            if (TextUtils.isEmpty(supportPayList).not()) {
                // The stored string is parsed as a JSON array of KeyValueItem. The key of each
                // item is appended only when DeviceUtil.isAppInstalled reports its value as
                // installed.
                val supportList = supportPayList?.let { JSONs.parseArray(it, KeyValueItem::class.java) }
                supportList?.let { l ->
                    l.filter { item ->
                        DeviceUtil.isAppInstalled(FoundationContextHolder.context, item.value)
                    }.let {
                        payInfoList.addAll(
                            it.map { item -> item.key }
                        )
                    }
                }
            }
        }
        return payInfoList
    }

    /**
     * Composes a business-type flag word. The base is 2 for guarantee orders and 1 otherwise. Bit
     * 4 is added when the lowest bit of subUseEType is set, 0x20 is added for integral guarantee,
     * and 8 is always added. Example: a non-guarantee order with subUseEType 3 and no integral
     * guarantee gives 1 or 4 or 8 = 13. A guarantee order with integral guarantee and subUseEType
     * 0 gives 2 or 0x20 or 8 = 42.
     */
    fun getPayType(
        paymentCacheBean: PaymentCacheBean
    ):Int{
        var payBusinessType = if (paymentCacheBean.isGurantee) 2 else 1
        if ((paymentCacheBean.subUseEType and 0x01) == 0x01) {
            payBusinessType = payBusinessType or 4
        }
        if (paymentCacheBean.isIntegralGuarantee) {
            payBusinessType = payBusinessType or 0x20
        }
        payBusinessType = payBusinessType or 8
        return payBusinessType
    }

    /**
     * Stores the route under a key made from the business type, for example busType 5 writes
     * "key_route_5" in the "ctrip_payment_setting" store. A later call for the same busType
     * overwrites the value.
     */
    fun writePaymentRouteToSharedPrefrence(busType:Int, paymentRoute:Int) {
        PayKVStorageUtil.setInt("ctrip_payment_setting", "key_route_$busType", paymentRoute);
    }

    /**
     * Creates payRestrictModel when it is missing, even if both strings are blank, so later code
     * such as cardNumSegmentParser finds one. A list is replaced only when its string is not
     * blank; a blank or null string leaves that existing list untouched.
     */
    fun whiteAndBlackParser(cacheBean: PaymentCacheBean?, payWayWhiteList: String?, payWayBlackList: String?) {
        cacheBean ?: return
        if (cacheBean.payRestrictModel == null) {
            cacheBean.payRestrictModel = PayRestrictEntityModel()
        }
        if (!payWayWhiteList.isNullOrBlank()) {
            val whitePaymentWayIDList = ArrayList<WhitePaymentWayEntityModel>()
            // dropLastWhile removes only trailing empty pieces: "a,b," becomes ["a","b"], and each
            // piece becomes one white-list model in the same order.
            val whiteList = payWayWhiteList.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (whiteList.isNotEmpty()) {
                for (white in whiteList) {
                    val model = WhitePaymentWayEntityModel()
                    model.whitePaymentWayID = white
                    whitePaymentWayIDList.add(model)
                }
            }
            cacheBean.payRestrictModel.whitePaymentWayIDList = whitePaymentWayIDList
        }
        if (!payWayBlackList.isNullOrBlank()) {
            val blackPaymentWayIDList = ArrayList<BlackPaymentWayEntityModel>()
            // Parsed the same way as the white list, for example "x,y" yields two black-list
            // models with ids "x" and "y".
            val blackList = payWayBlackList.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (blackList.isNotEmpty()) {
                for (black in blackList) {
                    val model = BlackPaymentWayEntityModel()
                    model.blackPaymentWayID = black
                    blackPaymentWayIDList.add(model)
                }
            }
            cacheBean.payRestrictModel.blackPaymentWayIDList = blackPaymentWayIDList
        }
    }

    /**
     * Appends to cacheBean.payRestrictModel.cardNumSegmentList without creating either object, so
     * payRestrictModel must already exist. A null or empty segment list adds nothing.
     */
    fun cardNumSegmentParser(cacheBean: PaymentCacheBean?, segmentList: List<String>?) {
        cacheBean ?: return
        if (segmentList != null && segmentList.isNotEmpty()) {
            for (str in segmentList) {
                // 1111-345-456
                if (TextUtils.isEmpty(str)) {
                    continue
                }
                // Example "1111-345-456" gives the payment way id "1111", start "345" and end
                // "456". Strings with fewer than three parts are skipped, and parts after the
                // third are ignored.
                val numSegmentList = str.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (numSegmentList.size < 3) {
                    continue
                }
                val segmentModel = CardNumSegmentEntityModel()
                segmentModel.cNPayMentWayID = numSegmentList[0]
                segmentModel.startNumber = numSegmentList[1]
                segmentModel.endNumber = numSegmentList[2]
                cacheBean.payRestrictModel.cardNumSegmentList.add(segmentModel)
            }
        }
    }

    fun getOrdinaryPayFragment(fragmentActivity: FragmentActivity?): Fragment? {
        // Looks the fragment up by its tag, so the result is null when the activity is null or no
        // fragment with that tag has been added.
        return fragmentActivity?.supportFragmentManager?.findFragmentByTag("OrdinaryPayFragment")
    }

    /**
     * 选择优惠券后跳转到优惠券说明的方法
     */
    fun go2DescriptionRuleFragment(cacheBean: PaymentCacheBean?, currentFragment: CtripServiceFragment?,
                                   discountRuleID: String, isShowCover: Boolean, isHome: Boolean, onUsingListener: View.OnClickListener?,
                                   showBottomButton: Boolean, btmBtnEnabled: Boolean, height: Int?, previousHeight: Int) {
        // Does nothing when either the cache or the fragment is missing. The presenter is built
        // from the order's agreement contents, bus type, order id, request id and pay token.
        if (cacheBean == null || currentFragment == null) return
        val agreementContents = cacheBean.agreementContents
        val busType = cacheBean.busType
        val orderId = cacheBean.orderInfoModel.payOrderCommModel.orderId
        val requestId = cacheBean.orderInfoModel.payOrderCommModel.requestId
        val payToken = cacheBean.orderInfoModel.payOrderCommModel.payToken
        val presenter = PayDescriptionRulePresenter(agreementContents, busType, orderId, requestId, payToken)
        val discountInfo = cacheBean.discountCacheModel.currentDiscountModel
        val couponTips = cacheBean.getStringFromTextList("31000101-Pay-Notice")
        // The current discount's notice becomes the assistant left button text, and an empty
        // string is used when no discount is selected.
        val assistantLeftButtonText = if (discountInfo != null) discountInfo.notice else ""
        // The fragment is passed on as the description view only when it implements
        // IGoDescriptionView; otherwise null goes in that slot and every other argument is the
        // same.
        if (currentFragment is IGoDescriptionView) {
            presenter.go2DescriptionRuleFragment(currentFragment.activity, 4
                    , discountRuleID, isShowCover, currentFragment, isHome, onUsingListener
                    , showBottomButton, btmBtnEnabled, height, PayResourcesUtil.getString(R.string.pay_copons_rule_title)
                    , couponTips, assistantLeftButtonText, previousHeight)
        } else {
            presenter.go2DescriptionRuleFragment(currentFragment.activity, 4
                    , discountRuleID, isShowCover, null, isHome, onUsingListener
                    , showBottomButton, btmBtnEnabled, height, PayResourcesUtil.getString(R.string.pay_copons_rule_title)
                    , couponTips, assistantLeftButtonText, previousHeight)
        }
    }

    /**
     * 判断是否使用了礼品卡
     */
    fun isUsedGiftCard(cacheBean: PaymentCacheBean?): Boolean {
        // A missing cache, gift card model or amount counts as 0, so the result is true only for a
        // positive used amount.
        return (cacheBean?.giftCardViewPageModel?.travelMoneyOfUsedWithoutServiceFee ?: 0) > 0
    }

    /**
     * Caps the list length with the number in tips text "111", defaulting to 3. Example: tips "2"
     * and five items returns the first two; a missing or non-numeric tip makes parseInt throw, the
     * exception is swallowed and the cap stays 3.
     */
    fun subList(cacheBean: PaymentCacheBean?, payTypeList: MutableList<PayTypeModel>):
            MutableList<PayTypeModel> {
        var count = 3
        try {
            count = if (cacheBean != null) {
                Integer.parseInt(cacheBean.getTextFromTips("111") ?: "")
            } else {
                3
            }
        } catch (e: Exception) {
        }
        // When the list is already short enough the same list object is returned rather than a
        // copy.
        return if (payTypeList.size > count) payTypeList.subList(0, count) else payTypeList
    }

    /**
     * Puts payTypeModel at the front of bankListOfSelf and trims the list with subList. While
     * walking the list it removes every entry whose payType is 6, 4 or 7, and it removes an
     * earlier entry for the same bound card. When a new card with the same card number is already
     * listed, the method stops after the walk and nothing is inserted, though the removals made
     * during the walk stay.
     */
    fun addNewCard(data: IPayInterceptor.Data?, payTypeModel: PayTypeModel) {
        val cacheBean = data?.paymentCacheBean
        val payList = cacheBean?.bankListOfSelf
        var newCardExist = false
        // 添加新卡到页面的第一个
        if (payList != null) {
            val iterator = payList.iterator()
            var model: PayTypeModel? = null
            while (iterator.hasNext()) {
                model = iterator.next()
                if (model.payType == 6
                        || model.payType == 4
                        || model.payType == 7) {
                    LogUtil.d("pay", "OrdinaryPayUtil--addNewCard--remove")
                    iterator.remove()
                }

                // A new card is matched by its non-blank card number, while a bound card is
                // matched by cardNoRefId. The match is checked for every entry, including one
                // removed earlier in the same step.
                if (payTypeModel.payInfoModel?.selectCardModel?.isNewCard == true) {
                    //判断新卡是否存在
                    if (!payTypeModel.payInfoModel?.selectCardModel?.cardNum.isNullOrBlank()
                            && !model?.payInfoModel?.selectCardModel?.cardNum.isNullOrBlank()
                            && payTypeModel.payInfoModel?.selectCardModel?.cardNum == model?.payInfoModel?.selectCardModel?.cardNum
                    ) {
                        newCardExist = true
                        LogUtil.d("pay", "OrdinaryPayUtil--addNewCard--newCardExist")
                        PayLogUtil.logDevTrace("o_pay_addCardToSelfPay_exist", PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel))
                    }
                } else {
                    //判断同一个绑定卡不能添加多次
                    if (payTypeModel.payInfoModel?.selectCardModel?.bankCardInfo?.cardNoRefId ==
                            model?.payInfoModel?.selectCardModel?.bankCardInfo?.cardNoRefId) {
                        LogUtil.d("pay", "OrdinaryPayUtil--addNewCard--exist-remove-readd")
                        PayLogUtil.logDevTrace("o_pay_addCardToSelfPay_removeOld", PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel))
                        // Entries with payType 6, 4 or 7 were already removed earlier in this
                        // step. Calling iterator.remove a second time for one next() would throw
                        // IllegalStateException.
                        if (model?.payType != 6 && model?.payType != 4 && model?.payType != 7) {
                            iterator.remove()
                        }
                    }
                }
            }
        }
        if(newCardExist){
            return//新卡已存在，不再添加
        }
        val selfPayMethods = cacheBean?.bankListOfSelf
        // The extend view is built from the incoming model's pay info before insertion, so the
        // list always receives a model with its extend view set.
        payTypeModel.extendView = buildPayExtendView(data, payTypeModel.payInfoModel)
        selfPayMethods?.add(0, payTypeModel)
        val orderId = cacheBean?.orderInfoModel?.payOrderCommModel?.orderId ?: 0
        val requestId = cacheBean?.orderInfoModel?.payOrderCommModel?.requestId
        val merchantId = cacheBean?.orderInfoModel?.payOrderCommModel?.merchantId
        val payToken = data?.paymentCacheBean?.orderInfoModel?.payOrderCommModel?.payToken
        val addCardInfo = "card=${payTypeModel.title}"
        PayLogUtil.logDevTrace("o_pay_addCardToSelfPay", orderId, requestId, merchantId, payToken, addCardInfo)
        LogUtil.d("pay", "OrdinaryPayUtil--addNewCard--add=${payTypeModel.title}")

        // Trimming happens after the insert, so with the default cap of 3 the new card survives
        // and the last entry beyond three is dropped.
        cacheBean?.bankListOfSelf = selfPayMethods?.let { subList(cacheBean, it) }
    }

    /**
     * Marks which pay item matches cacheBean.selectPayInfo and returns it. A null list returns
     * null. Some cases return the first match at once: payType 6 with a card-type selection
     * lacking cardInfoId, or with both the 2097152 and 2 bits; a coupon-chosen new card on payType
     * 4; and the 512 bit. Card entries (bit 2) are flagged per card and the loop continues, and
     * every other entry falls through to the instalment check. The last model left selected is
     * returned.
     */
    fun setSelectState(cacheBean: PaymentCacheBean?, payTypeList: MutableList<PayTypeModel>?): PayTypeModel? {
        if (payTypeList == null) {
            return null
        }
        var createDefaultSelect: PayTypeModel? = null
        for (model in payTypeList) {
            if (model.payType == 6) {
                if ((cacheBean?.selectPayInfo?.selectPayType) == 2
                    && (cacheBean?.selectPayInfo?.selectCardModel?.bankCardInfo?.cardInfoId == null)
                ) {
                    model.isSelected = true
                    return model
                }
                if (PaymentType.containPayType(cacheBean?.selectPayInfo?.selectPayType ?: 0,
                            2097152) &&
                    PaymentType.containPayType(cacheBean?.selectPayInfo?.selectPayType ?: 0,
                            2)) {
                    model.isSelected = true
                    return model
                }
            }
            //优惠券选中新卡时
            if (cacheBean?.isCouponSelectedNewCard!!
                && cacheBean?.buSelectedDiscountModel != null && model.payType == 4
            ) {
                if (PaymentType.containPayType(cacheBean.selectPayInfo?.selectPayType
                        ?: 0, 262144)) {
                    model.isSelected = true
                    return model
                }
            }
            if (PaymentType.containPayType(cacheBean?.selectPayInfo?.selectPayType
                    ?: 0, 512)) {
                if (PaymentType.containPayType(model.payInfoModel?.selectPayType ?: 0, 512)) {
                    model.isSelected = true
                    return model
                }
            }

            if (PaymentType.containPayType(cacheBean?.selectPayInfo?.selectPayType
                    ?: 0, 2)) {
                if (PaymentType.containPayType(model.payInfoModel?.selectPayType ?: 0, 2)) {
                    // A payType 6 entry that carries the card bit is always cleared here, so one
                    // of the early returns above is the only way it gets selected.
                    if (model.payType == 6) {
                        model.isSelected = false
                    } else {
                        // 优先判断bankCardInfoid
                        if(model.payInfoModel?.selectCardModel?.bankCardInfo?.cardInfoId.isNullOrBlank()){
                            model.isSelected = cacheBean?.selectPayInfo?.selectCardModel?.cardNum ==
                                    model.payInfoModel?.selectCardModel?.cardNum
                        }else{
                            model.isSelected = cacheBean?.selectPayInfo?.selectCardModel?.bankCardInfo?.cardInfoId ==
                                    model.payInfoModel?.selectCardModel?.bankCardInfo?.cardInfoId
                        }
                    }
                    val creditCard = cacheBean?.discountCacheModel?.currentDiscountModel
                    // 信用卡优惠
                    if (cacheBean != null && creditCard != null && model.isSelected) {
                        if (PayCouponUtilV2.isCouponCanUsed(creditCard,
                                cacheBean.giftCardViewPageModel.stillNeedToPay.priceValue)
                        ) {
                            model.discountInformationModel = creditCard
                        }
                    }
                    if (model.isSelected) {
                        createDefaultSelect = model
                    }
                    continue
                }
            }

            // This applies to every model that reaches this point. A model carrying the 262144
            // bit is selected only when the current card supports instalments and
            // isCurrentCardCanNotUseInstallment returns true.
            if (PaymentType.containPayType(cacheBean?.selectPayInfo?.selectPayType
                    ?: 0, 262144) && PaymentType.containPayType(model.payInfoModel?.selectPayType ?: 0, 262144)) {
                if (PayCardStageUtils.isCreditCardSupportInstallment(cacheBean?.selectPayInfo?.selectCardModel,
                        cacheBean?.cardInstallmentList)) {
                    if (PayCardStageUtils.isCurrentCardCanNotUseInstallment(cacheBean?.selectPayInfo?.selectCardModel,
                            cacheBean!!)) {
                        model.isSelected = true
                        createDefaultSelect = model
                    } else {
                        model.isSelected = false
                    }
                } else {
                    model.isSelected = false
                }
            } else {
                model.isSelected = false
            }
            if (model.isSelected) {
                createDefaultSelect = model
            }
        }
        return createDefaultSelect
    }

    //大端普通的bankCard转换为payTypeModel
    fun payTypeModelTrans(cacheBean: PaymentCacheBean?,
                          selectCreditCard: BankCardItemModel?,
                          currentDiscountModel: PayDiscountInfo? = null,
                          isNewCard: Boolean = false): PayTypeModel {
        val payTypeModel = PayTypeModel(1)
        payTypeModel.payInfoModel = PayInfoModel(2, selectCreditCard, selectCreditCard?.bankCardInfo?.brandId)
        payTypeModel.discountInformationModel = currentDiscountModel
        payTypeModel.rule = currentDiscountModel?.discountTitle ?: ""
        payTypeModel.foreignCardDesc = foreignCard(cacheBean, payTypeModel.payInfoModel)
        if (selectCreditCard != null) {
            payTypeModel.bankCode = selectCreditCard.bankCardInfo.bankCode
            // A card number containing "*" leaves cardNo unset instead of being passed to
            // getCardNumToShow.
            if (!selectCreditCard.cardNum.contains("*")){
                // 金密的卡号不用格式化
                payTypeModel.cardNo = getCardNumToShow(selectCreditCard.cardNum, isNewCard)
            }
            payTypeModel.title = selectCreditCard.bankCardInfo.name
        }
        return payTypeModel
    }

    /**
     * Spaces are removed first. New cards are grouped in fours with no trailing space, so
     * "62220212345678901" becomes "6222 0212 3456 7890 1". Other cards get a single space after
     * the first four, so "6222021234" becomes "6222 021234". Numbers shorter than four digits, and
     * empty input, give an empty string.
     */
    fun getCardNumToShow(cardNum: String, isNewCard: Boolean): String {
        var cardNumToShow = ""
        if (TextUtils.isEmpty(cardNum)) {
            return cardNumToShow
        }
        // 去除空格
        val replace = cardNum.replace(" ", "")
        // 每隔四位插入空格
        cardNumToShow = if (isNewCard) {
            // The lookahead (?!$) skips a group that ends the string, which is why a 16-digit
            // number gets no trailing space.
            replace.replace(".{4}(?!$)".toRegex(), "$0 ")
        } else if (replace.length >= 4) {
            StringBuilder(replace).insert(4, " ").toString()
        } else {
            ""
        }
        return cardNumToShow
    }


    /**
     * True only for the CCY and CCD categories; any other category gives false.
     */
    fun isDiscountCreditCard(cardTypeCategory: PaymentCardTypeCategoryEnum): Boolean {
        return cardTypeCategory == PaymentCardTypeCategoryEnum.CCY
                || cardTypeCategory == PaymentCardTypeCategoryEnum.CCD
    }

    /**
     * A foreign fee rate counts as present when the card's serviceFeeRate is not blank. A null
     * cache or pay info, or any Throwable raised while building the text, gives null.
     */
    fun foreignCard( cacheBean: PaymentCacheBean?, payInfoModel: PayInfoModel?): CharSequence? {
        try {
            cacheBean ?: return null
            payInfoModel ?: return null
            val hasForeignCardRate =
                !payInfoModel.selectCardModel?.bankCardInfo?.serviceFeeRate.isNullOrBlank()
            return getForeignCardDesc(
                hasForeignCardRate, cacheBean,
                payInfoModel.selectCardModel?.bankCardInfo?.serviceFeeRate
            )
        } catch (e: Throwable) {

        }
        return null
    }

    /**
     * 获取外卡描述文案
     *
     * @param isHaveForeignCardCharge 是否外卡
     * @return 外卡文案
     */
    fun getForeignCardDesc(isHaveForeignCardCharge: Boolean, cacheBean: PaymentCacheBean, currentServiceFeeRate: String?): CharSequence? {
        // Text is produced only when a rate is present and getForeignCardFee is positive; in every
        // other case the result is null.
        if (isHaveForeignCardCharge) {
            if (getForeignCardFee(cacheBean, currentServiceFeeRate) > 0) {
                var foreignCardRateInfo: String = cacheBean.getStringFromTextList("31000101-21")
                // A literal "%" in the template is doubled because the text then goes through
                // formatter.format, which would otherwise read it as a format sign.
                if (foreignCardRateInfo.contains("%")) {
                    foreignCardRateInfo = cacheBean.getStringFromTextList("31000101-21").replace("%", "%%")
                }
                val formatter = PaySpanFormatter.getBuilder(PaySpanFormatter.PaySpanFormatStyles())
                    .setNormalColor(FoundationContextHolder.context, R.color.pay_color_666666)
                    .setSpecialColor(FoundationContextHolder.context, R.color.pay_color_ff7701)
                val orderAmount = PayUtil.getChargeContent(currentServiceFeeRate)
                // "{0}" in the template is replaced with the charge content. The charge content
                // plus "%" is passed as the part drawn in the special colour, while the rest uses
                // the normal colour.
                val rateText = formatter.format(foreignCardRateInfo.replace("{0}", orderAmount), PayUtil.getChargeContent(currentServiceFeeRate) + "%")
                return rateText
            }
        }
        return null
    }

    /**
     * 获取外卡手续费金额
     */
    private fun getForeignCardFee(cacheBean: PaymentCacheBean, foreignCardCharge: String?): Int {
        // A rate that converts to zero or less gives a fee of 0 without touching the amounts.
        val foreignCardChargeToDouble = PayUtil.foreignCardChargeToDouble(foreignCardCharge)
        if (foreignCardChargeToDouble <= 0) {
            return 0
        }
        val fee: Int
        try {
            //四舍五入
            val priceValue: Float = PayAmountUtils.toDecimalString(cacheBean.giftCardViewPageModel.stillNeedToPay.priceValue * foreignCardChargeToDouble).toFloat()
            fee = Math.round(priceValue) * 100
        } catch (e: Exception) {
            e.printStackTrace()
            PayLogUtil.payLogDevTrace("o_pay_card_foreign_fee_error", "error info${e.message}")
            return 0
        }
        return fee
    }

    /**
     * Replaces the selection with a fresh PayInfoModel of type 0 instead of editing the old one,
     * so any code still holding the previous object does not see the change.
     */
    fun clearSelectPayType(cacheBean: PaymentCacheBean?) {
        val payInfo = PayInfoModel()
        payInfo.selectPayType = 0
        cacheBean?.selectPayInfo = payInfo
    }

    /**
     * Only acts when nothing is selected yet, or the type is exactly 1 or 2097153. If the default
     * pay info is a card (type 2) with a non-blank displayPayway cardInfoId, that card is built,
     * merged into the self-pay list and selected through the bank-selected listener. Otherwise the
     * default pay info is pushed through UpdateSelectPayDataObservable.
     */
    fun selectDefaultPayType(payData: IPayInterceptor.Data?) {
        val selectPayType = payData?.paymentCacheBean?.selectPayInfo?.selectPayType ?: 0
        if (selectPayType == 0 || selectPayType == 2097153 || selectPayType == 1) {
            if (payData?.paymentCacheBean?.defaultPayInfo?.selectPayType == 2
                && payData?.paymentCacheBean?.defaultPayInfo?.selectCardModel?.displayPayway?.cardInfoId.isNullOrBlank() == false) {
                // 默认选卡
                val defaultSelectModel = getSelectPayTypeModel(payData)
                // addNewCard runs before selectCreditCard, so the list already holds the card, or
                // its existing copy, when selection happens.
                addNewCard(payData, defaultSelectModel)//判断列表中是否已经存在
                val selectListener = PayOnBankSelectedListener(payData)
                selectListener.selectCreditCard(payData?.paymentCacheBean,
                    defaultSelectModel.payInfoModel?.selectCardModel,
                    defaultSelectModel.payInfoModel?.clickPayType ?: 0)
            } else {
                // 选中时，默认选中默认推荐的支付方式
                UpdateSelectPayDataObservable.updateSelectPayData(
                    payData?.paymentCacheBean,
                    payData?.paymentCacheBean?.defaultPayInfo,
                    false
                )
            }
        }
    }

    /**
     * Returns an instalment item of type 7 only when the default card supports instalments and
     * isCurrentCardCanNotUseInstallment is true. Every other case, including a null default card,
     * goes to payTypeModelTrans and gives a type 1 item.
     */
    private fun getSelectPayTypeModel(payData: IPayInterceptor.Data?): PayTypeModel {
        val defaultPayType = payData?.paymentCacheBean?.defaultPayInfo
        val defaultSelectCreditCard = defaultPayType?.selectCardModel
        if(defaultSelectCreditCard!=null && PayCardStageUtils.isCreditCardSupportInstallment(
                defaultSelectCreditCard,
                payData?.paymentCacheBean?.cardInstallmentList)){
            if (PayCardStageUtils.isCurrentCardCanNotUseInstallment(defaultSelectCreditCard, payData?.paymentCacheBean)) {
                // 需要切分期
                val defaultSelectModel = PayTypeModel(7)
                defaultSelectModel.title = defaultSelectCreditCard.bankCardInfo.name
                defaultSelectModel.bankCode = defaultSelectCreditCard.bankCardInfo.bankCode
                defaultSelectModel.rule = PayCardStageUtils.lookForCardStageDesc(defaultSelectCreditCard, payData?.paymentCacheBean?.cardInstallmentList)
                defaultSelectModel.payInfoModel = PayInfoModel(2, defaultSelectCreditCard, defaultSelectCreditCard.bankCardInfo.brandId)
                defaultSelectModel.extendView = buildPayExtendView(payData, defaultSelectModel.payInfoModel)
                // clickPayType is set to 7 here, and selectDefaultPayType passes it on to
                // selectCreditCard.
                defaultSelectModel.payInfoModel?.clickPayType = defaultSelectModel.payType
                // The biggest discount is picked from the cached list using the main order amount
                // (0 when absent) and the card's discount status list. A status list of another
                // type becomes null through the safe cast.
                defaultSelectModel.discountInformationModel = DiscountUtils.getPayTypeMaxDiscount(payData?.paymentCacheBean?.discountCacheModel?.discountModelList,
                    payData?.paymentCacheBean?.orderInfoModel?.mainOrderAmount?.priceValue ?: 0,
                    defaultSelectModel.payInfoModel?.selectCardModel?.bankCardInfo?.discountStatusInfoList as? ArrayList<DiscountStatusInfo>)
                return defaultSelectModel
            }
        }
        return OrdinaryPayUtil.payTypeModelTrans(payData?.paymentCacheBean, defaultSelectCreditCard)
    }

    /**
     * Clones the incoming info, or the current selection when the incoming type is exactly
     * 2097152, then stores the clone as cacheBean.selectPayInfo. When trip points are open, bit
     * 0x200000 (the same value as 2097152) is added. Otherwise, if the current selection had that
     * bit, it is cleared from the clone. Example: current 2097154, incoming 2 and trip points
     * closed stores 2. The two branches that return early store the same value that the final
     * branch stores.
     */
    fun updataSelectPayType(cacheBean: PaymentCacheBean?, payInfo: PayInfoModel?): PayInfoModel? {
        var selectPayInfo: PayInfoModel? = if (payInfo?.selectPayType == 2097152)
            cacheBean?.selectPayInfo?.clone() else payInfo?.clone()
        if (cacheBean?.payTripPointInfo?.tripPointOpen == true) {
            selectPayInfo?.let {
                it.selectPayType = it.selectPayType or 0x200000
            }
            cacheBean.selectPayInfo = selectPayInfo
            return selectPayInfo
        } else if (PaymentType.containPayType(cacheBean?.selectPayInfo?.selectPayType ?: 0,
                2097152)) {
            selectPayInfo?.let {
                it.selectPayType = it.selectPayType and 2097152.inv()
            }
            cacheBean?.selectPayInfo = selectPayInfo
            return selectPayInfo
        } else {
            cacheBean?.selectPayInfo = selectPayInfo
        }
        return selectPayInfo
    }

    /**
     * Needs a non-null cacheBean because of the !!. A type 5 item with non-blank description
     * content shows that content and returns, and it needs a non-null descriptionTitle. Every
     * other item needs a discount model or the method returns. A discount whose category is not 1
     * opens a plain description at half-fragment height. Category 1 first tries the coupon H5 half
     * page and falls back to the coupon rule page with the discount's promotionId.
     */
    fun goToDescriptionFragment(cacheBean: PaymentCacheBean?,
                                fragmentActivity: FragmentActivity?,
                                payTypeModel: PayTypeModel?,
                                onClickListener: View.OnClickListener, height: Int = 0) {
        PayDescriptionRulePresenter(cacheBean!!.agreementContents, cacheBean.busType,
            cacheBean.orderInfoModel.payOrderCommModel.orderId,
            cacheBean.orderInfoModel.payOrderCommModel.requestId,
            cacheBean.orderInfoModel.payOrderCommModel.payToken).apply {
            if (payTypeModel != null && payTypeModel.payType == 5) {
                if (!payTypeModel.descriptionContent.isNullOrBlank()) {
                    go2DescriptionFragment(payTypeModel.descriptionContent!!, true,
                        onClickListener, false, false, height, payTypeModel.descriptionTitle!!, fragmentActivity, "", "")
                    return
                }
            }
            val discountInfo = payTypeModel?.discountInformationModel ?: return
            val type = discountInfo.category
            if (type != 1) {
                go2DescriptionFragment(discountInfo.discountContent, true, onClickListener,
                    false, false, fragmentActivity.getHalfFragmentContentHeight(),
                    "说明", fragmentActivity, cacheBean.getStringFromTextList("31000101-Pay-Notice"),
                    discountInfo.notice)
            } else {
                if(PayTypeFragmentUtil.go2CouponBackH5HalfFragment(fragmentActivity?.supportFragmentManager,
                        discountInfo, PayLogUtil.getTraceExt(cacheBean.orderInfoModel?.payOrderCommModel))){
                   return
                }
                go2DescriptionRuleFragment(fragmentActivity, 4,
                    discountInfo.promotionId, true, null, true, onClickListener,
                    false, false, height, PayResourcesUtil.getString(R.string.pay_copons_rule_title),
                    cacheBean.getStringFromTextList("31000101-Pay-Notice"), discountInfo.notice, 0)
            }
        }

    }
    
    /**
     * Returns 3 when the support list holds both 1 and 2, or neither of them, or is absent; it
     * returns 1 or 2 when only that one is present. Example: [2, 5] builds "2," and gives 2. Only
     * 1 and 2 are appended, so the text search cannot match other values.
     */
    fun getPayTypeCategories(cacheBean: PaymentCacheBean?): Int {
        val builder = StringBuilder("")
        cacheBean?.supportPayList?.let {
            for (i in it) {
                if (i == 2 || i == 1) {
                    builder.append(i).append(",")
                }
            }
        }
        var supportTag = 3
        if (builder.contains("1") && builder.contains("2")) {
            supportTag = 3
        } else if (builder.contains("1")) {
            supportTag = 1
        } else if (builder.contains("2")) {
            supportTag = 2
        }
        return supportTag
    }

    /**
     * brandId is added only when a map is given, but the click is logged either way, with a null
     * map when none was given.
     */
    fun onClickPayType(brandId: String?, logMap: HashMap<String, Any?>?) {
        if (logMap is HashMap<String, Any?>) {
            val map = logMap as HashMap<String, Any?>
            map["brandId"] = brandId
        }
        // 点击支付项
        PayLogUtil.logTrace("c_pay_payment_method", logMap)
    }

    /**
     * Needs a non-null cacheBean. A null content becomes empty text, a null title becomes "说明",
     * and a null showBottomButton turns off both the bottom button and its enabled flag.
     */
    fun goToDescriptionFragment(cacheBean: PaymentCacheBean?,
                                fragmentActivity: FragmentActivity?,
                                title: String?,
                                contentText: String?,
                                showBottomButton: Boolean?,
                                onClickListener: View.OnClickListener, height: Int = 0) {
        PayDescriptionRulePresenter(cacheBean!!.agreementContents, cacheBean.busType,
                cacheBean.orderInfoModel.payOrderCommModel.orderId,
                cacheBean.orderInfoModel.payOrderCommModel.requestId,
                cacheBean.orderInfoModel.payOrderCommModel.payToken).apply {
            go2DescriptionFragment(contentText ?: "", true, onClickListener,
                    showBottomButton ?: false, showBottomButton ?: false, height, title ?: "说明",
                    fragmentActivity, cacheBean.getStringFromTextList("31000101-Pay-Notice"))
        }
    }

    /**
     * True for error code 12 when the selected type contains bit 2 or bit 512, or when the type is
     * exactly 1. Example: error 12 with type 514 gives true, and error 0 with type 2 gives false.
     * A null cache gives false.
     */
    fun isRealTimePay(cacheBean: PaymentCacheBean?):Boolean{
        return cacheBean != null && (
                (cacheBean.errorCode == 12
                        && (PaymentType.containPayType(cacheBean.selectPayInfo.selectPayType, 2)
                        || PaymentType.containPayType(cacheBean.selectPayInfo.selectPayType, 512)))
                        || cacheBean.selectPayInfo.selectPayType == 1)

    }

    /**
     * Shows the tip text "113" as a toast and logs that it was shown. A missing cache or blank
     * text does neither.
     */
    fun ctripPointAndThirdToast(cacheBean: PaymentCacheBean?){
        val toast = cacheBean?.getTextFromTips("113")
        if(toast.isNullOrBlank()){
            return
        }
        CommonUtil.showToast(toast)
        PayLogUtil.logTrace("c_pay_ctrippoint_unable_show", PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel))

    }

    /**
     * Collects discountKey from each new-card discount in list order. The result is an empty list
     * when the cache or the list is absent.
     */
    fun getNewCardDiscount(cacheBean: PaymentCacheBean?): MutableList<String> {
        val discountKeys = ArrayList<String>()
        cacheBean?.discountCacheModel?.newCardDiscountList?.let { it ->
            for (discount in it) {
                discountKeys.add(discount.discountKey)
            }
        }
        return discountKeys
    }

    /**
     * Reads the pay token and the selected card's routing id and payment-way token, any of which
     * may be null. The fourth argument is always an empty string.
     */
    fun getCallBankPhoneInfoModel(cacheBean: PaymentCacheBean?): CallBankPhoneInfo {
        val payToken = cacheBean?.orderInfoModel?.payOrderCommModel?.payToken
        val routerWayId = cacheBean?.cardViewPageModel?.selectCreditCard?.bankCardInfo?.routerWayId
        val token = cacheBean?.cardViewPageModel?.selectCreditCard?.bankCardInfo?.paymentWayToken
        return CallBankPhoneInfo(payToken, routerWayId, token, "")
    }

    // 解析证件号输入校验规则
    fun parseIdCardNoVerify(cacheBean: PaymentCacheBean?): MutableList<IDCardNoVerifyModel>? {
        // Gives null when the cache is missing, when the rule text is blank, or when fastjson
        // fails to parse it, and the parse failure is logged.
        return cacheBean?.getStringFromTextList("31000101-input-rules")?.takeIf { it.isNotBlank() }?.let {
            try {
                JSON.parseArray(it, IDCardNoVerifyModel::class.java)
            } catch (e: Exception) {
                PayLogUtil.payLogDevTrace("o_pay_parsed_card_verify_exception")
                null
            }
        }
    }
}
