/*
 * Drives the installment panel for one pay type and acts as the view that its presenter calls back
 * into. The presenter is a take-spend presenter when the selected pay type contains flag 512, and
 * a card presenter otherwise. User actions on the PayInstallmentViewGroup reach the presenter
 * through the listener set in initView, so initView must run first. The presenter then reports
 * loading, empty or loaded stages through the IPayInstallmentView callbacks, which refresh the
 * view group and the pay type model. Loading and button-change state go to LiveData in an
 * activity-scoped PayOrdinaryViewModel, shared with anything else that reads it.
 */
package ctrip.android.pay.view.viewholder

import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import ctrip.android.pay.business.bankcard.viewholder.IPayBaseViewHolder
import ctrip.android.pay.business.takespand.view.PayInstallmentViewGroup
import ctrip.android.pay.business.takespand.view.PayStageTipView
import ctrip.android.pay.business.utils.LogTraceUtil
import ctrip.android.pay.business.utils.PayTakeSendUtil
import ctrip.android.pay.business.utils.TakeSpendUtils
import ctrip.android.pay.business.viewmodel.PayTypeModel
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.business.viewmodel.StageInfoWarpModel
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.server.model.StageInformationModel
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.installment.IPayInstallmentView
import ctrip.android.pay.installment.presenter.IPayInstallmentPresent
import ctrip.android.pay.installment.presenter.PayInstallmentCardPresenter
import ctrip.android.pay.installment.presenter.PayInstallmentTakeSpendPresenter
import ctrip.android.pay.observer.UpdateSelectPayDataObservable
import ctrip.android.pay.presenter.PayDiscountUnavailablePresenter
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.utils.PayTakeSendUtilV2
import ctrip.android.pay.view.iview.IPayLoadingView
import ctrip.android.pay.view.utils.DiscountUtils
import ctrip.android.pay.view.viewmodel.PayInfoModel
import ctrip.android.pay.view.viewmodel.PayOrdinaryViewModel
import ctrip.foundation.util.StringUtil

/**
 * The activity-scoped LiveData, the tip dialog and the discount presenters all need mContext to be
 * a FragmentActivity; with any other context those steps are skipped or get a null activity.
 */
