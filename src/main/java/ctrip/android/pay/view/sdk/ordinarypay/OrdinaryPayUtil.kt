/*
 * Helpers for the ordinary pay flow that mostly read and change a PaymentCacheBean. They build
 * capability flags and code lists from device and installed-app checks, and parse comma- and
 * dash-separated restriction strings into the bean's payRestrictModel. Card data moves from
 * BankCardItemModel through payTypeModelTrans into PayTypeModel; addNewCard puts it at the front
 * of bankListOfSelf, subList trims that list, and setSelectState marks the entries that match the
 * bean's selectPayInfo. selectDefaultPayType joins these steps when nothing is selected yet, and
 * updataSelectPayType stores a cloned selection whose trip-point flag follows payTripPointInfo.
 * The other members open description or rule pages through PayDescriptionRulePresenter, write
 * traces, or read configured texts from the bean.
 */
package ctrip.android.pay.view.sdk.ordinarypay

import android.content.Context
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.alibaba.fastjson.JSON
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.R
import ctrip.android.pay.bankcard.callback.PayOnBankSelectedListener
import ctrip.android.pay.business.bankcard.ivew.IGoDescriptionView
import ctrip.android.pay.business.db.PaymentDBUtil
import ctrip.android.pay.business.utils.IDCardNoVerifyModel
import ctrip.android.pay.business.verify.fingeridentify.FingerPassUtil
import ctrip.android.pay.business.viewmodel.PayTypeModel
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
import ctrip.android.pay.front.fragment.PayFrontHomeFragment
import ctrip.android.pay.interceptor.IPayInterceptor
import ctrip.android.pay.observer.UpdateSelectPayDataObservable
import ctrip.android.pay.presenter.PayDescriptionRulePresenter
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.third.PayThirdAPI
import ctrip.android.pay.utils.PayCouponUtilV2
import ctrip.android.pay.view.PayTypeFragmentUtil
import ctrip.android.pay.view.PayUtil
import ctrip.android.pay.view.interpolator.unionpay.UnionPayHelper
import ctrip.android.pay.view.utils.DiscountUtils
import ctrip.android.pay.view.utils.PayCardStageUtils
import ctrip.android.pay.view.utils.buildPayExtendView
import ctrip.android.pay.view.utils.getHalfFragmentContentHeight
import ctrip.android.pay.view.viewmodel.BankCardItemModel
import ctrip.android.pay.view.viewmodel.PayInfoModel
import ctrip.android.service.mobileconfig.CtripMobileConfigManager
import ctrip.common.view.CtripServiceFragment
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.util.DeviceUtil
import ctrip.foundation.util.LogUtil

/**
 * Holds only constants and functions, with no mutable fields, so each call works purely on its
 * arguments and on global holders such as FoundationContextHolder.
 */
object OrdinaryPayUtil {
    const val PAY_CCARD = 1
    const val PAY_DEPOSIT_CARD = 2
    const val PAY_BANK_CARD = 3

    /**
     * bit字段转换
     */
    fun getExtendBitMap(stageCount: Int): Long {
        // Starts at 0 and ORs in one independent bit for each check that passes. For example,
        // stage support plus an installed WeChat gives (1 shl 10) or (1 shl 15) = 1024 + 32768 =
        // 33792.
        var bitMap: Long = 0
        if (PayThirdAPI.isSupportPay("QQWalletPayTask",
                        FoundationContextHolder.getApplication() as Context)) {         //support qq bind bank
            bitMap = bitMap or (0x1L shl 2)
        }
        // Any stageCount of zero or more sets bit 10; only a negative value leaves it clear.
        if (stageCount >= 0) {
            bitMap = bitMap or (0x1L shl 10)
        }
        if (UnionPayHelper.isPreSupportSamsungPay()) {
            bitMap = bitMap or (0x1L shl 7)
        }
        if (ThirdPayUtils.isWXpayInstalled()) {
            bitMap = bitMap or (0x1L shl 15)
        }
        // Bit 18 is set when the local Alipay check returns false, the opposite sense of the other
        // app checks.
        if (!PackageUtils.isAlipayLocalInstalled()) {
            bitMap = bitMap or (0x1L shl 18)
        }
        if (PackageUtils.getBaiduWalletInstalled()) {
            bitMap = bitMap or (0x1L shl 23)
        }
        return bitMap
    }

    /**
     * 获取platform支持支付列表
     */
    fun getSupportPayInfos(stageCount: Int?): List<String> {
        // Collects string codes in the order of the checks below, one code per passing check. Any
        // configured entries are appended last.
        var list = arrayListOf<String>()
        if (PayThirdAPI.isSupportPay("QQWalletPayTask",
                        FoundationContextHolder.getContext())) {         //support qq bind bank
            list.add("2") // ExtendInfo_QQWalletPay
        }
        // A null or negative stageCount leaves out code "4"; 0 and above add it.
        if (stageCount != null && stageCount >= 0) {
            list.add("4") // ExtendInfo_StagePayment
        }
        if (FingerPassUtil.isSamSungDevice()) {
            list.add("3")
        }
        if (ThirdPayUtils.isWXpayInstalled()) {
            list.add("7")
        }
        if (!PackageUtils.isAlipayLocalInstalled()) {
            list.add("10")
        }
        // Finger support is checked against the current activity, while the wallet checks around
        // it use the application context.
        if (FingerPassUtil.isDeviceSupportFinger(FoundationContextHolder.getCurrentActivity())) {
            list.add("11")
        }
        if (PackageUtils.getBaiduWalletInstalled()) {
            list.add("12")
        }
        if (PayThirdAPI.isSupportPay("UnionPayTask",
                        FoundationContextHolder.getContext())) {         //support union pay single pay
            list.add("14")
        }
        if (FingerPassUtil.isHuaWeiDevice()) {
            list.add("15")
        }
        if (FingerPassUtil.isXiaoMiDevice()) {
            list.add("16")
        }
        // Extra codes are added only when the PayIndex config exists, parses to JSON and has
        // isCollectBInfo set to true. A missing category, a missing field or a false value skips
        // the whole block.
        val mobileConfigManager = CtripMobileConfigManager.getMobileConfigModelByCategory("PayIndex")
        mobileConfigManager?.parseToJsonObject()
        val jsonObj = mobileConfigManager?.jsonObjContent
        if (jsonObj != null && jsonObj.optBoolean("isCollectBInfo", false)) {
            // The stored value is parsed as a JSON array of KeyValueItem. A null or empty string
            // skips parsing, and a null parse result adds nothing.
            val data: String? = PaymentDBUtil.getStringFromDBByKey("31000101-unionpay-cashier-a")
            if (!TextUtils.isEmpty(data)) {
                val listBeans = JSONs.parseArray(data, KeyValueItem::class.java)
                if (listBeans != null) {
                    // 只上报已安装的应用
                    listBeans.filter {
                        // Each item's value is checked as an installed app. The keys of installed
                        // ones are appended to the same list after the fixed codes, with no
                        // de-duplication.
                        DeviceUtil.isAppInstalled(FoundationContextHolder.context, it.value)
                    }.map { it.key }.toCollection(list)
                }
            }
        }
        return list
    }

