/*
 * Builds the PayTypeModel for the take-spend payment row from the data held in a PaymentCacheBean.
 * buildTakeSpendData is the entry point: it checks that the cache bean lists pay type 512, then
 * createPayTypeModelList fills in pay info, logo, coupon text and fund description before calling
 * setTitle, setRule and addDefaultExtendView in that order. A compliance flag from abTestInfo
 * switches the logo, name and fund fields to values from stageInfoModel. The isHome and isTripPay
 * flags decide whether the row is skipped on the home page and whether it gets an extend view.
 */
package ctrip.android.pay.view

import ctrip.android.pay.R
import ctrip.android.pay.business.utils.PayTakeSendUtil
import ctrip.android.pay.business.viewmodel.PayLogo
import ctrip.android.pay.business.viewmodel.PayTypeModel
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.interceptor.IPayInterceptor
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.utils.PayTakeSendUtilV2
import ctrip.android.pay.utils.TakeSpendUtilsV2
import ctrip.android.pay.view.utils.buildPayExtendView
import ctrip.android.pay.view.viewmodel.PayInfoModel
import ctrip.foundation.util.StringUtil

/**
 * 零钱的数据即逻辑处理
 */
class PayTypeTakeSpendModule(
    /**
     * 入口参数
     */
    val payData: IPayInterceptor.Data?,
    /**
     * 缓存对象
     */
    val mCacheBean: PaymentCacheBean?,
    /**
     * 是否首页
     */
    val isHome: Boolean = false) {

    /**
     * Only read by createPayTypeModelList, so it must be set before buildTakeSpendData; when false
     * on the home page with isTakeSpendSwitch on, no model is built.
     */
    var isTripPay: Boolean = true

    /**
     * Returns null when there is no cache bean or its supported pay types lack 512; otherwise
     * returns the model from createPayTypeModelList.
     */
    fun buildTakeSpendData(): PayTypeModel? {
        if (mCacheBean == null) return null
        return if (PaymentType.containPayType(mCacheBean.supportPayType, 512)) {
            createPayTypeModelList()
        } else null
    }

    private fun createPayTypeModelList(): PayTypeModel? {

        val tripPay = isTripPay
        // A null abTestInfo counts as not compliant, because only an explicit true passes the ==
        // true check.
        val isCompliance = mCacheBean?.abTestInfo?.isTakeSpendCompliance() == true
        // Null is returned only for this combination (not trip pay, home page, switch on);
        // otherwise a switched-on row is still built and setTitle marks it disabled.
        if (!tripPay) {
            if(isHome){
                if (mCacheBean != null && mCacheBean.isTakeSpendSwitch) return null
            }
        }
        val payInfoModel = PayInfoModel()
        payInfoModel.selectPayType = 512
        payInfoModel.brandId = mCacheBean?.takeSpendViewModel?.financeExtendPayWayInformationModel?.brandId
        val payTypeLogo = PayLogo()
        // Compliant rows take a remote logo URL from stageInfoModel; others use the bundled
        // drawable.
        if(isCompliance){
            payTypeLogo.url = mCacheBean?.stageInfoModel?.logo
        }else{
            payTypeLogo.pngResId = R.drawable.pay_business_take_spend_logo
        }
        val payTypeModel = PayTypeModel(5)
        payTypeModel.payInfoModel = payInfoModel
        payTypeModel.payTypeLogo = payTypeLogo
        val copons = mCacheBean?.takeSpendViewModel?.financeExtendPayWayInformationModel?.activityRuleDesc
        // Blank coupon text such as "  " adds no description title or content.
        if (!copons.isNullOrBlank()){
            payTypeModel.descriptionTitle = PayResourcesUtil.getString(R.string.pay_copons_rule_title)
            payTypeModel.descriptionContent = copons
        }
        // Never null: an empty string is used when not compliant or when stageInfoModel has no
        // fundDescInfo.
        payTypeModel.fundDescInfo = if (isCompliance) (mCacheBean?.stageInfoModel?.fundDescInfo ?: "") else ""
        // setRule has to run before addDefaultExtendView, which reads payTypeModel.rule to decide
        // whether to show the overdraft text.
        setTitle(payTypeModel)
        setRule(payTypeModel)

        addDefaultExtendView(payTypeModel)
        return payTypeModel
    }

    private fun addDefaultExtendView(payTypeModel: PayTypeModel?) {
        if (payTypeModel == null) return
        val financeInfo = mCacheBean?.takeSpendViewModel?.financeExtendPayWayInformationModel
        if(financeInfo != null && PayTakeSendUtilV2.isTakeSpendCanTemporyRaise(financeInfo)){

            val rule = payTypeModel.rule
            // The overdraft text fills cardNo only when temporary raise is allowed and no rule
            // text was set, so it never appears alongside a rule.
            if(rule.isNullOrEmpty()) payTypeModel.cardNo = financeInfo.overDraftText
        }
        //首页才有extendView
        if (isHome && !TakeSpendUtilsV2.isSimpleCashier(mCacheBean?.takeSpendViewModel?.financeExtendPayWayInformationModel)) {
            // Only the home page gets an extend view, and not when TakeSpendUtilsV2 treats the
            // finance info as a simple cashier.
            payTypeModel.extendView =
                buildPayExtendView(payData,  payTypeModel.payInfoModel)
        }
    }

    /**
     * 设置零钱支付的规则
     */
    private fun setRule(payTypeModel: PayTypeModel?) {
        if(payTypeModel == null) return
        // selectedTip wins; the discount title is the fallback when the tip or takeSpendViewModel
        // is null.
        payTypeModel.rule = mCacheBean?.takeSpendViewModel?.selectedTip ?: payTypeModel.discountInformationModel?.discountTitle
        val tagModel = mCacheBean?.takeSpendViewModel?.tagShowModel
        payTypeModel.isShowTagModel = tagModel != null
        payTypeModel.tagModel = tagModel
    }

    /**
     * 设置零钱支付的文案
     */
    private fun setTitle(payTypeModel: PayTypeModel?) {
        val isCompliance = mCacheBean?.abTestInfo?.isTakeSpendCompliance() == true
        // Non-null only on a front cashier with a non-empty paymentFullName and compliance on; for
        // example a non-compliant front cashier still gets null here and falls through to the
        // default name below.
        var financeCode: String? =
            if (mCacheBean!= null && mCacheBean.isFrontCashier) {
                mCacheBean.frontInstallmentInfoModel?.paymentFullName?.takeIf {
                    !StringUtil.emptyOrNull(it)
                }?.let {
                    if(isCompliance){
                        return@let it
                    }
                    null
                }
            }else null
        if (financeCode.isNullOrEmpty()) {
            var takeSpendName = if(isCompliance){
                ViewUtil.checkString(mCacheBean?.stageInfoModel?.fullName, PayResourcesUtil.getString(R.string.pay_take_spend))
            }else {
                ViewUtil.checkString(mCacheBean?.takeSpendViewModel?.financeExtendPayWayInformationModel?.name, PayResourcesUtil.getString(
                        R.string.pay_take_spend)
                )
            }
            financeCode = takeSpendName
        }
        val afterTitle = mCacheBean?.takeSpendViewModel?.cashBalance
        // For example a cashBalance of "12.00" appends "(12.00)" to the name; null or empty
        // appends nothing.
        val cash = if (StringUtil.emptyOrNull(afterTitle)) "" else "(" + afterTitle + ")"
        payTypeModel?.title = PayTakeSendUtil.getTitleText(financeCode + cash, mCacheBean?.loanPaymentStyle)
        if(isCompliance){
            payTypeModel?.shortTitle = PayTakeSendUtil.getTitleText(mCacheBean?.stageInfoModel?.fundTitle, mCacheBean?.loanPaymentStyle)
        }
        //拼接完title后再设置特殊状态的title内容
        if(mCacheBean == null) return
        // The switch check comes first; the can-use check runs only when the switch is off, and
        // either way the row is marked disabled.
        if (mCacheBean.isTakeSpendSwitch) {
            payTypeModel?.isDisableStatus = true
            payTypeModel?.switchText = mCacheBean.takeSpendSwitchText
        }else mCacheBean.takeSpendViewModel?.info?.takeIf {
            !it.isCanUse
        }?.let {
            payTypeModel?.isDisableStatus = true
            // A text looked up by key from the cache bean's text list, with the local
            // insufficient-lines string used when it is null or empty.
            var unUseText = mCacheBean.getStringFromTextList("31000101-Insufficient-Fecex-Lines-Text")
            if(unUseText.isNullOrEmpty()){
                unUseText = PayResourcesUtil.getString(R.string.payV2_insufficient_fecex_lines)
            }
            payTypeModel?.switchText = unUseText
        }

    }

}
