/*
 * Runs the installment ("take spend") stage picker: it writes the user's term or coupon choice
 * into the shared PaymentCacheBean, re-queries stage data through
 * PayTypeFragmentUtil.sendQueryQunarStageInfo, and pushes the stage list, loading state and empty
 * state to the attached IPayInstallmentView. Each response is handled in one of two ways, chosen
 * by isSimpleCashier. The simple path builds stages straight from the response and, on failure or
 * an unusable result, resets the cache to a single zero-count stage. The other path shows toasts,
 * stores the loan payment style and builds stages from cacheBean's stageInfoModel. Term selection
 * and both coupon-sheet actions set changeTerm ("TERM" or "COUPON") before calling loadStagesData.
 */
package ctrip.android.pay.installment.presenter

import android.text.TextUtils
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.R
import ctrip.android.pay.business.common.CommonPresenter
import ctrip.android.pay.business.fragment.PayBaseHalfScreenFragment
import ctrip.android.pay.business.utils.LogTraceUtil
import ctrip.android.pay.business.utils.TakeSpendUtils
import ctrip.android.pay.business.viewmodel.FreeInterestCouponViewModel
import ctrip.android.pay.business.viewmodel.StageInfoWarpModel
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.server.model.StageInformationModel
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.CharsHelper
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayUbtLogUtil
import ctrip.android.pay.http.model.StageInfoQueryServiceResponseType
import ctrip.android.pay.installment.IPayInstallmentView
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.utils.TakeSpendUtilsV2
import ctrip.android.pay.view.PayTypeFragmentUtil
import ctrip.android.pay.view.fragment.TakeSpendCouponListFragment
import ctrip.android.pay.view.utils.go2HalfFragment
import ctrip.android.pay.widget.PayCustomToast
import ctrip.foundation.util.StringUtil