    fun getPayType(paymentCacheBean: PaymentCacheBean): Int {
        // Example traces: a plain bean gives 1 or 8 = 9; a guarantee bean with subUseEType 1 and
        // integral guarantee gives 2 or 4 or 32 or 8 = 46.
        var payType = 1
        // Guarantee assigns 2 and replaces the starting 1 rather than OR-ing with it, so bit 0
        // stays set only for non-guarantee beans.
        if (paymentCacheBean.isGurantee) {
            payType = 0x1 shl 1 //gurantee
        }
        // Only the lowest bit of subUseEType is tested. Kotlin evaluates this as (subUseEType and
        // 1) == 1 because infix calls bind tighter than ==, so 3 sets the flag and 2 does not.
        if (paymentCacheBean.subUseEType and 1 == 1) {
            payType = payType or (0x1 shl 2)
        }
        if (paymentCacheBean.isIntegralGuarantee) {
            payType = payType or (0x1 shl 5) //integral gurantee
        }
        // Bit 3 is ORed in unconditionally, so the value 8 is part of every result.
        payType = payType or (0x1 shl 3)
        return payType
    }

    /**
     * 将paymentRoute写入SP
     */
    fun writePaymentRouteToSharedPrefrence(busType: Int, paymentRoute: Int) {
        // The value is stored per business type under key_route_<busType>, so each busType keeps
        // its own value and a later call overwrites the earlier one.
        PayKVStorageUtil.setInt("ctrip_payment_setting", "key_route_$busType", paymentRoute)
    }

    /**
     * rule:用英文逗号分割支付方式ID
     */
    fun whiteAndBlackParser(cacheBean: PaymentCacheBean?, payWayWhiteList: String?, payWayBlackList: String?) {
        // A null bean returns without changing anything.
        if (cacheBean == null) {
            return
        }
        // Creates the restrict model on first use so the list assignments below have a target. An
        // existing model is kept, and only the lists passed in are replaced.
        if (cacheBean.payRestrictModel == null) {
            cacheBean.payRestrictModel = PayRestrictEntityModel()
        }
        /*白名单*/
        if (!payWayWhiteList.isNullOrBlank()) {
            // A non-blank white list fully replaces any earlier white entries. A null or blank
            // argument leaves the old list as it was.
            cacheBean.payRestrictModel.whitePaymentWayIDList = ArrayList()
            // Only trailing empty pieces are dropped. So "1,2," gives ["1","2"], while "1,,2"
            // keeps an empty middle ID and " 1" keeps its space.
            val whiteList = payWayWhiteList.split(",".toRegex()).dropLastWhile { it.isEmpty() }
            // A string made only of commas, such as ",,", splits to nothing after the trailing
            // drop, which leaves an empty white list in place.
            if (whiteList.isNotEmpty()) {
                for (whiteID in whiteList) {
                    val whitePayment = WhitePaymentWayEntityModel()
                    whitePayment.whitePaymentWayID = whiteID
                    cacheBean.payRestrictModel.whitePaymentWayIDList.add(whitePayment)
                }
            }
        }

        /*黑名单*/
        if (!payWayBlackList.isNullOrBlank()) {
            // Same rules as the white list: a non-blank value replaces the old black entries, and
            // a null or blank value keeps them.
            cacheBean.payRestrictModel.blackPaymentWayIDList = ArrayList()
            val blackIDList = payWayBlackList.split(",".toRegex()).dropLastWhile { it.isEmpty() }
            if (blackIDList.isNotEmpty()) {
                for (blackID in blackIDList) {
                    val blackPayment = BlackPaymentWayEntityModel()
                    blackPayment.blackPaymentWayID = blackID
                    cacheBean.payRestrictModel.blackPaymentWayIDList.add(blackPayment)
                }
            }
        }
    }

