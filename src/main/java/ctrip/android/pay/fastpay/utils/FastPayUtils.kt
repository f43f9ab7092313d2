/*
 * Stateless helpers for the quick-pay flow, most of them reading or writing a FastPayCacheBean. A
 * list-search response enters through responseBaseInfoToFastPayCacheBean. After text handling and
 * order-info parsing, it is handed to responseToFastPayCacheBean, which copies flags, cards,
 * discounts and an ordered list of offered pay types into the bean. selectPaymentWay then records
 * the user's choice as bit flags in selectedPayInfo.selectPayType, and getPayEType, isSamePayType
 * and the legality checks read those bits back. The other helpers open half-screen fragments,
 * build stage-query requests, pick logos, time loading dialogs and decorate text.
 */
package ctrip.android.pay.fastpay.utils

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import android.view.View

import androidx.fragment.app.FragmentManager

import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.basebusiness.pagedata.CacheBean
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.dialog.util.PayCustomDialogUtil.dismissCustomLoading
import ctrip.android.pay.business.dialog.util.PayCustomDialogUtil.showCustomLoading
import ctrip.android.pay.business.fragment.DescriptionFragment
import ctrip.android.pay.business.fragment.go2FastPayHalfFragment
import ctrip.android.pay.business.fragment.go2HalfFragment
import ctrip.android.pay.business.increment.DBDowngradeHandle
import ctrip.android.pay.business.increment.IncrementDataCallback
import ctrip.android.pay.business.server.PayBusinessSOTPClient
import ctrip.android.pay.business.takespand.TakeSpendStageViewPageModel
import ctrip.android.pay.business.utils.CardIconUtil
import ctrip.android.pay.business.viewmodel.PayLogo
import ctrip.android.pay.fastpay.FastPayConstant
import ctrip.android.pay.fastpay.R
import ctrip.android.pay.fastpay.fragment.FastPayCardDiscountFragment
import ctrip.android.pay.fastpay.fragment.FastPayChangeCardHalfFragment
import ctrip.android.pay.fastpay.function.activityrule.FastPayActivityRuleManager
import ctrip.android.pay.fastpay.sdk.FastPayActivity
import ctrip.android.pay.fastpay.sdk.FastPayInfoParser
import ctrip.android.pay.fastpay.sdk.cachebean.FastPayCacheBean
import ctrip.android.pay.fastpay.widget.FastPayTypeViewHolder
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.listener.LoadingProgressListener
import ctrip.android.pay.foundation.server.model.BindCardInformationModel
import ctrip.android.pay.foundation.server.model.BindRecommendModel
import ctrip.android.pay.foundation.server.model.FncCouponInfoModel
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.foundation.server.model.ShowSortEntityModel
import ctrip.android.pay.foundation.server.service.BindPayListSearchResponse
import ctrip.android.pay.foundation.server.service.CommonQueryStageRequest
import ctrip.android.pay.foundation.server.service.StageInfoQueryServiceResponse
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback
import ctrip.android.pay.foundation.text.CharsSplitter
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.PayComparator
import ctrip.android.pay.foundation.util.PayKVStorageUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.getColor
import ctrip.android.pay.foundation.util.getString
import ctrip.android.pay.foundation.viewmodel.TextItemModel
import ctrip.common.view.CtripServiceFragment
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.business.comm.SOTPClient
import ctrip.business.handle.PriceType
import ctrip.business.util.ListUtil
import ctrip.foundation.util.StringUtil
import ctrip.foundation.util.threadUtils.ThreadUtils

import java.util.Collections
import java.util.concurrent.TimeUnit

/**
 * The object declares no fields, so nothing is kept between calls here. State lives in the passed
 * FastPayCacheBean, in PayKVStorageUtil or in global holders such as CtripPayInit.
 */
