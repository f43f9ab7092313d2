/*
 * Stops payment submission when the selected pay type contains 512, and runs its own flow from the
 * shared PaymentCacheBean. First it checks that the feature is switched on and usable. Then it
 * makes sure a stage list is loaded and a stage is selected. Before submitting, it may go through
 * SMS verification or an account-sync prompt. Each path that pays ends in submitPay, which writes
 * a TakeSpendStageViewPageModel onto the bean before calling proceed, so the next step reads the
 * model that was just built.
 */
package ctrip.android.pay.interceptor

import android.content.DialogInterface
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.R
import ctrip.android.pay.business.risk.RiskCtrlProcProxy
import ctrip.android.pay.business.risk.verify.sms.RichVerificationCallback
import ctrip.android.pay.business.risk.verify.sms.RichVerifyHalfFragment
import ctrip.android.pay.business.takespand.TakeSpendStageViewPageModel
import ctrip.android.pay.business.utils.PayABTest
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.business.viewmodel.RiskSubtypeInfo
import ctrip.android.pay.business.viewmodel.StageInfoWarpModel
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.server.enumModel.BasicPayTypeEnum
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.utils.TakeSpendUtilsV2
import ctrip.android.pay.view.TakeSpendAccountSyncPrompt
import ctrip.android.pay.view.risk.PaymentRiskProxy
import ctrip.android.pay.view.sdk.spendpay.SMSVerifyPresenter
import ctrip.android.pay.view.utils.go2HalfFragment
import ctrip.android.pay.view.viewholder.SelfPayTypeViewHolder
import ctrip.android.pay.view.viewholder.TakeSpendPayTypeViewHolder
import ctrip.business.handle.PriceType

class TakeSpendInterceptor : IPayInterceptor {

    /**
     * Returns false only for null data or a pay type without 512. Every other path returns true,
     * including the disabled case, where only a toast is shown and nothing is submitted.
     */
    override fun intercept(data: IPayInterceptor.Data?): Boolean {
        if (data == null) return false
        // A missing cache bean or select info is treated as pay type 0.
        val selectPaymentType = data.paymentCacheBean?.selectPayInfo?.selectPayType ?: 0
        if (!PaymentType.containPayType(selectPaymentType, 512)) return false
        if (!checkTakeSpendEnabled(data.paymentCacheBean)) return true
        checkStageAndPay(data)
        return true
    }

    /**
     * This call never submits when the stage list is null or empty; it only asks a view holder to
     * reload staging and returns. Paying needs a later call once the list is filled. A loaded list
     * with no current selection shows a toast instead.
     */
    private fun checkStageAndPay(data: IPayInterceptor.Data?) {
        val stageInformationList = data?.paymentCacheBean?.stageInfoModel?.stageInformationList
        if (stageInformationList == null || stageInformationList.isEmpty()) {
            // No stage list yet: reload staging through whichever view holder is present
            val takeSpendViewHolder = data?.ordinaryPayViewHolders?.payTakeSpendViewHolder() as? TakeSpendPayTypeViewHolder
            // The take-spend holder is preferred; the self pay holder is tried only when that
            // holder is absent or of another type.
            if (takeSpendViewHolder != null) {
                takeSpendViewHolder.selfManager?.reloadStaging()
                return
            }
            (data?.ordinaryPayViewHolders?.selfPayTypeViewHolder() as? SelfPayTypeViewHolder)?.selfManager?.reloadStaging()
            return
        }
        val stageInfo = data?.paymentCacheBean?.stageInfoModel?.currentSelectInfo
        if (stageInfo == null) {
            CommonUtil.showToast(PayResourcesUtil.getString(R.string.pay_take_spend_have_no_stage_statement))
        } else {
            takeSpendPay(data, StageInfoWarpModel(stageInfo))
        }
    }

    /**
     * Nothing happens if the stage or the bean is null. When SMS verify is supported, a "NEMO"
     * real source submits at once and skips both the SMS step and the sync prompt. Otherwise an
     * available stage model with shouldSMSVerify set goes to verification. Otherwise the flow
     * falls through to the sync-prompt check below.
     */
    private fun takeSpendPay(data: IPayInterceptor.Data?,stageInfo : StageInfoWarpModel?){
        val paymentCacheBean = data?.paymentCacheBean
        val fragmentActivity = data?.fragmentActivity
        if (stageInfo != null && paymentCacheBean != null) {
            if (CtripPayInit.isSupportSMSVerifyWithTakeSpend()) {
                if ("NEMO" == paymentCacheBean.stageInfoModel?.realSource) {
                    this.submitPay(data)
                    return
                }
                if (paymentCacheBean.stageInfoModel?.available == true && paymentCacheBean.stageInfoModel?.shouldSMSVerify == true) {
                    this.verifySMSAndPay(data)
                    return
                }
            }

            // The prompt shows only for a "NEMO" source when bit 5 of userInfoSaveFlag is clear.
            // For example, a flag of 32 gives (32 shr 5) and 1 = 1, so it submits directly; 0 or
            // 16 gives 0, so the prompt is shown.
            if ("NEMO" == paymentCacheBean.stageInfoModel?.realSource && (paymentCacheBean.userInfoSaveFlag shr 5 and 1) == 0) {
                val manager = fragmentActivity?.supportFragmentManager
                val userName = paymentCacheBean.stageInfoModel.userName
                val idCard = paymentCacheBean.stageInfoModel.idCardWithMask
                val takeSpendName = TakeSpendUtilsV2.getTakeSpendName(paymentCacheBean)
                // Only onAgree is overridden here; it dismisses the dialog and then submits.
                TakeSpendAccountSyncPrompt.newInstance(manager, userName, idCard, takeSpendName, object : TakeSpendAccountSyncPrompt.Callback() {
                    override fun onAgree(dlg: DialogInterface) {
                        dlg.dismiss()
                        this@TakeSpendInterceptor.submitPay(data)
                    }
                }).show()
            } else {
                this.submitPay(data)
            }
        }
    }