    /**
     * 信用卡卡段黑名单的解析函数
     * 把卡段黑名单的4-0020-0040 转换成CardNumSegmentEntityModel加入payRestrictModel.cardNumSegmentList
     * CardNumSegmentEntityModel{
     * String CNPayMentWayID;
     * String startNumber;  //0020
     * String endNumber;   //0040
     * }
     */
    fun cardNumSegmentParser(cacheBean: PaymentCacheBean?, segmentList: List<String>?) {
        // A null bean returns. Unlike whiteAndBlackParser, this does not create payRestrictModel;
        // it appends to the bean's existing model and its cardNumSegmentList.
        if (cacheBean == null) {
            return
        }
        if (!segmentList.isNullOrEmpty()) {
            for (segment in segmentList) {
                if (TextUtils.isEmpty(segment)) {
                    continue
                }
                // Example: "4-0020-0040" gives ID "4", start "0020" and end "0040", kept as
                // strings with their leading zeros. Pieces after the third are ignored, and fewer
                // than three pieces, as in "4-0020", skip the entry.
                val rawSegment = segment.split("-".toRegex()).dropLastWhile { it.isEmpty() }
                if (rawSegment.isNotEmpty() && rawSegment.size >= 3) {
                    val cardNumSegmentEntity = CardNumSegmentEntityModel()
                    cardNumSegmentEntity.cNPayMentWayID = rawSegment[0]
                    cardNumSegmentEntity.startNumber = rawSegment[1]
                    cardNumSegmentEntity.endNumber = rawSegment[2]
                    // Appends without clearing, so repeated calls add up segments, duplicates
                    // included.
                    cacheBean.payRestrictModel.cardNumSegmentList.add(cardNumSegmentEntity)
                }
            }
        }
    }

    fun getOrdinaryPayFragment(fragmentActivity: FragmentActivity?): Fragment? {
        // Returns null when the activity is null or no fragment with this fixed tag is in its
        // support manager.
        return fragmentActivity?.supportFragmentManager?.findFragmentByTag("OrdinaryPayFragment")
    }

    /**
     * 获取前台首页
     */
    fun getPayFrontFragment(fragmentActivity: FragmentActivity?): Fragment? {
        // The tag comes from PayHandle.getTagName for PayFrontHomeFragment, so only a fragment
        // added under that same derived tag is found.
        return fragmentActivity?.supportFragmentManager?.findFragmentByTag(PayHandle.getTagName(PayFrontHomeFragment::class.java))
    }

    /**
     * 展示优惠使用规则
     */
    fun go2DescriptionRuleFragment(cacheBean: PaymentCacheBean?, currentFragment: CtripServiceFragment?, discountRuleID: String, isShowCover: Boolean,
                                   isHome: Boolean, onUsingListener: View.OnClickListener?, showBottomButton: Boolean, btmBtnEnabled: Boolean,
                                   height: Int?, previousHeight: Int) {
        // If either the bean or the fragment is null, the call does nothing.
        if (cacheBean == null || currentFragment == null) {
            return
        }
        val agreementContents: ArrayMap<String, String> = cacheBean.agreementContents
        val busType = cacheBean.busType
        val orderId = cacheBean.orderInfoModel.payOrderCommModel.orderId
        val requestId = cacheBean.orderInfoModel.payOrderCommModel.requestId
        val payToken = cacheBean.orderInfoModel.payOrderCommModel.payToken
        val mPayDescriptionRulePresenter = PayDescriptionRulePresenter(agreementContents, busType, orderId, requestId, payToken)
        // explain keeps its empty default when there is no current discount model; otherwise it
        // takes that model's notice.
        var explain: String? = ""
        val discountInfo = cacheBean.discountCacheModel.currentDiscountModel
        val walletSpecification = cacheBean.getStringFromTextList("31000101-Pay-Notice")
        if (discountInfo != null) {
            explain = discountInfo.notice
        }
        // The fragment is passed as the view only when it implements IGoDescriptionView, and null
        // is passed otherwise. Every other argument, including the constant 4 and the rule title,
        // is the same in both branches.
        if (currentFragment is IGoDescriptionView) {
            mPayDescriptionRulePresenter.go2DescriptionRuleFragment(currentFragment.activity, 4, discountRuleID, isShowCover,
                    currentFragment, isHome, onUsingListener, showBottomButton, btmBtnEnabled, height,
                    PayResourcesUtil.getString(R.string.pay_copons_rule_title), walletSpecification, explain, previousHeight)
        } else {
            mPayDescriptionRulePresenter.go2DescriptionRuleFragment(currentFragment.activity, 4, discountRuleID, isShowCover,
                    null, isHome, onUsingListener, showBottomButton, btmBtnEnabled, height,
                    PayResourcesUtil.getString(R.string.pay_copons_rule_title), walletSpecification, explain, previousHeight)
        }
    }

    fun isUsedGiftCard(cacheBean: PaymentCacheBean?): Boolean {
        // A null bean or gift model counts as 0, so the result is true only for a strictly
        // positive used amount.
        val giftCardMoney = cacheBean?.giftCardViewPageModel?.travelMoneyOfUsedWithoutServiceFee ?: 0L
        return giftCardMoney > 0
    }
    
    /**
     * 按配置数量截取支付方式列表
     */
    fun subList(cacheBean: PaymentCacheBean?, payTypeList: List<PayTypeModel>): List<PayTypeModel> {
        // The default limit of 3 is replaced by the tips text under key "111" when present. Text
        // that fails toInt, such as "abc", throws inside the try and is ignored, leaving 3.
        var defaultCount = 3
        try {
            if (cacheBean != null) {
                val configText = cacheBean.getTextFromTips("111")
                defaultCount = if (configText != null) configText.toInt() else 3
            }
        } catch (e: Exception) {
            //ignore
        }
        // Example: with a limit of 3, a five-item list returns its first three items and a
        // two-item list comes back as is. A limit of 0 gives an empty list.
        return if (payTypeList.size > defaultCount) {
            payTypeList.subList(0, defaultCount)
        } else {
            payTypeList
        }
    }

