/*
 * Builds the list entry for the take-spend payment option, but only when the cache bean's
 * supported pay types include 512; otherwise buildTakeSpendData returns null.
 * createPayTypeModelList fills in the pay info, the logo and an optional rule description, then
 * calls setTitle, setRule and addDefaultExtendView in that order. The order matters:
 * addDefaultExtendView reads the rule that setRule stored, and it may overwrite the cardNo text
 * that setTitle wrote. All data is read from mCacheBean.takeSpendViewModel, and isHome and
 * isTripPay decide whether the entry is skipped or gets an extend view.
 */
package ctrip.android.payv2.view

import ctrip.android.pay.business.viewmodel.PayLogo
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.payv2.R
import ctrip.android.payv2.business.viewmodel.PayTypeModel
import ctrip.android.payv2.interceptor.IPayInterceptor
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.utils.PayTakeSendUtilV2
import ctrip.android.payv2.utils.TakeSpendUtilsV2
import ctrip.android.payv2.view.utils.buildPayExtendView
import ctrip.android.payv2.view.viewmodel.PayInfoModel
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.util.StringUtil

class PayTypeTakeSpendModule(
    val payData: IPayInterceptor.Data?, val mCacheBean: PaymentCacheBean?,
    val isHome: Boolean = false
) {
    /**
     * When this is false on the home screen and the take-spend switch is on,
     * createPayTypeModelList returns null, so no entry is built.
     */
    var isTripPay = true

    fun buildTakeSpendData(): PayTypeModel? {
        // With no cache bean there is nothing to read, so no entry is produced.
        mCacheBean ?: return null
        if (PaymentType.containPayType(mCacheBean.supportPayType, 512)) {
            return createPayTypeModelList()
        }
        return null
    }

    /*
     * 各种状态下组装拿去花支付方式数据结构
     */
    private fun createPayTypeModelList(): PayTypeModel? {
        if (!isTripPay && isHome && (mCacheBean != null && mCacheBean.isTakeSpendSwitch)) {
            return null
        }
        val payInfoModel = PayInfoModel()
        payInfoModel.selectPayType = 512
        // brandId stays null when any link in the cache chain is missing.
        payInfoModel.brandId =
            mCacheBean?.takeSpendViewModel?.financeExtendPayWayInformationModel?.brandId

        val logo = PayLogo()
        logo.pngResId = R.drawable.pay_business_take_spend_logo
        val payTypeModel = PayTypeModel(5)
        payTypeModel.payInfoModel = payInfoModel
        payTypeModel.payTypeLogo = logo
        val ruleContent =
            mCacheBean?.takeSpendViewModel?.financeExtendPayWayInformationModel?.activityRuleDesc
        // Blank or null rule text leaves the description fields at their PayTypeModel defaults.
        if (!ruleContent.isNullOrBlank()) {
            payTypeModel.descriptionTitle = PayResourcesUtil.getString(R.string.pay_copons_rule_title)
            payTypeModel.descriptionContent = ruleContent
        }
        // setRule must run before addDefaultExtendView, because that step checks getRule() for the
        // rule stored here.
        setTitle(payTypeModel)
        setRule(payTypeModel)
        addDefaultExtendView(payTypeModel)
        return payTypeModel
    }

    private fun addDefaultExtendView(payTypeModel: PayTypeModel?) {
        if (payTypeModel == null) {
            return
        }
        val info=mCacheBean?.takeSpendViewModel?.financeExtendPayWayInformationModel
        // This only applies when the temporary raise is possible and no rule text was set, and it
        // then replaces whatever cardNo setTitle wrote, including disabled-state text.
        if (info != null && PayTakeSendUtilV2.isTakeSpendCanTemporyRaise(info)) {
            if (payTypeModel.getRule().isNullOrEmpty()) {
                payTypeModel.cardNo=info.overDraftText
            }
        }
        if (isHome) {
            // The extend view is attached only on the home screen, and only when the model is not
            // treated as a simple cashier.
            if (!TakeSpendUtilsV2.isSimpleCashier(mCacheBean?.takeSpendViewModel?.financeExtendPayWayInformationModel)) {
                payTypeModel.extendView = buildPayExtendView(payData, payTypeModel.payInfoModel)
            }
        }
    }

    private fun setRule(payTypeModel: PayTypeModel?) {
        payTypeModel ?: return
        var rule = mCacheBean?.takeSpendViewModel?.selectedTip
        // The discount title is a fallback only for a null tip, so an empty selectedTip is kept as
        // the rule.
        if (rule == null) {
            rule = payTypeModel.getDiscountInformationModel()?.discountTitle
        }
        payTypeModel.rule = rule
        val mTagModel = mCacheBean?.takeSpendViewModel?.tagShowModel
        // The show flag simply follows whether a tag model exists.
        payTypeModel.setShowTagModel(mTagModel != null)
        payTypeModel.setTagModel(mTagModel)
    }


    private fun setTitle(payTypeModel: PayTypeModel) {
        var takeSpendName = mCacheBean?.takeSpendViewModel?.financeExtendPayWayInformationModel?.name
        if (takeSpendName.isNullOrEmpty()) {
            takeSpendName = FoundationContextHolder.context.getString(R.string.pay_take_spend)
        }
        payTypeModel.title = takeSpendName
        // The title is already set at this point, so a null cache bean still yields a titled
        // entry.
        val mCacheBean = mCacheBean ?: return
        // The early returns give a fixed order for cardNo: switch text first, then unusable text,
        // then balance. Only one of these sources ever writes it.
        if (mCacheBean.isTakeSpendSwitch) { //关闭支付
            payTypeModel.setDisableStatus(true)
            payTypeModel.cardNo = mCacheBean.takeSpendSwitchText
            return
        }
        val info = mCacheBean.takeSpendViewModel?.info
        if (info != null && !info.isCanUse) { //不可用
            payTypeModel.setDisableStatus(true)
            payTypeModel.cardNo = info.unUseContent
            return
        }
        val takeSpendBalance = mCacheBean.takeSpendViewModel?.cashBalance
        // An empty balance leaves cardNo untouched.
        if (!StringUtil.emptyOrNull(takeSpendBalance)) {
            payTypeModel.cardNo = takeSpendBalance
        }
    }

}