class PayInstallmentsViewHolder(
    val mContext: Context?,
    val cacheBean: PaymentCacheBean?,
    val targetView: PayInstallmentViewGroup?,
    private val payTypeModel: PayTypeModel?,
    /** loading View [IPayLoadingView] */
    private val loadingView: IPayLoadingView?
    ) : IPayBaseViewHolder, IPayInstallmentView {
    /**
     * Assigned once in init; both branches build a non-null presenter that holds this holder as
     * its view.
     */
    private val mPresenter: IPayInstallmentPresent?
    private val logModel: LogTraceViewModel? = LogTraceUtil.getLogTraceViewModel(cacheBean)
    /** 加载中显示 */
    private val loadingLiveData: MutableLiveData<Boolean>? = if (mContext is FragmentActivity) {
        ViewModelProvider(mContext).get(PayOrdinaryViewModel::class.java).isGlobalLoading
    } else {
        null
    }

    private val buttonNeedChange: MutableLiveData<Boolean>? = if (mContext is FragmentActivity) {
        ViewModelProvider(mContext).get(PayOrdinaryViewModel::class.java).buttonNeedChange
    } else {
        null
    }

    // 512: take-spend pay type flag
    private val isTakeSpend = PaymentType.containPayType(payTypeModel?.payInfoModel?.selectPayType ?: 0, 512)
    /**
     * Property initializers and init blocks run in declaration order, so isTakeSpend is already
     * computed when the presenter is chosen.
     */
    init {
        mPresenter = if (isTakeSpend) {
            PayInstallmentTakeSpendPresenter(cacheBean, this)
        }else{
            PayInstallmentCardPresenter(cacheBean, this)
        }
    }

    override fun initView(): View? {
        targetView?.setLogTraceViewModel(logModel)
        targetView?.setTripPayLayoutMargin()
        // Each listener callback forwards a user action from the view group to the presenter.
        targetView?.listener = (object : PayInstallmentViewGroup.PayInstallmentListener {

            override fun onRefresh() {
                mPresenter?.loadStagesData()
            }

            override fun clickRule() {
                mPresenter?.goToRulePage()
            }

            override fun clickCoupon() {
                mPresenter?.goToCouponsPage()
            }

            override fun selectItem(position: Int, stageInfoWarpModel: StageInfoWarpModel?) {
                // The selection event is published before the presenter loads data for the chosen
                // stage.
                UpdateSelectPayDataObservable.setEvent("TAKE_SPEND_SELECT_STAGES")
                UpdateSelectPayDataObservable.updateSelectPayData(UpdateSelectPayDataObservable.currentPayInfoModel)
                mPresenter?.loadSelectedStagesData(stageInfoWarpModel)
            }

        })
        // Coupon and raise info exists only for take-spend with a take-spend view model; otherwise
        // both raise arguments below end up false or null.
        val myCouponInfo = if (isTakeSpend && cacheBean !=null && cacheBean .takeSpendViewModel != null) {
            cacheBean.takeSpendViewModel.financeExtendPayWayInformationModel
        }else{
            null
        }
        // The raise entry shows only when the info exists and PayTakeSendUtilV2 allows a temporary
        // raise.
        targetView?.needUpAmount(myCouponInfo != null && PayTakeSendUtilV2.isTakeSpendCanTemporyRaise(myCouponInfo), myCouponInfo?.overDraftText)
        targetView?.needShowSub(isTakeSpend)
        return targetView
    }

    override fun getView(): View? {
        return targetView
    }

    override fun refreshView() {
    }

    fun updateDiscount(discount: PayDiscountInfo?) {
        mPresenter?.updateDiscount(discount)
    }

    fun initStageViewInfo() {
        if (isTakeSpend) {
            // For take-spend, the stage list is cleared and the stage count is copied into the
            // take-spend model, with -1 when it cannot be read, before a fresh load.
            cacheBean?.stageInfoModel?.stageInformationList = java.util.ArrayList()
            cacheBean?.takeSpendViewModel?.takeSpendStageCount = cacheBean?.stageCount ?: -1
        }
        // The first-loading state is shown before the request starts, so the panel never shows
        // stale stages while waiting.
        targetView?.showFirstLoading()
        mPresenter?.loadStagesData()
    }

    fun selectedStageInfo(stageList: List<StageInformationModel>?) {
        // A null or empty list falls back to a full reload instead of rendering nothing.
        if (stageList == null || stageList.isEmpty()) {
            initStageViewInfo()
            return
        }
        val makeStages = TakeSpendUtils.makeStages(stageList)
        // The first stage whose status has bit 1 set is marked selected; status 3 gives 3 and 1 =
        // 1 and is chosen, status 2 gives 0 and is skipped. If none matches, the list is still
        // shown with no selection.
        val selectModel: StageInfoWarpModel? = makeStages?.firstOrNull { (it.status and 1) == 1 }?.apply {
            this.mIsSelected = true
        }
        updateStageInfos(selectModel, makeStages)

    }

    override fun getContext(): Context? {
        return mContext
    }

    /**
     * Clears the shared loading flag, stops the loading view, then broadcasts the load-complete
     * event with the current pay info.
     */
    override fun stopStageLoading() {
        loadingLiveData?.value = false
        loadingView?.stopLoading()
        UpdateSelectPayDataObservable.setEvent("TAKE_SPEND_LOAD_COMPLETE")
        UpdateSelectPayDataObservable.updateSelectPayData(UpdateSelectPayDataObservable.currentPayInfoModel)
    }

    override fun showStageLoading() {
        loadingLiveData?.value = true
        loadingView?.startLoading()
    }

    override fun stageInfosEmpty() {
        targetView?.showError()
    }

    /**
     * Order matters: take-spend title data is refreshed first, then the amount and coupon rows,
     * then the list, and the button-change signal comes last.
     */
    override fun updateStageInfos(selectedModel: StageInfoWarpModel?, stageList: List<StageInfoWarpModel>?) {
        if (isTakeSpend) {
            updateTakeSpendItemInfos()
        }
        updateExtraInfos(selectedModel)
        targetView?.showStage(stageList)
        selectedSuccess()
    }

    private fun updateTakeSpendItemInfos() {
        // Only when AB info exists and compliance is off is just the fund description set;
        // otherwise, including a missing AB info, the pay type model's title, logo, description
        // and short title are rewritten.
        if (cacheBean?.abTestInfo != null && !cacheBean.abTestInfo.isTakeSpendCompliance()) {
            targetView?.setFundDescInfo(cacheBean.stageInfoModel?.fundDescInfo)
        } else {
            val title = cacheBean?.stageInfoModel?.fullName.takeIf { !it.isNullOrEmpty() } ?: PayResourcesUtil.getString(ctrip.android.pay.R.string.pay_take_spend)
            // A non-empty balance such as 100.00 becomes "(100.00)" and is appended to the title;
            // an empty balance adds nothing.
            val balance = cacheBean?.takeSpendViewModel?.cashBalance.takeIf { !StringUtil.emptyOrNull(it) }?.let { "($it)" } ?: ""
            payTypeModel?.apply {
                this.title = PayTakeSendUtil.getTitleText("$title$balance", cacheBean?.stageInfoModel?.loanPaymentStyle)
            }
            payTypeModel?.payTypeLogo?.apply {
                this.url = cacheBean?.stageInfoModel?.logo ?: ""
            }
            payTypeModel?.apply {
                this.fundDescInfo = cacheBean?.stageInfoModel?.fundDescInfo ?: ""
            }
            payTypeModel?.apply {
                this.shortTitle = PayTakeSendUtil.getTitleText(cacheBean?.stageInfoModel?.fundTitle, cacheBean?.stageInfoModel?.loanPaymentStyle)
            }
        }
    }

    override fun updateExtraInfos(selectedModel: StageInfoWarpModel?) {
        //顶部总额info信息
        val topTotalAmountInfo = mPresenter?.buildTopTotalAmountInfo(selectedModel)
        // The top amount row shows only when the presenter's pair has a non-null first value.
        targetView?.needShowTopAmountInfoView(topTotalAmountInfo?.first != null, topTotalAmountInfo?.first)
        //分期优惠券
        val stageCouponInfo = mPresenter?.buildStageCouponInfo()
        targetView?.needShowCouponInfoView(stageCouponInfo != null, stageCouponInfo?.first, stageCouponInfo?.second)
        //底部总额info信息
        val totalAmountInfo = mPresenter?.buildBottomTotalAmountInfo(selectedModel)
        // The rate-tip icon is enabled only when the selected stage has a non-blank rateTip.
        targetView?.needShowTotalAmountView(totalAmountInfo != null, !selectedModel?.rateTip.isNullOrBlank(), totalAmountInfo?.first, totalAmountInfo?.second, totalAmountInfo?.third)
        // The click handler captures selectedModel from this call, so the dialog always describes
        // the stage passed most recently.
        targetView?.setTipIconClickListener {
            val stageTipView = getContext()?.let { PayStageTipView(it) }
            // The tip view goes into the dialog only when showView reports it has content for the
            // stage fee description.
            val needNullButton = stageTipView?.showView(selectedModel?.stageFeeDesc) ?: false
            val activity = mContext as? FragmentActivity ?: return@setTipIconClickListener
            AlertUtils.showCustomDialog(activity, selectedModel?.rateTip, if (needNullButton) stageTipView else null, 0, PayResourcesUtil.getString(ctrip.android.pay.R.string.pay_yes_i_know), "", null, null, PayResourcesUtil.getString(ctrip.android.pay.R.string.pay_total_stages_description), false)
        }
    }

    override fun removeDiscount(needMatchDiscount: Boolean) {
        cacheBean?.discountCacheModel?.apply {
            // When matching is requested, the discount is picked again from the list against the
            // amount still to pay, with 0 when unknown; otherwise the current discount is cleared.
            this.currentDiscountModel = if (needMatchDiscount) {
                DiscountUtils.getPayTypeListDiscount(cacheBean.discountCacheModel?.discountModelList, cacheBean.giftCardViewPageModel?.stillNeedToPay?.priceValue ?: 0L, cacheBean.selectPayInfo ?: PayInfoModel())
            }else{
                null
            }
        }
        //更新优惠信息
        PayDiscountUnavailablePresenter(cacheBean, (mContext as? FragmentActivity)).updataDiscountItem()
    }

    override fun selectedSuccess() {
        // Tells activity-level observers that the pay button must be refreshed after a stage
        // update.
        buttonNeedChange?.value = true
    }

    override fun removeInstallmentDiscount() {
        //更新优惠信息
        PayDiscountUnavailablePresenter(cacheBean, (mContext as? FragmentActivity)).updateCouponViews(null)
    }
}