    /**
     * 将新卡向集合的第一位添加
     */
    fun addNewCard(data: IPayInterceptor.Data?, payTypeModel: PayTypeModel) {

        //不影响原来的渠道顺序
        //添加新的卡信息到cardList集合
        val paymentCacheBean = data?.paymentCacheBean
        // Set when an incoming new card's number already appears in the list. In that case the
        // method returns after the scan without inserting anything.
        var newCardExist = false
        // A null data or bean makes the iterator null, so the scan is skipped entirely.
        val iterator = paymentCacheBean?.bankListOfSelf?.iterator()

        while (iterator != null && iterator.hasNext()) {
            val itemPayTypeModel = iterator.next()

            // Existing entries with payType 6, 4 or 7 are removed on every call before any
            // comparison. The incoming model is added afterwards whatever its own type.
            if (itemPayTypeModel.payType == 6 || itemPayTypeModel.payType == 4 || itemPayTypeModel.payType == 7) {
                LogUtil.d("pay", "OrdinaryPayUtil--addNewCard--remove")
                iterator.remove()
                continue
            }
            // A new card (isNewCard true) is matched by plain cardNum, with both sides non-blank.
            // A match only sets the flag and keeps the old entry in place.
            if (payTypeModel?.payInfoModel?.selectCardModel?.isNewCard == true) {
                if (!payTypeModel?.payInfoModel?.selectCardModel?.cardNum.isNullOrBlank() && !itemPayTypeModel.payInfoModel?.selectCardModel?.cardNum.isNullOrBlank()) {
                    if (payTypeModel?.payInfoModel?.selectCardModel?.cardNum == itemPayTypeModel.payInfoModel?.selectCardModel?.cardNum) {//在站内卡中比较cardNum
                        LogUtil.d("pay", "OrdinaryPayUtil--addNewCard--newCardExist")
                        val payOrderCommModel = paymentCacheBean?.orderInfoModel?.payOrderCommModel
                        PayLogUtil.logDevTrace("o_pay_addCardToSelfPay_exist", PayLogUtil.getTraceExt(payOrderCommModel))
                        newCardExist = true
                    }
                }
            } else if (payTypeModel?.payInfoModel?.selectCardModel?.bankCardInfo?.cardNoRefId == itemPayTypeModel.payInfoModel?.selectCardModel?.bankCardInfo?.cardNoRefId) {
                // A card that is not new is matched by bankCardInfo.cardNoRefId, and the old entry
                // is removed so the incoming one is re-added at the front. Two null ids also
                // compare equal, so if the incoming card has no ref id, listed cards without one
                // are removed too.
                LogUtil.d("pay", "OrdinaryPayUtil--addNewCard--exist-remove-readd")
                val payOrderCommModel = paymentCacheBean?.orderInfoModel?.payOrderCommModel
                PayLogUtil.logDevTrace("o_pay_addCardToSelfPay_removeOld", PayLogUtil.getTraceExt(payOrderCommModel))
                iterator.remove()
            }
        }

        // Any removals made during the scan stay in effect even when returning here.
        if (newCardExist) {
            return
        }
        var cardList = paymentCacheBean?.bankListOfSelf

        //为新卡构建扩展视图
        payTypeModel?.extendView = buildPayExtendView(data, payTypeModel?.payInfoModel)

        // Index 0 puts the card first; the !! is reached only when the bean's list exists.
        if (cardList != null) {
            cardList.add(0, payTypeModel!!)
        }
        // orderId falls back to 0 for the trace; the other ids are logged as they are, null
        // included.
        val orderId = paymentCacheBean?.orderInfoModel?.payOrderCommModel?.orderId ?: 0L
        val requestId = paymentCacheBean?.orderInfoModel?.payOrderCommModel?.requestId
        val merchantId = paymentCacheBean?.orderInfoModel?.payOrderCommModel?.merchantId
        val payToken = data?.paymentCacheBean?.orderInfoModel?.payOrderCommModel?.payToken
        PayLogUtil.logDevTrace("o_pay_addCardToSelfPay", orderId, requestId, merchantId, payToken, "card=${payTypeModel?.title}")
        LogUtil.d("pay", "OrdinaryPayUtil--addNewCard--add=${payTypeModel?.title}")

        // Writes back the trimmed list. Example: three cards plus the new one make four, and with
        // the default limit of 3 the last entry is dropped.
        paymentCacheBean?.bankListOfSelf = if (cardList != null) subList(paymentCacheBean, cardList) else null
    }

