/*
 * Binds an installment view group to a presenter that loads and selects installment stages. The
 * presenter is a take-spend presenter or a card presenter, chosen once from the selected pay type.
 * The presenter reports back through the IPayInstallmentView callbacks: loading start and stop,
 * stage lists, extra amount and coupon info, and discount removal. The holder turns these into
 * view updates and into LiveData flags on the activity-scoped PayOrdinaryViewModel. User actions
 * in the view group are routed back to the presenter, and stage selection and load completion are
 * also broadcast through UpdateSelectPayDataObservable.
 */
package ctrip.android.payv2.view.viewholder

import android.content.Context
import android.view.View

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider

import ctrip.android.pay.business.bankcard.viewholder.IPayBaseViewHolder
import ctrip.android.pay.business.takespand.view.PayInstallmentViewGroup
import ctrip.android.pay.business.utils.LogTraceUtil
import ctrip.android.pay.business.utils.TakeSpendUtils
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.business.viewmodel.StageInfoWarpModel
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.server.model.StageInformationModel
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.payv2.R
import ctrip.android.payv2.business.viewmodel.PayTypeModel
import ctrip.android.payv2.installment.IPayInstallmentView
import ctrip.android.payv2.installment.presenter.IPayInstallmentPresent
import ctrip.android.payv2.installment.presenter.PayInstallmentCardPresenter
import ctrip.android.payv2.installment.presenter.PayInstallmentTakeSpendPresenter
import ctrip.android.payv2.observer.UpdateSelectPayDataObservable
import ctrip.android.payv2.presenter.PayDiscountUnavailablePresenter
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.utils.PayTakeSendUtilV2
import ctrip.android.payv2.view.iview.IPayLoadingView
import ctrip.android.payv2.view.utils.DiscountUtils
import ctrip.android.payv2.view.viewmodel.PayInfoModel
import ctrip.android.payv2.view.viewmodel.PayOrdinaryViewModel

/**
 * Every constructor argument is nullable, and each use goes through a safe call, so a missing
 * context, cache or view makes the related step do nothing.
 */
class PayInstallmentsViewHolder(val mContext: Context?, val cacheBean: PaymentCacheBean?, val targetView: PayInstallmentViewGroup?, private val payTypeModel: PayTypeModel?, private val loadingView: IPayLoadingView?) : IPayBaseViewHolder, IPayInstallmentView {


    // 512 marks the take-spend pay type
    private val isTakeSpend: Boolean = PaymentType.containPayType(payTypeModel?.payInfoModel?.selectPayType ?: 0, 512)
    /**
     * Assigned only in init and never reassigned, so one holder keeps one presenter kind even if
     * the selected pay type changes later.
     */
    private var mPresenter: IPayInstallmentPresent? = null
    private val logModel = LogTraceUtil.getLogTraceViewModel(cacheBean)
    /**
     * Both LiveData fields come from the activity-scoped PayOrdinaryViewModel, so other observers
     * of the same activity see these writes. With a non-activity context they stay null and every
     * write to them is skipped.
     */
    private val loadingLiveData: MutableLiveData<Boolean>? =
        if (mContext is FragmentActivity) ViewModelProvider(mContext)[PayOrdinaryViewModel::class.java].isGlobalLoading else null
    private val buttonNeedChange: MutableLiveData<Boolean> ? = if(mContext is FragmentActivity)
        ViewModelProvider(mContext)[PayOrdinaryViewModel::class.java].buttonNeedChange else null


    init {
        // The presenter receives this holder as its view, so it may call the overridden callbacks
        // below at any time after construction.
        mPresenter = if (isTakeSpend) PayInstallmentTakeSpendPresenter(cacheBean, this@PayInstallmentsViewHolder) else PayInstallmentCardPresenter(cacheBean, this@PayInstallmentsViewHolder)
    }

    /**
     * Call before the presenter starts loading, so the listener and log model are in place when
     * stages arrive.
     */
    override fun initView(): View? {
        targetView?.setLogTraceViewModel(logModel)
        targetView?.setTripPayLayoutMargin()
        targetView?.setListener(object : PayInstallmentViewGroup.PayInstallmentListener{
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
                // stage, so observers see the selection before any loading callbacks run.
                UpdateSelectPayDataObservable.setEvent("TAKE_SPEND_SELECT_STAGES")
                UpdateSelectPayDataObservable.updateSelectPayData(UpdateSelectPayDataObservable.getCurrentPayInfoModel())
                mPresenter?.loadSelectedStagesData(stageInfoWarpModel)
            }
        })
        (if (isTakeSpend) cacheBean?.takeSpendViewModel?.financeExtendPayWayInformationModel else null)
            .let { targetView?.needUpAmount(it != null && PayTakeSendUtilV2.isTakeSpendCanTemporyRaise(it), it?.overDraftText)}

