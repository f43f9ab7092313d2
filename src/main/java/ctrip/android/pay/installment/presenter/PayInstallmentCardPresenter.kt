/*
 * Loads a bank card's installment plans, applies the server's default choice, and builds the texts
 * shown on the installment screen. loadStagesData sends the stage query with the amount still due
 * and any discount set through updateDiscount. Its callback handles server result codes, then
 * passes the converted stages to callbackLoadStage, which marks the flagged stage and records it
 * in cacheBean. A later pick by the user goes through loadSelectedStagesData, and
 * buildTopTotalAmountInfo reads the stored stage count back to write the summary line.
 */
package ctrip.android.pay.installment.presenter

import android.text.SpannableStringBuilder

import androidx.fragment.app.FragmentActivity

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.R
import ctrip.android.pay.business.common.CommonPresenter
import ctrip.android.pay.business.fragment.DescriptionFragment
import ctrip.android.pay.business.viewmodel.StageInfoWarpModel
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.server.model.CardInstallmentDetailModel
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.CreditCardUtil
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayCommonUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.http.model.CardStageInfoQueryResponseType
import ctrip.android.pay.installment.IPayInstallmentView
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.PayTypeFragmentUtil
import ctrip.android.pay.view.utils.PayCardStageUtils
import ctrip.android.pay.view.utils.go2HalfFragment
import ctrip.common.view.dialog.CtripDialogHandleEvent

import kotlin.Pair
import kotlin.Triple

/**
 * The view is attached in init, so it is set before any member below runs.
 */
class PayInstallmentCardPresenter(val cacheBean: PaymentCacheBean?, view: IPayInstallmentView?) : CommonPresenter<IPayInstallmentView>(), IPayInstallmentPresent {
    init {
        attachView(view)
    }
    /**
     * This is null when the view's context is not a FragmentActivity; loadStagesData then does
     * nothing.
     */
    val activity = view?.getContext() as? FragmentActivity

    /**
     * This is null until updateDiscount is called, and it is sent with every stage query.
     */
    private var discount: PayDiscountInfo? = null

    companion object {
        val INSTALLMENT_NOT_AVAILABLE = 11
        val MINIMUM_INSTALLMENT_AMOUNT_NOT_AVAILABLE = 12
        val COUPON_STOCK_FULL = 34
    }

    override fun loadSelectedStagesData(model: StageInfoWarpModel?) {
        // A null model or stage count looks up stage count 0.
        cacheBean?.cardInstallemtModel?.selectedInstallmentDetail = PayCardStageUtils.lookForInstallmentByStageCount(model?.stageCount ?: 0, cacheBean?.cardInstallemtModel?.installmentDetailsList)
        cacheBean?.selectedInsNum = model?.stageCount
        view?.updateExtraInfos(model)
        view?.selectedSuccess()
    }

    override fun updateDiscount(discount: PayDiscountInfo?) {
        this.discount = discount
    }