    /**
     * 设置支付方式列表的选中状态，返回选中项
     */
    fun setSelectState(cacheBean: PaymentCacheBean?, payTypeList: List<PayTypeModel>?): PayTypeModel? {
        // Holds the last model marked selected. The three early-return rules below bypass it,
        // while the comparison branch keeps scanning so that a later match replaces an earlier
        // one.
        var payTypeModel: PayTypeModel? = null
        if (payTypeList != null) {
            for (model in payTypeList) {
                // Rule order matters: the first model that hits an early-return rule wins, and
                // models after it keep their previous isSelected values. This rule takes a payType
                // 6 model when the selected type contains 2 with no cardInfoId, or contains both
                // 2097152 and 2.
                if (model?.payType == 6 && (PaymentType.containPayType(cacheBean?.selectPayInfo?.selectPayType ?: -1, 2)
                        && cacheBean?.selectPayInfo?.selectCardModel?.bankCardInfo?.cardInfoId == null
                        || PaymentType.containPayType(cacheBean?.selectPayInfo?.selectPayType ?: 0, 2097152) && PaymentType.containPayType(cacheBean?.selectPayInfo?.selectPayType ?: 0, 2))) {
                    model.isSelected = true
                    return model
                }
                // 优惠券选中新卡
                if ((cacheBean!!.isCouponSelectedNewCard!! && cacheBean.buSelectedDiscountModel != null && model?.payType == 4)
                        && PaymentType.containPayType(cacheBean.selectPayInfo?.selectPayType ?: 0, 262144)) {
                    model.isSelected = true
                    return model
                }

                // A model whose own type contains 512 is taken when the current selection also
                // contains 512.
                if (PaymentType.containPayType(cacheBean?.selectPayInfo?.selectPayType ?: 0, 512) && PaymentType.containPayType(model?.payInfoModel?.selectPayType ?: 0, 512)) {
                    model.isSelected = true
                    return model
                }

                //setSelect
                if (PaymentType.containPayType(cacheBean?.selectPayInfo?.selectPayType ?: 0, 2) && PaymentType.containPayType(model?.payInfoModel?.selectPayType ?: 0, 2)) {
                    if (model.payType == 6) {
                        model.isSelected = false
                    } else {
                        if (model?.payInfoModel?.selectCardModel?.bankCardInfo?.cardInfoId.isNullOrBlank()) {
                            model.isSelected = (cacheBean?.selectPayInfo?.selectCardModel?.cardNum == model.payInfoModel?.selectCardModel?.cardNum)
                        } else {
                            model.isSelected = (cacheBean?.selectPayInfo?.selectCardModel?.bankCardInfo?.cardInfoId == model?.payInfoModel?.selectCardModel?.bankCardInfo?.cardInfoId)
                        }
                    }
                    //给卡添加优惠券信息
                    if (model.isSelected) {
                        // A selected card gets the current discount only if PayCouponUtilV2
                        // accepts it for the amount still to pay; otherwise its existing discount
                        // model is kept.
                        model.let {
                            val scanCardSelect = cacheBean.discountCacheModel?.currentDiscountModel
                            if (scanCardSelect != null && PayCouponUtilV2.isCouponCanUsed(scanCardSelect, cacheBean.giftCardViewPageModel.stillNeedToPay.priceValue)) {
                                model.discountInformationModel = scanCardSelect
                            }
                        }
                    }
                    //end给卡添加优惠券信息
                } else {
                    // Otherwise a model is selected only when both sides contain 262144 and
                    // PayCardStageUtils says the selected card supports installment but cannot use
                    // it now. Every other model is deselected.
                    if (PaymentType.containPayType(cacheBean.selectPayInfo?.selectPayType ?: 0, 262144)
                            && PaymentType.containPayType(model?.payInfoModel?.selectPayType ?: 0, 262144)) {

                        if (PayCardStageUtils.isCreditCardSupportInstallment(cacheBean.selectPayInfo?.selectCardModel, cacheBean.cardInstallmentList) && PayCardStageUtils.isCurrentCardCanNotUseInstallment(cacheBean.selectPayInfo?.selectCardModel, cacheBean)) {
                            model.isSelected = true
                            payTypeModel = model
                        } else {
                            model.isSelected = false
                        }
                    } else {
                        model.isSelected = false
                    }
                }
                // payTypeModel ends null when nothing matched; a null list also returns null.
                if (model.isSelected) {
                    payTypeModel = model
                }
            }
        }

        return payTypeModel

    }

    /**
     * 将银行卡model转为PayTypeModel
     */
    fun payTypeModelTrans(cacheBean: PaymentCacheBean?, selectCreditCard: BankCardItemModel?, currentDiscountModel: PayDiscountInfo? = null, isNewCard: Boolean = false): PayTypeModel {
        // Always builds a type-1 model whose PayInfoModel uses type 2 with the card and its
        // brandId. A null card still gives a model, just without bank code, number or title.
        var payTypeModel: PayTypeModel = PayTypeModel(1)
        payTypeModel.payInfoModel = PayInfoModel(2, selectCreditCard, selectCreditCard?.bankCardInfo?.brandId)

        payTypeModel.discountInformationModel = currentDiscountModel
        // rule falls back to an empty string when there is no discount or no title.
        payTypeModel.rule = currentDiscountModel?.discountTitle ?: ""

        // foreignCard catches any Throwable and returns null, so a failure in the caption text
        // does not stop the conversion.
        payTypeModel.foreignCardDesc = foreignCard(cacheBean, payTypeModel.payInfoModel)

        //公共卡信息
        if (selectCreditCard != null) {
            payTypeModel.bankCode = selectCreditCard.bankCardInfo.bankCode
            // Masked numbers containing * skip formatting and leave cardNo at its default.
            if (!selectCreditCard.cardNum.contains("*"))
                payTypeModel.cardNo = getCardNumToShow(selectCreditCard.cardNum, isNewCard)
            payTypeModel.title = selectCreditCard.bankCardInfo.name
        }

        return payTypeModel
    }

    //获取卡号补空格之后的卡号
    fun getCardNumToShow(cardNum: String, isNewCard: Boolean): String {
        // Empty input returns an empty string.
        var cardNumToShow = ""
        if (!TextUtils.isEmpty(cardNum)) {
            val pureCardNumber: String = cardNum.replace(" ", "")

            if (isNewCard) {
                // The lookahead (?!$) stops a space from being added after the final group. For
                // example, a new card "1234 5678 9012 3456" first loses its spaces, then becomes
                // "1234 5678 9012 3456" again, and 18 digits end with a group of two.
                val regex: Regex = ".{4}(?!$)".toRegex()
                val processed = pureCardNumber.replace(regex, "$0 ")
                cardNumToShow = processed
            } else {
                // Saved cards get one space after the first four characters of the raw cardNum,
                // not the de-spaced value. So "12345678" becomes "1234 5678", exactly four
                // characters give "1234 " with a trailing space, and fewer than four give "".
                if (cardNum.length < 4) {
                    cardNumToShow = ""
                } else {
                    val stringBuilder: StringBuilder = StringBuilder(cardNum)
                    stringBuilder.insert(4, " ")

                    cardNumToShow = stringBuilder.toString()
                }
            }
        }

        return cardNumToShow
    }