        // The subtitle area is shown only for take-spend.
        targetView?.needShowSub(isTakeSpend)
        return targetView
    }

    override fun getView(): View? {
        return targetView
    }

    override fun refreshView() {

    }

    override fun getContext(): Context? {
        return mContext
    }

    override fun showStageLoading() {
        loadingLiveData?.value = true
        loadingView?.startLoading()
    }

    /**
     * The loading flags are cleared first, then the load-complete event is published with the
     * current pay info, so listeners react after the loading state has ended.
     */
    override fun stopStageLoading() {
        loadingLiveData?.value = false
        loadingView?.stopLoading()
        UpdateSelectPayDataObservable.setEvent("TAKE_SPEND_LOAD_COMPLETE")
        UpdateSelectPayDataObservable.updateSelectPayData(UpdateSelectPayDataObservable.getCurrentPayInfoModel())
    }

    override fun stageInfosEmpty() {
        targetView?.showError()
    }

    fun updateDiscount(discount: PayDiscountInfo?) {
        mPresenter?.updateDiscount(discount)
    }

    /**
     * 刷新分期支付方式信息
     */
    fun initStageViewInfo() {
        // Take-spend starts from an empty stage list and copies the cache's stage count into its
        // view model. The value -1 is used only when that count cannot be read.
        if (isTakeSpend) {
            cacheBean?.stageInfoModel?.stageInformationList = ArrayList()
            cacheBean?.takeSpendViewModel?.takeSpendStageCount = cacheBean?.stageCount ?: -1
        }
        // The first-loading state is shown before the request starts, so the view has a state
        // until the presenter reports back.
        targetView?.showFirstLoading()
        mPresenter?.loadStagesData()
    }

    /**
     * 选中分期支付方式
     */
    fun selectedStageInfo(stageList: List<StageInformationModel>?) {
        // A null or empty list falls back to a full reload instead of rendering nothing.
        if (stageList.isNullOrEmpty()) {
            initStageViewInfo()
            return
        }
        val stageInfos =TakeSpendUtils.makeStages(stageList)
        // `and` binds tighter than `==`, so this checks the lowest status bit. A status of 3
        // matches and 2 does not. Only the first match is marked selected, and if none match,
        // selectedModel is null and no item is marked.
        val selectedModel = stageInfos?.firstOrNull { it.status and 1 == 1 }.apply {
            this?.mIsSelected = true
        }
        updateStageInfos(selectedModel, stageInfos)
    }


    /**
     * Extra info is built before the list is shown, and the confirm-button flag is raised last.
     */
    override fun updateStageInfos(selectedModel: StageInfoWarpModel?, stageList: List<StageInfoWarpModel>?) {
        updateExtraInfos(selectedModel)
        targetView?.showStage(stageList)
        targetView?.setFundDescInfo(cacheBean?.stageInfoModel?.fundDescInfo)
        selectedSuccess()
    }

    override fun updateExtraInfos(selectedModel: StageInfoWarpModel?) {
        mPresenter?.buildTopTotalAmountInfo(selectedModel).let {info->
            targetView?.needShowTopAmountInfoView(info?.first != null,info?.first)
        }
        mPresenter?.buildStageCouponInfo().let {info->
            targetView?.needShowCouponInfoView(info != null,info?.first,info?.second)
        }
        mPresenter?.buildBottomTotalAmountInfo(selectedModel).let {info->
            targetView?.needShowTotalAmountView(info != null,!selectedModel?.rateTip.isNullOrBlank(),info?.first,info?.second,info?.third)
        }
        // The listener is replaced on each call, so the dialog shows the rateTip of the latest
        // selectedModel.
        targetView?.setTipIconClickListener {
            // The dialog is shown only when mContext is a FragmentActivity at the time the icon is tapped.
            val mContextActivity = mContext as? FragmentActivity ?: return@setTipIconClickListener
            AlertUtils.showSingleButtonWithTitle(mContextActivity,
                mContextActivity.getString(R.string.pay_total_stages_description),
                selectedModel?.rateTip,
                mContextActivity.getString(R.string.pay_yes_i_know),
                null
            )
        }
    }

    override fun selectedSuccess() {
        buttonNeedChange?.value = true
    }

    override fun removeInstallmentDiscount() {
        PayDiscountUnavailablePresenter(cacheBean, mContext as? FragmentActivity).updateCouponViews(null)
    }

    override fun removeDiscount(needMatchDiscount: Boolean) {
        // With matching, a list discount is re-chosen against the still-to-pay amount (0L when
        // unknown) and the selected pay info (a fresh PayInfoModel when none). Otherwise the
        // current discount is cleared.
        cacheBean?.discountCacheModel?.currentDiscountModel = if (needMatchDiscount) DiscountUtils.getPayTypeListDiscount(cacheBean?.discountCacheModel?.discountModelList,
            cacheBean?.giftCardViewPageModel?.stillNeedToPay?.priceValue ?: 0L,
            cacheBean?.selectPayInfo ?: PayInfoModel()) else null
        // A new presenter is built per call, and the discount item is refreshed after the cache
        // update above.
        PayDiscountUnavailablePresenter(cacheBean, mContext as? FragmentActivity).updataDiscountItem()
    }
}