    override fun loadStagesData() {
        activity ?: return
        // This stops the request from being sent, and alerts from being shown, for an activity
        // that is already destroyed.
        activity?.apply { if (isDestroyed) return }
        val selectAmount: Long = cacheBean?.giftCardViewPageModel?.stillNeedToPay?.priceValue ?: 0
        view?.showStageLoading()
        val callback = object : PayHttpCallback<CardStageInfoQueryResponseType> {
            override fun onSucceed(result: CardStageInfoQueryResponseType?) {
                // A null response or missing details gives an empty list, which callbackLoadStage
                // turns into the empty view.
                val stageInfoList: MutableList<CardInstallmentDetailModel> = result?.installmentDetails?.map {
                    PayCardStageUtils.transformCardStage(it)
                } as? MutableList<CardInstallmentDetailModel> ?: mutableListOf()
                when (result?.head?.code) {
                    INSTALLMENT_NOT_AVAILABLE -> {

                        //1.分期不可用11
                        AlertUtils.showSingleButtonExcute(activity, result?.head?.message ?: "", PayResourcesUtil.getString(R.string.pay_yes_i_know)) {
                            // The stages are applied only after the user dismisses the alert.
                            callbackLoadStage(stageInfoList)
                        }
                    }
                    MINIMUM_INSTALLMENT_AMOUNT_NOT_AVAILABLE -> {

                        //2.不满足最低分期金额12
                        AlertUtils.showSingleButtonExcute(activity, result?.head?.message ?: "", PayResourcesUtil.getString(R.string.pay_yes_i_know)) {
                            callbackLoadStage(stageInfoList)
                        }
                    }
                    COUPON_STOCK_FULL -> {
                        //3.优惠券库存已满34
                        val failMsg = result?.head?.message ?: ""
                        // For this code the stages are never applied. The confirm button calls
                        // removeDiscount(false) and cancel calls removeDiscount(true).
                        AlertUtils.showExcute(activity, failMsg, PayResourcesUtil.getString(R.string.pay_fast_continue_pay), PayResourcesUtil.getString(R.string.pay_cancel), CtripDialogHandleEvent { view?.removeDiscount(false) },
                                CtripDialogHandleEvent { view?.removeDiscount(true) }, false, "")
                    }
                    else -> {
                        callbackLoadStage(stageInfoList)
                    }
                }
                //errorCode为65时必须选择分期
                if (cacheBean?.errorCode == 65 && !isSelectedStage(stageInfoList)) {
                    cacheBean?.errorCode = -1
                    CommonUtil.showToast("请选择分期")
                }
                // This runs at once, even while an alert is still waiting for the user.
                view?.stopStageLoading()
            }

            override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
                CommonUtil.showToast(error?.exception?.message ?: "")
                showEmptyView(cacheBean?.cardInstallemtModel?.installmentDetailsList)
                view?.stopStageLoading()
            }
        }
        PayTypeFragmentUtil.sendQueryInstallmentDetailInfo(activity, null, callback, cacheBean, true, selectAmount, discount, cacheBean?.selectPayInfo?.selectCardModel)
    }

    /**
     * The first stage whose status has its lowest bit set is marked as selected, and its count is
     * written to cacheBean.
     */
    private fun callbackLoadStage(stageInfoList: MutableList<CardInstallmentDetailModel>?) {
        val results = PayCardStageUtils.makeStages(stageInfoList)
        // On an empty list it returns before cacheBean is changed, so any earlier selection stays
        // in place.
        if (stageInfoList.isNullOrEmpty()) {
            showEmptyView(stageInfoList)
            return
        }
        // `and` binds tighter than `==`, so this tests (status and 1) == 1. For example, status 3
        // matches and status 2 does not.
        val selectedStage = results?.firstOrNull { it.status and 1 == 1 }?.apply {
            mIsSelected = true
        }
        // A flagged stage with count -1, or no flagged stage at all, clears the selection and sets
        // selectedInsNum to -1.
        if (selectedStage != null && selectedStage.stageCount != -1) {
            cacheBean?.selectedInsNum = selectedStage.stageCount
            cacheBean?.cardInstallemtModel?.selectedInstallmentDetail = PayCardStageUtils.lookForInstallmentByStageCount(selectedStage.stageCount, cacheBean?.cardInstallemtModel?.installmentDetailsList)
        } else {
            cacheBean?.cardInstallemtModel?.selectedInstallmentDetail = null
            cacheBean?.selectedInsNum = -1
        }
        view?.updateStageInfos(selectedStage, results)
    }

    /**
     * This uses the same lowest-bit test as callbackLoadStage but changes nothing.
     */
    private fun isSelectedStage(stageInfoList: MutableList<CardInstallmentDetailModel>?): Boolean {
        val results = PayCardStageUtils.makeStages(stageInfoList)
        return results?.any { it.status and 1 == 1 } ?: false
    }

    /**
     * Nothing happens for a non-empty list, so callers can pass a list without checking it first.
     */
    private fun showEmptyView(infoList: MutableList<CardInstallmentDetailModel>?) {
        if (infoList.isNullOrEmpty()) {
            view?.stageInfosEmpty()
        }
    }

    override fun buildStageCouponInfo(): Pair<CharSequence, CharSequence>? {
        return null
    }

    override fun buildTopTotalAmountInfo(model: StageInfoWarpModel?): Pair<CharSequence, CharSequence?> {
        // Elvis binds tighter than `>`, so a null or non-positive count becomes 0. For example, -1
        // after a cleared selection looks up stage 0.
        val selectedStage = if (cacheBean?.selectedInsNum ?: 0 > 0) cacheBean?.selectedInsNum ?: 0 else 0
        val selectedInstallmentDetail: CardInstallmentDetailModel? =
                PayCardStageUtils.lookForInstallmentByStageCount(selectedStage, cacheBean?.cardInstallemtModel?.installmentDetailsList)
        return Pair(createInstallmentAmountDesc(selectedInstallmentDetail), null)
    }

    override fun buildBottomTotalAmountInfo(model: StageInfoWarpModel?): Triple<CharSequence, CharSequence, CharSequence>? {
        return null
    }

    override fun goToCouponsPage() {

    }

    override fun goToRulePage() {
        // Escaped "\n" sequences in the rule text are turned into real line breaks before
        // spliceContent is applied.
        val formatCreditTips = PayCardStageUtils.spliceContent(CreditCardUtil.replaceString(cacheBean?.cardInstallemtModel?.rule, "\\n", "\n") ?: "")
        val descFragment = DescriptionFragment.newInstance(formatCreditTips ?: "", null, false, false, PayResourcesUtil.getString(R.string.pay_intstallment_desc_title))
        descFragment.setContentHeight(0)
        // This depends on activity; a null activity passes a null fragment manager.
        go2HalfFragment(activity?.supportFragmentManager, descFragment)
    }

    private fun createInstallmentAmountDesc(selectedInstallmentDetail: CardInstallmentDetailModel?): CharSequence {//静态描述
        val description: SpannableStringBuilder = SpannableStringBuilder()
        // A null detail or insNum 0 gives the "not used" text. A negative insNum matches neither
        // branch and returns an empty builder.
        if (selectedInstallmentDetail == null || selectedInstallmentDetail.insNum == 0) {
            //不用分期
            description.append(PayCommonUtil.getSpannable(activity, PayResourcesUtil.getString(R.string.payV2_installment_no_use), R.style.pay_text_12_666666))
        } else if (selectedInstallmentDetail.insNum > 0) {
            description.append(PayCommonUtil.getSpannable(activity, PayResourcesUtil.getString(R.string.payV2_installment_totalAmt), R.style.pay_text_12_666666))
            description.append(PayCommonUtil.getSpannable(activity, PayAmountUtils.toDecimalStringWithRMB(selectedInstallmentDetail.totalAmt.priceValue) + "，", R.style.pay_text_12_000000))
            // Type "P" shows the fee for each period followed by the per-issue suffix. Any other
            // type shows the total fee. The total amount always comes first, ending with a
            // full-width comma.
            if (selectedInstallmentDetail.type == "P") {
                //每期手续费
                description.append(PayCommonUtil.getSpannable(activity, PayResourcesUtil.getString(R.string.payV2_installment_dueFee), R.style.pay_text_12_666666))
                description.append(PayCommonUtil.getSpannable(activity, PayAmountUtils.toDecimalStringWithRMB(selectedInstallmentDetail.dueFee.priceValue), R.style.pay_text_14_000000))
                description.append(PayCommonUtil.getSpannable(activity, PayResourcesUtil.getString(R.string.pay_installment_per_issue), R.style.pay_text_12_666666))
            } else {
                //手续费：
                description.append(PayCommonUtil.getSpannable(activity, PayResourcesUtil.getString(R.string.payV2_installment_totalFee), R.style.pay_text_12_666666))
                description.append(PayCommonUtil.getSpannable(activity, PayAmountUtils.toDecimalStringWithRMB(selectedInstallmentDetail.totalFee.priceValue), R.style.pay_text_12_000000))
            }
        }
        return description
    }
}