class PayInstallmentTakeSpendPresenter(
        val cacheBean: PaymentCacheBean?,
        view: IPayInstallmentView?
) : CommonPresenter<IPayInstallmentView?>(), IPayInstallmentPresent {
    /**
     * Kotlin runs init blocks and property initializers in declaration order, so attachView runs
     * before logModel and activity are set; activity is read from the constructor parameter, not
     * from the attached view.
     */
    init {
        attachView(view)
    }

    // 埋点日志依赖的model
    val logModel: LogTraceViewModel = LogTraceUtil.getLogTraceViewModel(cacheBean)
    // 页面的上下文
    val activity: FragmentActivity? = view?.getContext() as? FragmentActivity

    override fun goToRulePage() {
    }

    override fun buildTopTotalAmountInfo(model: StageInfoWarpModel?): Pair<CharSequence, CharSequence>? {
        return null
    }

    override fun updateDiscount(discount: PayDiscountInfo?) {
    }

    /**
     * Records a term pick. For example, choosing the 6-stage item stores 6 in takeSpendStageCount,
     * or 0 when the model or its count is null. It then marks the stage as changed, logs the click
     * and reloads.
     */
    override fun loadSelectedStagesData(stageInfoWarpModel: StageInfoWarpModel?) {
        cacheBean?.changeTerm = "TERM"
        cacheBean?.takeSpendViewModel?.takeSpendStageCount = stageInfoWarpModel?.stageCount ?: 0
        cacheBean?.isStageChanged = true

        //点击期数埋点
        PayUbtLogUtil.payTakeSpendClickLogTrace(
            "",
            "TERM",
            cacheBean?.takeSpendViewModel?.takeSpendStageCount,
            "${logModel.mOrderID}",
            logModel.mRequestID,
            "${logModel.mBuzTypeEnum}"
        )
        // The click log above reads takeSpendStageCount after it was written, so it reports the
        // newly picked count.
        loadStagesData() //确认之后请求
    }

    override fun loadStagesData() {
        // Returns before showing any loading or sending any request, because the callbacks would
        // toast into this activity.
        if (activity == null || activity.isDestroyed) {
            return
        }
        // Only the full cashier shows the loading view, yet both paths call stopStageLoading when
        // the request ends.
        if (!isSimpleCashier()) {
            view?.showStageLoading()
        }
        val callback = (object : PayHttpCallback<StageInfoQueryServiceResponseType?> {
            override fun onSucceed(stageInfoQueryServiceResponseType: StageInfoQueryServiceResponseType?) {
                if (isSimpleCashier()) {
                    handleRequestSuccess(stageInfoQueryServiceResponseType)
                } else {
                    // 回调
                    if (stageInfoQueryServiceResponseType?.head?.code == 100000) {
                        // Head code 100000 counts as success. A non-empty chageToast wins, and
                        // fundChangeToast is shown only when there is no chageToast and the
                        // compliance AB flag is on.
                        if (!StringUtil.emptyOrNull(stageInfoQueryServiceResponseType?.chageToast)) {
                            PayCustomToast.showToast(activity, stageInfoQueryServiceResponseType?.chageToast)
                        } else if (cacheBean?.abTestInfo?.isTakeSpendCompliance() == true) {
                            // AB 命中合规方案时展示资金变动提示
                            if (!TextUtils.isEmpty(stageInfoQueryServiceResponseType?.fundChangeToast)) {
                                PayCustomToast.showToast(activity, stageInfoQueryServiceResponseType?.fundChangeToast)
                            }
                        }
                        // Falls back to an empty string when the response or field is null. The
                        // stage list handed on next comes from cacheBean.stageInfoModel, not from
                        // this response object.
                        cacheBean?.loanPaymentStyle = stageInfoQueryServiceResponseType?.loanPaymentStyle ?: ""

                        //callback
                        callbackLoadStage(cacheBean?.stageInfoModel?.stageInformationList)

                        // 数据处理完成
                        view?.stopStageLoading()

                    } else {
                        // On a non-success code the server message is toasted. The empty view
                        // appears only if the cached list is empty, so a list loaded earlier stays
                        // visible.
                        val showMsg = stageInfoQueryServiceResponseType?.head?.message
                        CommonUtil.showToast(showMsg)
                        showEmptyView(cacheBean?.stageInfoModel?.stageInformationList)
                        // 数据处理完成
                        view?.stopStageLoading()
                    }
                }
            }

            // For the simple cashier a failure shows no toast; the cache is reset to one no-stage
            // entry instead.
            override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
                if(isSimpleCashier()) {
                    handleTimeOutOrUnavailable()
                    view?.stopStageLoading()
                } else {
                    // Falls back to the fixed message when the error, its exception or the message
                    // is null.
                    CommonUtil.showToast(error?.exception?.message ?: "网络不给力，请重试")
                    showEmptyView(cacheBean?.stageInfoModel?.stageInformationList)
                    // 数据处理完成
                    view?.stopStageLoading()
                }
            }
        })

        // The fourth argument is true unless hasLoadedStageAgo is true, so a missing
        // stageInfoModel also passes true; the current coupon selection is sent along.
        PayTypeFragmentUtil.sendQueryQunarStageInfo(
            false,
            cacheBean,
            isSimpleCashier(),
            !(cacheBean?.stageInfoModel?.hasLoadedStageAgo ?: false),
            cacheBean?.stageInfoModel?.fetchSelectedCoupon(),
            callback
        )
    }

    // 去选券，列表中需要显示全部期数
    override fun goToCouponsPage() {
        // 获取所有可用的优惠券
        val allCoupons = cacheBean?.stageInfoModel?.allCoupons
        // 获取当前选中的优惠券，给列表显示选中状态
        val selectedCoupon = cacheBean?.stageInfoModel?.fetchSelectedCoupon()
        // 列表ViewModel
        val result = TakeSpendUtils.makeCouponViewModel(allCoupons, selectedCoupon)
        // The whole stage list goes to the sheet so it can show every term next to each coupon.
        val allStages = cacheBean?.stageInfoModel?.stageInformationList
        // 显示全部的列表
        val fragment: PayBaseHalfScreenFragment? =
            TakeSpendCouponListFragment.newInstance(result,
                allStages,
                object : TakeSpendCouponListFragment.OnItemClickListener {
                    // A reload happens only when the tapped coupon differs (by equals) from the
                    // current one, so tapping the selected coupon again changes nothing; true is
                    // returned in both cases.
                    override fun onItemClick(item: FreeInterestCouponViewModel?, fragment: Fragment?): Boolean {
                        // 对优惠券进行选择
                        val currentCoupon = item!!.coupon
                        // 判断当前券是否有变化
                        if (currentCoupon != cacheBean?.stageInfoModel?.fetchSelectedCoupon()) {
                            cacheBean?.stageInfoModel?.assignCoupons(item.coupon)
                            // 记录变更来源为选券
                            cacheBean?.changeTerm = "COUPON"
                            loadStagesData()
                        }
                        return true
                    }

                    // Acts only when the box becomes checked while a coupon is selected;
                    // unchecking, or checking with no coupon, leaves state untouched.
                    override fun onCheckedChanged(checked: Boolean): Boolean {
                        // 已选券时勾选不使用券，则清空选券并重新请求
                        val selectedCoupon = cacheBean?.stageInfoModel?.fetchSelectedCoupon()
                        if (selectedCoupon != null && checked) {
                            cacheBean?.stageInfoModel?.assignCoupons(null)
                            // 记录变更来源为选券
                            cacheBean?.changeTerm = "COUPON"
                            loadStagesData()
                        }
                        return true
                    }
                }
            )

        // 选券点击埋点
        val stageCount = cacheBean?.takeSpendViewModel?.takeSpendStageCount
        // Unlike the term log, the ids here come from orderInfoModel rather than logModel, and the
        // count is the term in effect before any coupon change.
        PayUbtLogUtil.payTakeSpendClickLogTrace(
            "",
            "COUPON",
            stageCount,
            "${cacheBean?.orderInfoModel?.payOrderCommModel?.orderId}",
            cacheBean?.orderInfoModel?.payOrderCommModel?.requestId,
            "${cacheBean?.busType}"
        )

        // If newInstance yields null the method returns after logging, so no sheet opens.
        go2HalfFragment(activity?.supportFragmentManager, fragment ?: return, null)
    }

    /**
     * With no model, it returns a fixed label and a "no stage" statement with a null third part.
     * Otherwise repayDesc is split, and indexes 0 to 2 are styled as label, amount and orange
     * note, so the split must yield at least three parts.
     */
    override fun buildBottomTotalAmountInfo(model: StageInfoWarpModel?): Triple<CharSequence, CharSequence, CharSequence?> {
        val buildBottomTotalAmountInfo: Triple<CharSequence, CharSequence, CharSequence?>
        if (model == null) {
            buildBottomTotalAmountInfo =
                Triple(
                    CharsHelper.SpanBuilder(
                        PayResourcesUtil.getString(R.string.pay_take_spend_repay_total_amount)
                    ).appearanceSpanFrom(appearance = R.style.pay_text_12_000000).build(),
                    CharsHelper.SpanBuilder(
                        PayResourcesUtil.getString(R.string.pay_take_spend_have_no_stage_statement)
                    ).appearanceSpanFrom(appearance = R.style.pay_text_16_wallet_amount_color).build(),
                    null
                )
        } else {
            val splitRepaymentText = TakeSpendUtils.splitRepaymentText(model.repayDesc)
            buildBottomTotalAmountInfo =
                Triple(
                    CharsHelper.SpanBuilder(splitRepaymentText[0]).appearanceSpanFrom(appearance = R.style.pay_text_12_000000).build(),
                    CharsHelper.SpanBuilder(splitRepaymentText[1]).appearanceSpanFrom(appearance = R.style.pay_text_15_000000).build(),
                    CharsHelper.SpanBuilder(splitRepaymentText[2]).appearanceSpanFrom(appearance = R.style.pay_text_12_ff7700).build(),
                )
        }
        return buildBottomTotalAmountInfo
    }

    /**
     * Returns null when there are no coupons. With none selected, the right text is the count
     * string built from allCoupons' size, e.g. 3 coupons gives the "3 to select" resource. With
     * one selected, a grey "已选 " is followed by its title in orange.
     */
    override fun buildStageCouponInfo(): Pair<CharSequence, CharSequence>? {
        // 利率券的信息
        val allCoupons = cacheBean?.stageInfoModel?.allCoupons
        if (CommonUtil.isListEmpty(allCoupons)) {
            // 没有可用券
            return null
        }else {
            val couponName =
                if (cacheBean?.stageInfoModel?.fetchSelectedCoupon() == null) {
                    // 未选券：提示可选券数量
                    PayResourcesUtil.getString(
                        R.string.payV2_take_spend_coupons_to_select, allCoupons?.size ?: 0)
                } else {
                    // 已选券：展示券标题
                    cacheBean?.stageInfoModel?.fetchSelectedCoupon()?.activityTitle + if ("CASH_COUPON" ==
                        cacheBean?.stageInfoModel?.fetchSelectedCoupon()?.activityType) {
                        ""
                    } else {
                        ""
                    }
                }

            // 利率券的信息
            return Pair(
                TakeSpendUtils.getCouponTitle("", R.style.pay_text_12_000000),
                if (cacheBean?.stageInfoModel?.fetchSelectedCoupon() == null) {
                    couponName
                } else {
                    CharsHelper.MultiSpanBuilder()
                        .appendAppearance("已选 ", R.style.pay_text_12_666666)
                        .appendAppearance(couponName, R.style.pay_text_12_ff7700)
                        .build()
                }
                )
        }
    }

    /**
     * Builds the list only when the cached model is available and its list is non-empty. Otherwise
     * it shows the empty view if the passed list is empty and opens the take-spend unusable view.
     */
    private fun callbackLoadStage(stageInfoResult: List<StageInformationModel?>?) {
        if (cacheBean?.stageInfoModel?.available == true &&
            !cacheBean.stageInfoModel?.stageInformationList.isNullOrEmpty()) {
            val stageInfo = stageInfoResult
            if (stageInfo.isNullOrEmpty()) {
                view?.stageInfosEmpty()
            } else {
                val makeStages = TakeSpendUtils.makeStages(stageInfo)
                var selectedItem: StageInfoWarpModel? = null
                if (makeStages != null) {
                    // Bit 0x01 of status marks a selectable stage. Status 3 passes (3 and 1 = 1)
                    // and status 2 fails (2 and 1 = 0); the first match is preselected, and if
                    // none matches the view gets a null selection.
                    val first = makeStages.firstOrNull {
                        (it.status and 0x01) == 0x01
                    }
                    if (first != null) {
                        first.mIsSelected = true
                        selectedItem = first
                    }
                }
                view?.updateStageInfos(selectedItem, makeStages)
                // selectedSuccess is called only after a non-empty list has been pushed.
                view?.selectedSuccess()
            }
        } else {
            // 置空列表
            showEmptyView(stageInfoResult)
            TakeSpendUtils.showTakeSpendUnUseView(
                activity,
                logModel,
                TakeSpendUtilsV2.getTakeSpendName(cacheBean)
            )
        }
    }

    private fun handleRequestSuccess(response: StageInfoQueryServiceResponseType?) {
        if (cacheBean?.stageInfoModel != null) {
            // An unusable cached model or a non-success code resets the cache, but the method does
            // not return. Stages are still built from the response's own list, and the check is
            // skipped entirely when stageInfoModel is null.
            if (cacheBean.stageInfoModel?.available == false ||
                cacheBean.stageInfoModel?.stageInformationList.isNullOrEmpty() ||
                response?.head?.code != 100000) {
                handleTimeOutOrUnavailable()
            }
        }

        val stageInfoList =
            TakeSpendUtilsV2.convertToStageInfoModel(response?.stageInfoList).let {
            // The converted response list is passed to makeStages even when the response or its
            // list is null.
            TakeSpendUtils.makeStages(it)
        }

        // 默认选中第一个可用期数
        var selectedItem: StageInfoWarpModel? = null
        if (stageInfoList != null) {
            val first = stageInfoList.firstOrNull {
                (it.status and 0x01) == 0x01
            }
            if (first != null) {
                first.mIsSelected = true
                selectedItem = first
            }
        }
        // 刷新期数列表
        view?.updateStageInfos(selectedItem, stageInfoList)
        // Ends the loading state for the simple path, which never showed it.
        view?.stopStageLoading()
    }

    /**
     * Replaces the cached list with one entry of stage count 0 and status 1, so the bit 0x01
     * checks still find a selectable item. It also clears coupons, the stage count and the coupon
     * tip, and leaves the view alone.
     */
    private fun handleTimeOutOrUnavailable() {
        val emptyList = StageInformationModel()
        emptyList.stageCount = 0
        emptyList.status = 1
        cacheBean?.stageInfoModel?.stageInformationList = arrayListOf(emptyList) // 手动补一个不分期，避免逻辑处理时报错
        cacheBean?.stageInfoModel?.allCoupons = ArrayList()
        cacheBean?.stageCount = 0
        cacheBean?.stageInfoModel?.selectedCouponTip = ""
    }

    private fun showEmptyView(infoList: List<StageInformationModel?>?) {
        // Does nothing for a non-empty list, so callers can pass any list without hiding loaded
        // stages.
        if (infoList.isNullOrEmpty()) {
            view?.stageInfosEmpty()
        }
    }

    private fun isSimpleCashier(): Boolean {
        // A null result from the helper, such as when no finance model is cached, counts as not
        // the simple cashier.
        return TakeSpendUtilsV2.isSimpleCashier(
            cacheBean?.takeSpendViewModel?.financeExtendPayWayInformationModel
        ) ?: false
    }


}