    /**
     * 判断入参信用卡是公共优惠券支持的信用卡
     */
    fun isDiscountCreditCard(cardTypeCategory: PaymentCardTypeCategoryEnum): Boolean {
        // True only for CCY and CCD; every other category returns false.
        return (cardTypeCategory == PaymentCardTypeCategoryEnum.CCY
                || cardTypeCategory == PaymentCardTypeCategoryEnum.CCD)
    }

    /**
     * 外卡文案处理
     */
    fun foreignCard(cacheBean: PaymentCacheBean?, payInfoModel: PayInfoModel?): CharSequence? {
        if (cacheBean == null || payInfoModel == null) return null
        return try {
            getForeignCardDesc(cacheBean, payInfoModel.selectCardModel)
        } catch (t: Throwable) {
            null
        }
    }

    /**
     * 给外卡文案增加颜色变化
     */
    fun getForeignCardDesc(cacheBean: PaymentCacheBean?, card: BankCardItemModel?): CharSequence? {
        if (card == null) {
            return null
        }
        // Reads the card's displayPayway caption; a null caption or an empty one returns null.
        var originText = card.displayPayway?.caption ?: ""
        //外卡文案
        if (originText.isEmpty()) return null
        var foreignFee: String? = null
        // Exactly two ** markers give three parts, and the middle part is highlighted. Example:
        // "Fee **1.5%** applies" gives the highlight "1.5%" and the base text "Fee 1.5%% applies",
        // where % is doubled in the base text only. Any other marker count keeps the text as is
        // and passes a null highlight.
        val textParts = originText.split("**")
        if (textParts.size == 3) {
            // **之间的内容为高亮部分
            foreignFee = textParts[1]
            originText = originText.replace("**", "").replace("%", "%%")
        }
        // The base text uses the 666666 color resource and the highlighted part the ff7701 one.
        var builder = PaySpanFormatter.getBuilder(PaySpanFormatter.PaySpanFormatStyles())
        return builder.setNormalColor(FoundationContextHolder.context, R.color.pay_color_666666)
                .setSpecialColor(FoundationContextHolder.context, R.color.pay_color_ff7701)
                .format(originText, foreignFee)
    }

    /**
     * 外卡手续费计算
     */
    private fun getForeignCardFee(cacheBean: PaymentCacheBean, foreignCardCharge: String): Int {
        // A rate at or below zero returns 0. Otherwise the amount still to pay times the rate goes
        // through a decimal string into a float; any failure is logged and leaves 0.
        val foreignCardChargeDouble = PayUtil.foreignCardChargeToDouble(foreignCardCharge)
        if (foreignCardChargeDouble <= 0) {
            return 0
        }
        // The float is rounded half up to a whole number and then multiplied by 100, so 12.5 gives
        // 13 and returns 1300.
        var foreignCardFeeDouble = 0f
        try {
            foreignCardFeeDouble = (PayAmountUtils.toDecimalString(cacheBean.giftCardViewPageModel.stillNeedToPay.priceValue * foreignCardChargeDouble)).toFloat()
        } catch (e: Exception) {
            e.printStackTrace()
            PayLogUtil.payLogDevTrace("o_pay_card_foreign_fee_error", "error info${e.message}")
        }
        // 四舍五入
        return Math.round(foreignCardFeeDouble) * 100
    }

    //清除支付方式
    fun clearSelectPayType(cacheBean: PaymentCacheBean?) {
        // Replaces selectPayInfo with a fresh type-0 model instead of changing the old object.
        // Type 0 is one of the values selectDefaultPayType treats as nothing selected.
        val payInfoModel = PayInfoModel()
        payInfoModel.selectPayType = 0
        cacheBean?.selectPayInfo = payInfoModel
    }

    /**
     * 选择默认支付方式
     */
    fun selectDefaultPayType(payData: IPayInterceptor.Data?) {
        // Types 0, 1 and 2097153 count as no selection, and a missing bean or selection reads as
        // 0. Any other type makes the method do nothing.
        val isSelectedType = ((payData?.paymentCacheBean?.selectPayInfo?.selectPayType ?: 0) != 0) &&
                ((payData?.paymentCacheBean?.selectPayInfo?.selectPayType ?: 0) != 2097153) &&
                ((payData?.paymentCacheBean?.selectPayInfo?.selectPayType ?: 0) != 1)
        // A default card needs a default type of exactly 2 and a non-blank displayPayway
        // cardInfoId.
        val hasDefaultCard = payData?.paymentCacheBean?.defaultPayInfo?.selectPayType == 2
                && !(payData?.paymentCacheBean?.defaultPayInfo?.selectCardModel?.displayPayway?.cardInfoId.isNullOrBlank())

        if (!isSelectedType) {
            // With such a card, the default is converted, inserted at the front of the self card
            // list through addNewCard, and then handed to PayOnBankSelectedListener. Without one,
            // the default pay info goes to UpdateSelectPayDataObservable with false.
            if (hasDefaultCard && payData?.paymentCacheBean?.defaultPayInfo != null) {
                val selectCreditTypeModel = getSelectPayTypeModel(payData)
                OrdinaryPayUtil.addNewCard(payData, selectCreditTypeModel)
                val listener = PayOnBankSelectedListener(payData)
                listener.selectCreditCard(payData?.paymentCacheBean, selectCreditTypeModel?.payInfoModel?.selectCardModel, selectCreditTypeModel?.payInfoModel?.clickPayType
                        ?: 0)
            } else {
                UpdateSelectPayDataObservable.updateSelectPayData(payData?.paymentCacheBean, payData?.paymentCacheBean?.defaultPayInfo, false)
            }
        }
    }