    /**
     * The order matters: the page model must be on the bean before proceed runs. With null data
     * neither step does anything.
     */
    internal fun submitPay(data: IPayInterceptor.Data?) {
        createSubmitData(data?.paymentCacheBean)
        data?.proceed()
    }

    /**
     * Checks run in order and stop at the first failure. A null bean fails silently. The switch
     * flag being true toasts its text. Then an unusable info toasts unUseToast. Only when all
     * checks pass does it return true.
     */
    private fun checkTakeSpendEnabled(paymentCacheBean: PaymentCacheBean?): Boolean {
        if (paymentCacheBean == null) return false
        if (paymentCacheBean.isTakeSpendSwitch) {
            CommonUtil.showToast(paymentCacheBean.takeSpendSwitchText)
            return false
        }
        val info = paymentCacheBean.takeSpendViewModel.info
        if (!info.isCanUse) {
            CommonUtil.showToast(info.unUseToast)
            return false
        }
        return true
    }

    /**
     * Builds a new page model on every call, replacing any earlier one on the bean. Brand, token
     * and router id are copied from the finance info. availableAmount is passed through formatY2F
     * into a PriceType. The currency comes from the order's main currency when canActivate is
     * true, otherwise from the stage model.
     */
    private fun createSubmitData(paymentCacheBean: PaymentCacheBean?) {
        if (paymentCacheBean == null) return
        val takeSpendStageViewPageModel = TakeSpendStageViewPageModel()
        val infoModel = paymentCacheBean.takeSpendViewModel.financeExtendPayWayInformationModel
        infoModel.apply {
            takeSpendStageViewPageModel.brandId = brandId
            takeSpendStageViewPageModel.paymentWayToken = paymentWayToken
            takeSpendStageViewPageModel.routerWayId = routerWayId
            takeSpendStageViewPageModel.canUsedBalance = PriceType(PayAmountUtils.formatY2F(availableAmount))
        }

        takeSpendStageViewPageModel.coupons = paymentCacheBean.stageInfoModel.coupons
        if (paymentCacheBean.takeSpendViewModel.canActivate) {
            takeSpendStageViewPageModel.payCurrency = paymentCacheBean.orderInfoModel.mainCurrency
        } else {
            takeSpendStageViewPageModel.payCurrency = paymentCacheBean.stageInfoModel.payCurrency
        }

        takeSpendStageViewPageModel.selectStageInfoModel = paymentCacheBean.stageInfoModel.currentSelectInfo
        paymentCacheBean.takeSpendStageViewPageModel = takeSpendStageViewPageModel
    }

    /**
     * Returns without showing anything when there is no activity. The presenter gets take-spend
     * sub info built from routine pay and a risk sub built for OtherFncExPayway. In onResult, a
     * result that is not a RiskSubtypeInfo returns true without paying. Otherwise the reference id
     * and the typed code are stored on the stage model before submitPay, so createSubmitData's
     * bean carries them.
     */
    private fun verifySMSAndPay(data: IPayInterceptor.Data?) {
        if (data == null || data.fragmentActivity == null) return
        val smsVerifyPresenter = SMSVerifyPresenter(
                data.paymentCacheBean,
                PaymentRiskProxy.buildTakeSpendSubInfoFromRoutinePay(data.paymentCacheBean),
                RiskCtrlProcProxy.buildRiskSubForPayExcludeCredit(BasicPayTypeEnum.OtherFncExPayway)
        )
        val fragment = RichVerifyHalfFragment.newInstance(smsVerifyPresenter, 2, PayABTest.isKeyBoardB())
        fragment.mWindowIsNeedWhiteColor = true
        fragment.setCallback(object : RichVerificationCallback() {
            override fun onResult(riskInfo: Any?): Boolean {
                if (riskInfo !is RiskSubtypeInfo) return true
                data.paymentCacheBean?.stageInfoModel?.referenceID = riskInfo.referenceID
                data.paymentCacheBean?.stageInfoModel?.verifyCode = riskInfo.verifyCodeFromInput
                submitPay(data)
                return true
            }
        })
        go2HalfFragment(data.fragmentActivity?.supportFragmentManager, fragment, null)
    }
}