object FastPayUtils {

/**
 * @description 快捷接口回调data写入FastPayCacheBean
 */
fun responseToFastPayCacheBean(response: BindPayListSearchResponse?, fastPayCacheBean: FastPayCacheBean?, textItemModels: ArrayList<TextItemModel>?) {
    // Both response and bean are required; if either is null, nothing is written. textItemModels
    // may be null and is handed to ListUtil.cloneViewModelList as it is.
    if (response == null || fastPayCacheBean == null) return
    fastPayCacheBean.is2002Unified = response.isUnified
    fastPayCacheBean.textList = ListUtil.cloneViewModelList(textItemModels)
    fastPayCacheBean.bankCardInfo = response.bankCardInfoModel.clone()
    // Wrapping in a new ArrayList means adding to or removing from the bean's list leaves the
    // response's list unchanged. bindSelectPaytypeList and tagShowList below are assigned by
    // reference instead.
    fastPayCacheBean.payDisplaySettingsList = ArrayList(response.payDisplaySettingsList)
    fastPayCacheBean.paySign = response.paySign
    fastPayCacheBean.bindPayResult = response.resultCode
    fastPayCacheBean.bindSelectPaytypeList = response.bindSelectPaytypeList
    fastPayCacheBean.basicLisResInfo.isPointSupported = response.basicListResInfoModel.isPointSupported
    //是否需要支付密码
    fastPayCacheBean.basicLisResInfo.isNeedPassword = response.basicListResInfoModel.isNeedPassword
    //设置支付环境
    fastPayCacheBean.basicLisResInfo.payEType = response.basicListResInfoModel.payEType
    //同意协议
    fastPayCacheBean.agreementChecked = (response.switchBitmap and 1) == 1
    fastPayCacheBean.tagShowList = response.tagShowList
    if (!CommonUtil.isListEmpty(response.fncExPayWayInfoList)) {
        // Only the first finance extend pay way is kept; an empty list leaves the bean's previous
        // value in place.
        fastPayCacheBean.financeExtendPayWayInformationModel = response.fncExPayWayInfoList[0]
    }
    fastPayCacheBean.isRealName = response.isRealName
    fastPayCacheBean.selectedPayInfo.cardAmount = response.bankCardInfoModel.cardAmount
    // defaultPayType is taken from the server only when resultCode is 7; any other result code
    // resets it to 0.
    fastPayCacheBean.preSelectViewModel.defaultPayType = if (response.resultCode == 7) response.basicListResInfoModel.defaultPayType else 0
    fastPayCacheBean.billStatus = response.basicListResInfoModel.status

    // Its result is not used here; the call runs before onlyUseThirdPay and the availability flags
    // below are read.
    FastPayOperateUtil.isThirdPayWayCanUse(fastPayCacheBean)
    //是否只能使用第三方支付
    fastPayCacheBean.onlyUseThirdPay = !FastPayOperateUtil.isSupportBindBankCard(fastPayCacheBean)
    //是否有绑定银行卡
    if (!CommonUtil.isListEmpty(fastPayCacheBean.bankCardInfo.bindCardList)) {
        // cardBinded is only ever set to true here and never reset to false, so a bean reused
        // after a response with cards keeps true.
        fastPayCacheBean.cardBinded = true
    }

    //根据优先级排序展示列表
    val supportPayTypeList = mutableListOf<Int>()
    if (FastPayOperateUtil.isWalletShowColumn(fastPayCacheBean)) { supportPayTypeList.add(5) }
    if (isNeedCardItem(fastPayCacheBean)) { supportPayTypeList.add(1) }
    if (fastPayCacheBean.takeSpendCanUse) { supportPayTypeList.add(12) }
    if (fastPayCacheBean.weChatCanUse) { supportPayTypeList.add(4) }
    if (fastPayCacheBean.aliPayCanUse) { supportPayTypeList.add(3) }

    fastPayCacheBean.supportPayTypeSort = sortSupportPayType(supportPayTypeList, response.showSortList)

    //优惠信息
    fastPayCacheBean.discountInfoList = response.pDiscountInfoList

    // The response's merchantID is only a fallback; a merchantId already set on the order info
    // wins.
    if (StringUtil.emptyOrNull(fastPayCacheBean.orderInfoModel.payOrderCommModel.merchantId)) {
        fastPayCacheBean.orderInfoModel.payOrderCommModel.merchantId = response.merchantID.toString()
    }
    fastPayCacheBean.showFncLittleRedDot = response.showFncLittleRedDot
    // The discount key string is split on "|" into the list of card-type discount keys.
    fastPayCacheBean.cardTypeDiscountKeys = CharsSplitter().split(response.cardTypeDiscountKey, "|")
}

/**
 * @description 快捷接口发送回调data到FastPayCacheBean
 */
fun responseBaseInfoToFastPayCacheBean(response: BindPayListSearchResponse?, fastPayCacheBean: FastPayCacheBean?, mainThreadCallBack: PaySOTPCallback<BindPayListSearchResponse>) {
    // When response or bean is null, this returns without calling mainThreadCallBack at all, so
    // the caller gets neither success nor failure from here.
    if (response == null || fastPayCacheBean == null) return
    val dataVersion = response.dataVersion
    // DBDowngradeHandle is created with the response's dataVersion and delivers the text list
    // through callback when textsHandle runs. The bean is written only inside that callback.
    DBDowngradeHandle(dataVersion, object : IncrementDataCallback {
        override fun callback(datasList: ArrayList<TextItemModel>?) {
            // Order info is parsed from the response only for a unified order whose mainCurrency
            // is still empty; otherwise only a non-empty payToken is copied over.
            if (fastPayCacheBean.isUnified && TextUtils.isEmpty(fastPayCacheBean.orderInfoModel.mainCurrency)) {
                //订单信息解析失败时回调失败
                if (FastPayInfoParser.payOrderInfoParser(fastPayCacheBean, response.payOrderInfo)) {
                    // A true result from payOrderInfoParser is handled as failure: onFailed is
                    // posted to the UI thread with code -2 and the server's resultMessage.
                    ThreadUtils.runOnUiThread(object : Runnable {
                        override fun run() {
                            mainThreadCallBack.onFailed(SOTPClient.SOTPError(-2, response.resultMessage))
                        }
                    })
                    // Leaves the callback, so a failed parse never writes the rest of the response
                    // into the bean.
                    return
                }
            } else if (!TextUtils.isEmpty(response.payToken)) {
                fastPayCacheBean.orderInfoModel.payOrderCommModel.payToken = response.payToken
            }
            // mainThreadCallBack is not invoked on this path; only the failure branch above uses
            // it.
            responseToFastPayCacheBean(response, fastPayCacheBean, datasList)
        }
    }).textsHandle()
}

/**
 * Does nothing unless both discount and logTrace are non-null. The rule manager is obtained by
 * promotionId, given the trace, use-button listener and loading listener, and only then asked to
 * open the page.
 */
fun goRuleDescriptionPage(fragmentManager: FragmentManager?, discount: PDiscountInformationModel?, logTrace: LogTraceViewModel?, loadingProgressListener: LoadingProgressListener, useClickListener: View.OnClickListener?){
    if (discount != null && logTrace != null) {
        FastPayActivityRuleManager.getInstant("", discount.promotionId, fragmentManager).apply {
            this.setLogTraceViewModel(logTrace)
            this.setToUseButtonClickedListener(useClickListener)
            this.setLoadingListener(loadingProgressListener)
        }.goRuleDescriptionPage()
    }
}

/**
 * 需要判断当前选择的支付方式
 * @param cacheBean
 * @return
 */
fun getLoadingProgressListener(cacheBean: FastPayCacheBean?, fragmentManager: FragmentManager?, always: Boolean = false): LoadingProgressListener? {
    // Returns null for a null bean, and also when always is false and no third-party way is
    // selected. Callers must treat null as "show no loading".
    if (cacheBean == null) {
        return null
    }
    var loadingProgressListener: LoadingProgressListener? = null
    //选择第三方支付时才需要添加 (always: requests that show the loading whatever the pay way, e.g. wallet bind card)
    if (always || FastPayOperateUtil.selectPayWayIsThird(cacheBean)) {
        // The listener captures fragmentManager, so show and dismiss both go through the manager
        // given now, even if it is null.
        loadingProgressListener = object : LoadingProgressListener {

            override fun showProgress() {
                showCustomLoading(fragmentManager, "正在加载")
            }

            override fun dismissProgress() {
                dismissCustomLoading(fragmentManager)
            }

        }

    }
    return loadingProgressListener
}

//构建提交借钱付所需的分期数据
fun createSubmitTakeSpendData(mCacheBean: FastPayCacheBean): FastPayCacheBean {
    // Builds a fresh page model instead of editing the old one. Only selectStageInfoModel is
    // carried over from the previous takeSpendStageViewPageModel, which is why it is read before
    // the assignment below replaces it.
    val info = TakeSpendStageViewPageModel().apply {
        val financeExtendPayWayInformationModel = mCacheBean.financeExtendPayWayInformationModel
        // Without a finance extend pay way, the brand, balance, channel and payment way fields
        // keep the new model's defaults.
        if (financeExtendPayWayInformationModel != null) {
            brandId = financeExtendPayWayInformationModel.brandId
            brandType = financeExtendPayWayInformationModel.brandType
            canUsedBalance = PriceType(financeExtendPayWayInformationModel.canUsedBalance.priceValue)
            channelId = financeExtendPayWayInformationModel.channelId
            paymentWayID = financeExtendPayWayInformationModel.paymentWayID
        }
        // payCurrency is set only when stageInfoModel exists.
        mCacheBean.takeSpandInfoModel.stageInfoModel?.let { payCurrency = it.payCurrency }
        selectStageInfoModel = mCacheBean.takeSpandInfoModel.takeSpendStageViewPageModel.selectStageInfoModel
    }
    mCacheBean.takeSpandInfoModel.takeSpendStageViewPageModel = info
    // Returns the same bean it was given, now modified, not a new one.
    return mCacheBean
}

/**
 * 选中支付方式
 * 带有extraInfo的
 */
fun selectPaymentWay(cacheBean: FastPayCacheBean?, selectPayment: Int, cardInformationModel: BindCardInformationModel? = null, discountModel: PDiscountInformationModel? = null, defalutExtraInfo: Any? = null) {
    // The value stays as initialised for pay types that the when below does not match, such as the
    // wallet-only value 1.
    var supportedDiscountKeys: String? = ""
    // Newly entering take-spend (bit 1024 set in selectPayment but not in the current selection)
    // resets stage state. The stage count comes from defalutExtraInfo when it is an Int, else from
    // stageCount, else -1, and the loaded flag and coupon tip are cleared. Reselecting take-spend
    // while it is already selected keeps that state.
    if (cacheBean?.selectedPayInfo?.selectPayType?.and(1024) != 1024 && selectPayment and 1024 == 1024) {
        cacheBean?.userSelectStageCount = if (defalutExtraInfo is Int) defalutExtraInfo else cacheBean?.stageCount ?: -1
        cacheBean?.takeSpandInfoModel?.stageInfoModel?.hasLoadedStageAgo = false
        cacheBean?.takeSpandInfoModel?.stageInfoModel?.selectedCouponTip = ""
    }

    // The wallet bit 1 is ORed in when the wallet is already selected, so wallet plus card with
    // selectPayment 2 stores 3.
    cacheBean?.selectedPayInfo?.selectPayType = selectPayment or (if (cacheBean?.walletData?.isSelectedWallet == true) 1 else 0)
    if (cardInformationModel != null) {
        cacheBean?.selectedPayInfo?.selectedCard = cardInformationModel
    }
    // isOnlySelectWallet is true only when the requested value is exactly 1.
    cacheBean?.walletData?.isOnlySelectWallet = selectPayment == 1
    when (selectPayment) {
        2 ->{//银行卡
            supportedDiscountKeys = cardInformationModel?.supportedDiscountKeys
        }
        128 ->{//支付宝
            supportedDiscountKeys = FastPayOperateUtil.getThirdPayModel(cacheBean, "AlipayQuick")?.supportedDiscountKeys
        }
        256 ->{//微信
            supportedDiscountKeys = FastPayOperateUtil.getThirdPayModel(cacheBean, "WechatQuick")?.supportedDiscountKeys
        }
        1024 ->{//借钱付
            supportedDiscountKeys = cacheBean?.financeExtendPayWayInformationModel?.supportedDiscountKeys
        }
    }
    // An explicit discountModel wins. Otherwise the primary discount is chosen from
    // discountInfoList, filtered by the chosen way's supported keys.
    if (discountModel == null) {
        cacheBean?.displayDiscountModel = FastPayDiscountHelper.getPrimaryDiscount(cacheBean?.discountInfoList, CharsSplitter(supportedDiscountKeys), cacheBean)
    } else {
        cacheBean?.displayDiscountModel = discountModel
    }

    // The second agreement shows only for exactly 1024, so a combined value such as 1025 hides it.
    cacheBean?.agreementData?.let {
        it.isShowSecondAgreement = selectPayment == 1024
    }
    PayLogUtil.payLogDevTrace("o_fast_pay_select_type", "select=$selectPayment")
}
/**
 * payType转换成payEType
 */
fun getPayEType(cacheBean: FastPayCacheBean?): Int {
    // A null bean maps to 0.
    if (cacheBean == null) {
        return 0
    }
    // Maps selection bits to payEType bits: wallet to 1, card 2 to 2, Alipay 128 and WeChat 256
    // both to 4, take-spend 1024 to 128. The wallet part comes from walletData flags, not from bit
    // 1. E.g. selectPayType 129 with isSelectedWallet gives 1 or 4 = 5.
    var payType = 0
    if(isWalletSelected(cacheBean)) {
        payType = 1
    }
    if (cacheBean.selectedPayInfo.selectPayType and 2 == 2) {
        payType = payType or 2
    }
    if (cacheBean.selectedPayInfo.selectPayType and 128 == 128) {
        payType = payType or 4
    }
    if( cacheBean.selectedPayInfo.selectPayType and 256 == 256) {
        payType = payType or 4
    }
    if (cacheBean.selectedPayInfo.selectPayType and 1024 == 1024) {
        payType = payType or 128
    }
    return payType
}

/**
 * 判断是否是选择了钱包
 */
fun isWalletSelected(cacheBean: FastPayCacheBean): Boolean {
    // A missing walletData counts as not selected; otherwise either wallet flag is enough.
    val walletData = cacheBean.walletData ?: return false
    return walletData.isSelectedWallet || walletData.isOnlySelectWallet
}

/**
 * 按showSortList的优先级对支付方式排序
 */
fun sortSupportPayType(defaultPayList: List<Int>, showSortList: List<ShowSortEntityModel>): List<Int> {
    // Returns defaultPayList unchanged unless all of the following hold: showSortList has at least
    // as many entries, its itemSort values run consecutively after sorting, and every default type
    // finds a server entry. Only then are the types reordered by the server entries.
    var sortedList = defaultPayList
    var isCorrect = true
    // Too few server entries cannot cover every offered type, so the local order is kept.
    if (showSortList.isEmpty() || showSortList.size < defaultPayList.size) {
        return sortedList
    }
    if (showSortList.isNotEmpty()){
        // Collections.sort works in place, so the caller's showSortList (here the response's list)
        // is reordered too.
        Collections.sort(showSortList, PayComparator())
        //排序后itemSort需连续
        for (i in showSortList.indices) {
            if (i != showSortList.size - 1) {
                // Any gap fails the check. E.g. sorted itemSort values 1, 2, 4 set isCorrect to
                // false, and the default order is returned.
                if (showSortList[i + 1].itemSort - showSortList[i].itemSort != 1) {
                    isCorrect = false
                    break
                }
            }
        }
    }
    if (isCorrect) {
        val newSortInfoList = mutableListOf<ShowSortEntityModel>()
        // Collects the server entries whose itemKey matches an offered type. E.g. defaults [1, 4]
        // and server keys 1, 4 and 5 keep two entries, which equals the list size, so the server
        // order is applied.
        for (value in defaultPayList) {
            for (sortModel in showSortList) {
                if (value == sortModel.itemKey) {
                    newSortInfoList.add(sortModel)
                }
            }
        }
        // Fewer matches than offered types means some type has no server position, so the default
        // order is kept.
        if (newSortInfoList.size < sortedList.size) {
            return sortedList
        } else if (newSortInfoList.size > 0) {
            Collections.sort(newSortInfoList, PayComparator())
            // The result holds the itemKeys of the matched entries, in PayComparator order.
            val sortCombineRefList = mutableListOf<Int>()
            for (i in newSortInfoList.indices) {
                sortCombineRefList.add(newSortInfoList[i].itemKey)
            }
            sortedList = sortCombineRefList
        } else {
            return sortedList
        }
    }
    return sortedList
}

/**
 * 拼接银行卡或第三方支付的icon连接
 */
@JvmOverloads
fun fetchLogo(bankCode: String?, logoURLPrefix: String?, cardBitmap: Int = 0, brandId: String? = ""): PayLogo {
    // Named brands return fixed local icons before bankCode is looked at; any other brandId falls
    // through to the bank card logic.
    val logo = PayLogo()
    // 支付宝
    if ("AlipayQuick" == brandId) {
        logo.svgColor = getColor(R.color.pay_icon_alipay_color)
        logo.svgResId = R.raw.pay_icon_alipay_64_svg
        return logo
    }
    // 微信
    if ("WechatQuick" == brandId) {
        logo.svgColor = getColor(R.color.pay_icon_wechat_green)
        logo.svgResId = R.raw.pay_icon_ico_wechat
        return logo
    }
    // 借钱付
    if ("LoanPay" == brandId) {
        logo.pngResId = R.drawable.pay_business_take_spend_logo
        return logo
    }
    // 添加新卡
    if ("AddNewCard" == brandId) {
        logo.svgColor = getColor(R.color.pay_icon_add_bank_card)
        logo.svgResId = R.raw.pay_fast_pay_add_card_icon
        return logo
    }
    // 默认的银行卡
    var tempBankCode = bankCode
    // 闪游卡走闪游的logo
    if (cardBitmap and 256 == 256) {
        // The replacement code is non-blank, so cards with bit 256 always go through CardIconUtil,
        // whatever bankCode was.
        tempBankCode = "FLASH_TRAVEL"
    }
    // A null or blank code gets the generic bank card drawable instead of a CardIconUtil logo.
    if (!tempBankCode.isNullOrBlank()) {
        return CardIconUtil.getCardPayLogo(tempBankCode, logoURLPrefix)
    }
    logo.pngResId = R.drawable.pay_business_bank_card_icon
    return logo
}

/**
 * 根据业务类型返回用来请求优惠情况的merchantId
 * @param busType
 * @return
 */
fun getMerchantId(busType: Int): String {
    // Unknown business types do not throw: they log a dev trace and return "0".
    return when(busType) {
        4 -> "4000003"
        5 -> "4000006"
        8 -> "4000002"
        71 -> "4000005"
        82 -> "4000007"
        101 -> "4000004"
        301 -> "4000001"
        3002 -> "4000008"
        else -> {
            PayLogUtil.payLogDevTrace("o_pay_fast_getAllMerchantId_cannot_find_0")
            "0"
        }
    }
}

fun getHomeFragmentCloseCallBack(context: Context?): CtripDialogHandleEvent {
    // The callback checks the captured context first and falls back to
    // CtripPayInit.currentActivity, which is read when the dialog fires. If neither is a
    // FastPayActivity, nothing happens.
    return object : CtripDialogHandleEvent {
        override fun callBack() {
            if (context is FastPayActivity) {
                (context as FastPayActivity).cancelFastPay()
            } else if (CtripPayInit.currentActivity is FastPayActivity) {
                (CtripPayInit.currentActivity as FastPayActivity).cancelFastPay()
            }
        }
    }
}

/**
 * 进入选择银行卡页
 * @param targetViewData
 * @param fragmentManager
 */
fun go2FastPayChangeCardHalfFragment(fragmentManager: FragmentManager?, targetViewData: CacheBean? = null, type: Int, discount: PDiscountInformationModel? = null) {
    // The discount reaches the fragment only for FAST_PAY_TYPE_PAYWAYOFDISCOUNT; other types get
    // null even when a discount is passed. A null fragmentManager opens nothing.
    fragmentManager?.go2HalfFragment(FastPayChangeCardHalfFragment.newInstance(type, if (type == PayFastConstant.FAST_PAY_TYPE_PAYWAYOFDISCOUNT) discount else null), targetViewData)
}
/**
 * 进入选择优惠界面
 * @param targetViewData
 * @param fragmentManager
 */
fun go2FastPayCardDiscountFragment(fragmentManager: FragmentManager?, targetViewData: CacheBean? = null) {
    // A null fragmentManager opens nothing.
    fragmentManager?.go2HalfFragment(FastPayCardDiscountFragment(), targetViewData)
}

/**
 * 进入半屏规则页面
 *
 * @param isFastPayDes 是否为付款页规则文案
 */
fun go2FastRuleHalfFragment(fragmentManager: FragmentManager?, rule: String, logTrace: LogTraceViewModel?, isFastPayDes: Boolean = false, onUsingListener: View.OnClickListener? = null, title: String) {
    fragmentManager?.let {
        // The page gets the fixed FRAGMENT_HEIGHT. A null logTrace is replaced by a new
        // LogTraceViewModel, so the fragment always has one.
        val fragment = DescriptionFragment.newInstance(rule, onUsingListener, false, true, title, DescriptionFragment.RECT, R.style.pay_text_15_666666, false).apply {
            setContentHeight(FastPayConstant.FRAGMENT_HEIGHT)
            this.logTrace = logTrace ?: LogTraceViewModel()
            this.isFastPayDes = isFastPayDes
        }
        it.go2FastPayHalfFragment(fragment)
    }
}

fun isCachePayTypeLegal(cacheBean: FastPayCacheBean): Boolean {
    // A cached card choice (bit 2) is legal only while the card row is shown; otherwise the cached
    // value is checked as a wallet or third-party type. E.g. cached 2 with no bound card and
    // third-party-only gives false, because none of those checks match 2.
    if (cacheBean.cacheSelectPayType and 2 == 2 && isNeedCardItem(cacheBean)) {
        return true
    }
    return isCacheThirdSelectPayTypeLegal(cacheBean.cacheSelectPayType, cacheBean)
}

fun isCacheThirdSelectPayTypeLegal(cacheSelectPayType: Int, cacheBean: FastPayCacheBean): Boolean {
    // The wallet counts only when the cached value is exactly 1. The bit checks below stop at the
    // first matching bit, in the order Alipay, WeChat, take-spend, so a value carrying several
    // bits is judged by the earliest one.
    if (cacheSelectPayType == 1) {
        return FastPayOperateUtil.isWalletShowColumn(cacheBean)
    }
    if (cacheSelectPayType and 128 == 128) {
        return FastPayOperateUtil.isSupportAliPay(cacheBean)
    }
    if (cacheSelectPayType and 256 == 256) {
        return FastPayOperateUtil.isSupportWeChat(cacheBean)
    }
    if (cacheSelectPayType and 1024 == 1024) {
        return FastPayOperateUtil.isSupportTakeSpend(cacheBean)
    }
    return false
}

//银行卡选项显示的条件：绑卡，或者不是纯第三方使用
fun isNeedCardItem(cacheBean: FastPayCacheBean): Boolean {
    return (cacheBean.cardBinded || !cacheBean.onlyUseThirdPay)
}

fun isSamePayType(cacheBean: FastPayCacheBean?, subPayType: Int): Boolean {
    // True only when the values are equal and are either the wallet-only 1 or carry bit 1024; e.g.
    // both equal to 2 returns false.
    if (cacheBean?.selectedPayInfo?.selectPayType == subPayType && subPayType == 1) {
        return true
    }
    //支持单选借钱付
    if (cacheBean?.selectedPayInfo?.selectPayType == subPayType && subPayType and 1024 == 1024) {
        return true
    }
    return false
}

fun isSameCachePayType(cacheBean: FastPayCacheBean?, subPayType: Int): Boolean {
    // Same rule as isSamePayType but against cacheSelectPayType, and equality at 0 also counts.
    if (cacheBean?.cacheSelectPayType == subPayType && subPayType == 1) {
        return true
    }
    //支持单选借钱付
    if (cacheBean?.cacheSelectPayType == subPayType && subPayType and 1024 == 1024) {
        return true
    }
    if (cacheBean?.cacheSelectPayType == subPayType && subPayType == 0) {
        return true
    }
    return false
}

fun isLegalTakeSpend(paymentViewHolder: FastPayTypeViewHolder?, cacheBean: FastPayCacheBean?): Boolean {
    // All four conditions must hold: the selected provider has bit 1024, is not amount-limited, is
    // not in maintenance, and the order amount is not 0. The limit and maintenance checks compare
    // with false, so a null result fails them.
    if (paymentViewHolder?.getSelectedProvider()?.selectPayType()?.and(1024) == 1024
        && paymentViewHolder.getSelectedProvider()?.isLimitAmount() == false
        && paymentViewHolder.getSelectedProvider()?.isMaintenance() == false
        && cacheBean?.orderInfoModel?.mainOrderAmount?.priceValue != 0L) {
        return true
    }
    return false
}

/**
 * @descript 返回是否有借钱付的期数推荐
 */
fun hasTakeSpendRecommend(bindRecommendList: List<BindRecommendModel>?): Boolean {
    // Any entry with category 12 is enough; a null or empty list gives false.
    if (bindRecommendList?.find { it.category == 12 } != null) {
        return true
    }
    return false
}

/**
 * @param loadingTime 展示时间，单位为秒
 */
fun showFixTimeLoading(supportManager: FragmentManager?, loadingTime: Long = 1L, showDesc: String) {
    // The loading shows at once and is dismissed after loadingTime seconds; the default 1 posts
    // the dismissal 1000 ms later. Handler() binds to the calling thread's Looper, so call this
    // from a thread that has one, such as the main thread.
    showCustomLoading(supportManager, showDesc)
    //loadingTime秒后关闭
    Handler().postDelayed(object : Runnable {
        override fun run() {
            dismissCustomLoading(supportManager)
        }
    }, loadingTime * 1000)
}

fun highlightPayMethod(payMethodStress: Boolean, validSeconds: Double): Boolean {
    // With payMethodStress false, this returns without touching the stored time.
    if (!payMethodStress) {
        return false
    }
    // The last show time persists in PayKVStorageUtil. The first call ever returns true and stores
    // now; later calls return true and refresh the time only when more than validSeconds have
    // passed. E.g. 3600 with a last show 2 hours ago gives true.
    val last = PayKVStorageUtil.getLong("ctrip_payment_setting", "CTRIP_PAY_FAST_PAY_RED_POINT_LAST_SHOW_TIME", -1L)
    if (last == -1L) {
        PayKVStorageUtil.setLong("ctrip_payment_setting", "CTRIP_PAY_FAST_PAY_RED_POINT_LAST_SHOW_TIME", System.currentTimeMillis())
        return true
    }

    // A negative validSeconds stops every highlight after the first.
    if (validSeconds < 0) {
        return false
    }
    // The fraction is dropped before converting, so 1.9 seconds counts as 1000 ms.
    val validMs = TimeUnit.SECONDS.toMillis(validSeconds.toLong())
    if (System.currentTimeMillis() - last > validMs) {
        PayKVStorageUtil.setLong("ctrip_payment_setting", "CTRIP_PAY_FAST_PAY_RED_POINT_LAST_SHOW_TIME", System.currentTimeMillis())
        return true
    }
    return false
}

/**
 * A non-positive available amount means no limit, so the result is false. E.g. order 500 with
 * available 300 gives true.
 */
@JvmStatic
fun isAmountLimit(orderAmount: Long, availableAmount: Long): Boolean {
    if (availableAmount <= 0) {
        return false
    }
    return orderAmount > availableAmount
}

fun isFlashCardBalanceNotEnough(cardBitmap: Int, balance: Long, orderAmount: Long): Boolean {
    // Requires bit 256 and a balance of at least 0 but below the order amount. E.g. balance 50
    // with order 100 gives true, while a balance of -1 gives false.
    return (cardBitmap and 256) == 256
            && balance in 0 until orderAmount
}

fun isPayTypeNotNeedVerifyPassword(selectType: Int): Boolean {
    // True when the Alipay bit 128 or the WeChat bit 256 is set, matching the bits
    // selectPaymentWay stores.
    return ((selectType and 128) == 128
            || (selectType and 256) == 256)
            && selectType != 1
}

private fun commonTakeSpendQueryStageRequest(fastPayCacheBean: FastPayCacheBean): CommonQueryStageRequest {
    // Holds the fields shared by every take-spend stage query. payType is fixed at 16, and orderID
    // falls back to 0 when payOrderCommModel is null.
    val request = CommonQueryStageRequest()
    request.businessEType = fastPayCacheBean.busType
    request.requestID = fastPayCacheBean.orderInfoModel?.payOrderCommModel?.requestId
    request.orderID = fastPayCacheBean.orderInfoModel.payOrderCommModel?.orderId ?: 0L
    request.orderDesc = fastPayCacheBean.orderInfoModel.orderDesc
    request.payCurrency = fastPayCacheBean.orderInfoModel.mainCurrency
    request.payBalance = fastPayCacheBean.orderInfoModel.mainOrderAmount
    request.payType = 16
    request.payToken = fastPayCacheBean.orderInfoModel.payOrderCommModel.payToken
    return request
}

fun createFastPayStageRequest(fastPayCacheBean: FastPayCacheBean?, normal: Boolean? = false, couponInfoList: java.util.ArrayList<FncCouponInfoModel>?): CommonQueryStageRequest {
    // A null bean or order info yields a new request with no fields set.
    if (fastPayCacheBean == null || fastPayCacheBean.orderInfoModel == null) {
        return CommonQueryStageRequest()
    }
    val request = commonTakeSpendQueryStageRequest(fastPayCacheBean)
    // Sends the stage count chosen in selectPaymentWay. normal true requests a NORMAL calculation
    // without coupons; false or null requests COUPON with changeTerm TERM and the given coupon
    // list.
    request.stageCount = fastPayCacheBean.userSelectStageCount
    if (normal == true) {
        request.calType = "NORMAL"
        request.couponInfoList = null
    } else {
        request.calType = "COUPON"
        request.changeTerm = "TERM"
        request.couponInfoList = couponInfoList
    }
    return request
}

fun sendQueryFastStageInfo(baseActivityV2: CtripBaseActivity?, fragment: CtripServiceFragment?,
                           interfaceNormal: PaySOTPCallback<StageInfoQueryServiceResponse>, cacheBean: FastPayCacheBean,
                           needCover: Boolean, normal: Boolean, coupon: FncCouponInfoModel?, status: Int) {
    // At most one coupon is sent; without one, the list argument is null rather than an empty
    // list.
    val coupons = ArrayList<FncCouponInfoModel>()
    if (coupon != null) {
        coupons.add(coupon)
    }
    val request: CommonQueryStageRequest = createFastPayStageRequest(cacheBean, normal, if (coupon == null) null else coupons)
    var supportManager: FragmentManager? = null
    // Only with needCover are a fragment manager and the default loading text passed, and the
    // activity's manager is preferred over the fragment's. Otherwise the manager is null and the
    // text is "".
    val desc = if (needCover) {
        supportManager = if (baseActivityV2 != null) {
            baseActivityV2.supportFragmentManager
        } else if (fragment != null) {
            fragment.fragmentManager
        } else {
            null
        }
        getString(R.string.pay_loading_default_text)
    } else {
        ""
    }
    // The result is delivered to interfaceNormal, and the bean's stageInfoModel is passed along
    // with the request.
    PayBusinessSOTPClient.sendQueryStageInfo(request, cacheBean.takeSpandInfoModel.stageInfoModel, interfaceNormal, supportManager, desc, "", status, false)
}

/**
 * The tag a half-screen fragment of this class is added with (CtripBaseFragment.getTagName).
 */
fun getTagName(clazz: Class<*>): String = clazz.name

/**
 * Name of the take-spend (installment) pay way: the server's fncName, else the default text.
 */
fun getTakeSpendName(cacheBean: FastPayCacheBean?): String {
    val name = cacheBean?.financeExtendPayWayInformationModel?.fncName
    return if (name.isNullOrEmpty()) PayResourcesUtil.getString(R.string.pay_take_spend) else name
}

/**
 * Tips of the agreement row: the list search carries none, so "" lets the row show its
 * default text (FastPayAgreementViewHolder).
 */
fun getAgreementTips(cacheBean: FastPayCacheBean?): String = ""

/**
 * The part of [content] between [start] and the next [end], or "" without both markers;
 * e.g. "a**b**c" gives "b".
 */
fun getCutOutString(content: String?, start: String, end: String): String {
    if (content.isNullOrEmpty()) return ""
    val from = content.indexOf(start)
    if (from < 0) return ""
    // The search for end starts after the start marker, so identical markers such as "**" do not
    // match themselves. Only the first start marker is used.
    val to = content.indexOf(end, from + start.length)
    if (to < 0) return ""
    return content.substring(from + start.length, to)
}

/**
 * [content] with its first occurrence of [append] coloured [color] and clickable.
 */
fun buildAppendDeclaration(content: String, append: String, color: Int, onClick: () -> Unit): CharSequence {
    val spannable = android.text.SpannableString(content)
    // If append is not found, the text is returned without a span.
    val from = if (append.isEmpty()) -1 else content.indexOf(append)
    if (from >= 0) {
        spannable.setSpan(object : android.text.style.ClickableSpan() {
            override fun onClick(widget: View) {
                onClick()
            }

            // The link keeps the given color without an underline. The TextView needs a movement
            // method such as LinkMovementMethod for onClick to fire.
            override fun updateDrawState(ds: android.text.TextPaint) {
                ds.color = color
                ds.isUnderlineText = false
            }
        }, from, from + append.length, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return spannable
}
}