    /**
     * 将默认支付信息转为PayTypeModel
     */
    private fun getSelectPayTypeModel(payData: IPayInterceptor.Data?): PayTypeModel {
        // Starts from the plain type-1 conversion with no discount. It is replaced only for a card
        // that supports installment but cannot use it now.
        var selectCreditTypeModel: PayTypeModel = payTypeModelTrans(payData?.paymentCacheBean, payData?.paymentCacheBean?.defaultPayInfo?.selectCardModel, null, false)
        val defaultCard = payData?.paymentCacheBean?.defaultPayInfo?.selectCardModel
        if (defaultCard != null
                && PayCardStageUtils.isCreditCardSupportInstallment(defaultCard, payData?.paymentCacheBean?.cardInstallmentList)
                && PayCardStageUtils.isCurrentCardCanNotUseInstallment(defaultCard, payData?.paymentCacheBean)) {
            // The replacement is a type-7 model with the stage description as its rule, an extend
            // view, and clickPayType set to 7. Its discount comes from
            // DiscountUtils.getPayTypeMaxDiscount over the main order amount; as? passes null when
            // the card's status list is not an ArrayList.
            selectCreditTypeModel = PayTypeModel(7)
            selectCreditTypeModel?.title = defaultCard.bankCardInfo.name
            selectCreditTypeModel?.bankCode = defaultCard.bankCardInfo.bankCode
            selectCreditTypeModel?.rule = PayCardStageUtils.lookForCardStageDesc(defaultCard, payData?.paymentCacheBean?.cardInstallmentList)
            selectCreditTypeModel?.payInfoModel = PayInfoModel(2, defaultCard, defaultCard.bankCardInfo.brandId)
            selectCreditTypeModel?.extendView = buildPayExtendView(payData, selectCreditTypeModel?.payInfoModel)
            selectCreditTypeModel?.payInfoModel?.clickPayType = selectCreditTypeModel?.payType ?: -1
            selectCreditTypeModel?.discountInformationModel = DiscountUtils.getPayTypeMaxDiscount(payData?.paymentCacheBean?.discountCacheModel?.discountModelList, payData?.paymentCacheBean?.orderInfoModel?.mainOrderAmount?.priceValue
                    ?: 0L, selectCreditTypeModel?.payInfoModel?.selectCardModel?.bankCardInfo?.discountStatusInfoList as? ArrayList<DiscountStatusInfo>)
        }
        return selectCreditTypeModel
    }

    /**
     * 更新默认支付方式
     */
    fun updataSelectPayType(cacheBean: PaymentCacheBean?, payInfo: PayInfoModel?): PayInfoModel? {
        //创建新对象
        val payInfoModel: PayInfoModel? = if (payInfo?.selectPayType == 2097152) {
            // A type of exactly 2097152 keeps the current selection, as a clone, instead of the
            // argument; any other type clones the argument.
            cacheBean?.selectPayInfo?.clone()
        } else {
            payInfo?.clone()
        }

        // Open trip points add 2097152 to the type; for example, 2 becomes 2097154. Otherwise, if
        // the current selection carried 2097152, the bit is cleared.
        if (cacheBean?.payTripPointInfo != null && cacheBean.payTripPointInfo.tripPointOpen) {
            // payInfoModel!! throws when the chosen source was null.
            payInfoModel?.selectPayType = payInfoModel!!.selectPayType or 2097152
            cacheBean?.selectPayInfo = payInfoModel
        } else if (PaymentType.containPayType(cacheBean?.selectPayInfo?.selectPayType ?: 0, 2097152)) {
            // The bit is masked off with its inverse, so 2097154 becomes 2 and a value without the
            // bit stays the same.
            payInfoModel?.selectPayType = payInfoModel!!.selectPayType and 2097152.inv()
            cacheBean?.selectPayInfo = payInfoModel
        } else {
            cacheBean?.selectPayInfo = payInfoModel
        }
        // Returns the same object that was just stored in selectPayInfo, so changes a caller makes
        // to it also reach the bean.
        return payInfoModel
    }

    fun goToDescriptionFragment(cacheBean: PaymentCacheBean?, fragmentActivity: FragmentActivity?, payTypeModel: PayTypeModel?, onClickListener: View.OnClickListener, height: Int = 0) {
        // cacheBean!! throws for a null bean. The presenter is built from the bean's agreements,
        // busType and order ids.
        val agreementContents: ArrayMap<String, String> = cacheBean!!.agreementContents
        val busType = cacheBean.busType
        val orderId = cacheBean.orderInfoModel.payOrderCommModel.orderId
        val requestId = cacheBean.orderInfoModel.payOrderCommModel.requestId
        val payToken = cacheBean.orderInfoModel.payOrderCommModel.payToken
        val mPayDescriptionRulePresenter = PayDescriptionRulePresenter(agreementContents, busType, orderId, requestId, payToken)

        // A payType 5 model with non-blank descriptionContent shows that text and returns,
        // skipping any discount. descriptionTitle is force-unwrapped, so such a model also needs a
        // title.
        if (payTypeModel?.payType == 5 && !payTypeModel.descriptionContent.isNullOrBlank()) {
            mPayDescriptionRulePresenter.go2DescriptionFragment(null, payTypeModel.descriptionContent!!, true,
                    onClickListener, false, false, height, payTypeModel.descriptionTitle!!,
                    fragmentActivity, "", "")
            return
        }

        val discountInfo = payTypeModel?.discountInformationModel
        // Without a discount model, nothing is shown.
        if (discountInfo == null) {
            return
        }
        // Category 1 first tries the H5 half screen through PayTypeFragmentUtil and stops if it
        // opened; otherwise it opens the native rule page for the promotion.
        if (discountInfo.category == 1) { //新券单独处理
            val fm = fragmentActivity?.supportFragmentManager
            val hasOpenH5hf = PayTypeFragmentUtil.go2CouponBackH5HalfFragment(fm, discountInfo, PayLogUtil.getTraceExt(cacheBean.orderInfoModel?.payOrderCommModel))
            if (hasOpenH5hf) return
            mPayDescriptionRulePresenter.go2DescriptionRuleFragment(fragmentActivity, 4, discountInfo.promotionId, true,
                    null, true, onClickListener, false, false, height, PayResourcesUtil.getString(R.string.pay_copons_rule_title),
                    cacheBean.getStringFromTextList("31000101-Pay-Notice"), discountInfo.notice, 0)
        } else {
            // Other categories show discountContent at the height from
            // getHalfFragmentContentHeight; the height argument is not used in this branch.
            mPayDescriptionRulePresenter.go2DescriptionFragment(null, discountInfo.discountContent, true, onClickListener,
                    false, false, getHalfFragmentContentHeight(fragmentActivity), "说明", fragmentActivity,
                    cacheBean.getStringFromTextList("31000101-Pay-Notice"), discountInfo.notice)
        }
    }


    /**
     * 根据支持的支付类别返回1、2或3
     */
    fun getPayTypeCategories(cacheBean: PaymentCacheBean?): Int {
        // Only the values 1 and 2 are collected, comma-joined in list order, so [2,5,1] gives
        // "2,1,".
        val categories = StringBuilder("")
        if (cacheBean?.supportPayList != null) {
            for (categoryInt in cacheBean.supportPayList) {
                if (categoryInt == 2 || categoryInt == 1) {
                    categories.append(categoryInt).append(",")
                }
            }
        }

        // Both values present, or neither, gives 3; only 1 gives 1 and only 2 gives 2. An empty or
        // null list therefore gives 3.
        return when {
            categories.contains("1") && categories.contains("2") -> 3
            categories.contains("1") -> 1
            categories.contains("2") -> 2
            else -> 3
        }

    }

    /**
     * 点击支付方式埋点
     **/
    fun onClickPayType(brandId: String?, logMap: HashMap<String, Any?>?) {
        // Puts brandId into the caller's map in place before logging. A null map skips the put and
        // passes null to logTrace.
        logMap?.put("brandId", brandId)
        PayLogUtil.logTrace("c_pay_payment_method", logMap)
    }

    fun goToDescriptionFragment(cacheBean: PaymentCacheBean?, fragmentActivity: FragmentActivity?, title: String?, warmDesc: String?, contentText: String?,
                                showBottomButton: Boolean?, onClickListener: View.OnClickListener, height: Int = 0) {
        // Overload for plain text pages. The bean is force-unwrapped, null content becomes "", a
        // null title becomes "说明", and showBottomButton fills both boolean slots, with null
        // meaning false.
        val agreementContents: ArrayMap<String, String> = cacheBean!!.agreementContents
        val busType = cacheBean.busType
        val orderId = cacheBean.orderInfoModel.payOrderCommModel.orderId
        val requestId = cacheBean.orderInfoModel.payOrderCommModel.requestId
        val payToken = cacheBean.orderInfoModel.payOrderCommModel.payToken
        val mPayDescriptionRulePresenter = PayDescriptionRulePresenter(agreementContents, busType, orderId, requestId, payToken)
        mPayDescriptionRulePresenter.go2DescriptionFragment(warmDesc, contentText
                ?: "", true, onClickListener,
                showBottomButton
                        ?: false, showBottomButton ?: false, height, title ?: "说明",
                fragmentActivity, cacheBean.getStringFromTextList("31000101-Pay-Notice"))
    }


    /**
     * 是否是实时支付
     */
    fun isRealTimePay(cacheBean: PaymentCacheBean?): Boolean {
        // True for a non-null bean when selectPayType is exactly 1, or when errorCode is 12 and
        // the type contains 2 or 512. && binds tighter than ||, so type 1 does not need errorCode
        // 12.
        return cacheBean != null &&
                (cacheBean.errorCode == 12 && (PaymentType.containPayType(cacheBean.selectPayInfo.selectPayType, 2)
                        || PaymentType.containPayType(cacheBean.selectPayInfo.selectPayType, 512))
                        || cacheBean.selectPayInfo.selectPayType == 1)
    }


    /**
     * 展示配置的提示文案
     */
    fun ctripPointAndThirdToast(cacheBean: PaymentCacheBean?) {
        // Shows the tips text under key "113" as a toast and logs a trace. A null bean or blank
        // text does neither.
        val toast = cacheBean?.getTextFromTips("113")
        if (toast.isNullOrBlank()) {
            return
        }
        CommonUtil.showToast(toast)
        val logMap = cacheBean?.orderInfoModel?.payOrderCommModel
        PayLogUtil.logTrace("c_pay_ctrippoint_unable_show", PayLogUtil.getTraceExt(logMap))
    }

    /**
     * 获取新卡优惠的discountKey列表
     */
    fun getNewCardDiscount(cacheBean: PaymentCacheBean?): MutableList<String> {
        // Returns a new list on each call, with one discountKey per new-card discount in order. A
        // null bean or list gives an empty list, not null.
        val discountKeyList = mutableListOf<String>()
        cacheBean?.discountCacheModel?.newCardDiscountList?.forEach {
            discountKeyList.add(it.discountKey)
        }
        return discountKeyList
    }

    /**
     * 解析新卡证件号校验规则
     */
    fun parseIdCardNoVerify(cacheBean: PaymentCacheBean?): MutableList<IDCardNoVerifyModel>? {
        // Parses the rules text as a JSON array with fastjson. Blank text returns null, and a
        // parse exception is logged and also returns null, so callers cannot tell the two cases
        // apart.
        val configText = cacheBean?.getStringFromTextList("31000101-input-rules")
        if (!configText.isNullOrBlank()) {
            try {
                return JSON.parseArray(configText, IDCardNoVerifyModel::class.java)
            } catch (e: Exception) {
                PayLogUtil.payLogDevTrace("o_pay_parsed_card_verify_exception")
            }
        }
        return null
    }
}
