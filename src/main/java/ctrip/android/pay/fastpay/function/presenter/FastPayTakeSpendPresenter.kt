/*
 * Drives the installment section of the fast-pay fragment. loadStageData turns on loading and
 * sends a stage query through FastPayUtils. Its callback then redraws the stage grid, shows an
 * unavailable dialog with an empty layout, or, for the simple-cashier variant, takes a shorter
 * success or timeout path. The selection and retry listeners registered on the installment view
 * call loadStageData again, passing the first coupon once stages have been loaded before. State is
 * shared through FastPayCacheBean: isStageChanged is set on selection and cleared by each
 * non-simple-cashier response, while isTakeSpendRequestFinished and isTakeSpendSwitchOpen gate a
 * one-shot layout listener that rebuilds the installment holder.
 */
package ctrip.android.pay.fastpay.function.presenter

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import androidx.fragment.app.Fragment
import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.common.CommonPresenter
import ctrip.android.pay.business.takespand.listener.OnStageSelectedListener
import ctrip.android.pay.business.utils.TakeSpendUtils
import ctrip.android.pay.business.utils.UIUtils
import ctrip.android.pay.business.viewmodel.StageInfoModel
import ctrip.android.pay.business.viewmodel.StageInfoWarpModel
import ctrip.android.pay.fastpay.R
import ctrip.android.pay.fastpay.fragment.FastPayFragment
import ctrip.android.pay.fastpay.sdk.cachebean.FastPayCacheBean
import ctrip.android.pay.fastpay.utils.FastPayUtils
import ctrip.android.pay.fastpay.viewmodel.TakeSpandInfoModel
import ctrip.android.pay.fastpay.widget.PayInstallmentView
import ctrip.android.pay.foundation.data.PayDataStore
import ctrip.android.pay.foundation.server.model.FinanceExtendPayWayInformationModel
import ctrip.android.pay.foundation.server.model.FncCouponInfoModel
import ctrip.android.pay.foundation.server.model.StageInformationModel
import ctrip.android.pay.foundation.server.service.StageInfoQueryServiceResponse
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayUbtLogUtil
import ctrip.common.view.CtripServiceFragment
import ctrip.business.comm.SOTPClient
import ctrip.foundation.util.StringUtil

/**
 * Presenter bound to FastPayFragment; `view` can be null or detached, so every UI call goes
 * through a safe call.
 */
class FastPayTakeSpendPresenter: CommonPresenter<FastPayFragment>(){
    /**
     * Created once and reused, so removeTakeSpendRecyclerViewChangeListener can unregister the
     * same instance that was added.
     */
    private var mTakeSpendLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Starts true and is passed to updateTakeSpendStageLayout after a successful response; it
     * flips to false once the selected-term toast has been shown, so that toast appears at most
     * once per presenter.
     */
    private var isAfterRequest = true

    /**
     * fromNavigation is stored as isTakeSpendRequestFinished, so the layout listener only reacts
     * after navigation-triggered loads; selection and retry pass !hasLoadedStageAgo here.
     */
    fun loadStageData(baseActivity: CtripBaseActivity?, fragment: CtripServiceFragment?, cacheBean: FastPayCacheBean, ifNeedLoading: Boolean, fromNavigation: Boolean, couponInfoModel: FncCouponInfoModel?) {
        //分期变更设置loading
        setInstallmentLoading(true, cacheBean)
        //请求分期信息的时候检测holder条件
        cacheBean.isTakeSpendRequestFinished = fromNavigation
        // The response updates the cache bean; the callback only reads that state back and
        // redraws.
        val sotpServiceCallback: PaySOTPCallback<StageInfoQueryServiceResponse> =
            object : PaySOTPCallback<StageInfoQueryServiceResponse> {
                // Simple cashier takes its own path and never touches isStageChanged or the layout
                // listener.
                override fun onSucceed(response: StageInfoQueryServiceResponse) {
                    //为收银台试验
                    if (TakeSpendUtils.isSimpleCashier(cacheBean.financeExtendPayWayInformationModel)) {
                        //超时、不可用限制
                        handleRequestSuccess(response, cacheBean)
                        return
                    }

                    //记录唯一的变更状态标示
                    val isShowLastState = cacheBean.isStageChanged
                    // The flag is captured first and then cleared, so the next request starts
                    // clean even if this one returns early below.
                    cacheBean.isStageChanged = false
                    // Re-registers the layout listener on every response so the holder check runs
                    // against the newly drawn grid.
                    setOnTakeSpendRecyclerViewChangeListener(cacheBean)
                    val targetView = view
                    // A detached fragment ends handling here, before any toast or layout change.
                    if (targetView == null || !targetView.isAdded) {
                        return
                    }

                    // A non-zero result goes to the shared failure handling, the same path used by
                    // onFailed.
                    if (response.result != 0) {
                        //弹窗提示&显示不可用view
                        handleTakeSpendFailedViewChange(
                            response.resultMessage,
                            isShowLastState,
                            cacheBean
                        )
                        return
                    } else {
                        //分期变更提示
                        if (!StringUtil.emptyOrNull(response.changeToast)) {
                            // changeToast takes priority; fundChangeToast is shown only when it is
                            // absent and the compliance flag is set.
                            CommonUtil.showToast(response.changeToast)
                        } else if (cacheBean.isTakeSpendCompliance && !TextUtils.isEmpty(response.fundChangeToast)) {
                            CommonUtil.showToast(response.fundChangeToast)
                        }
                    }
                    // Loading is turned off only after the toasts, which also re-enables the
                    // submit button.
                    setInstallmentLoading(false, cacheBean)
                    //根据状态显示分期与不显示
                    val stageInfoModel = cacheBean.takeSpandInfoModel.stageInfoModel
                    // Bit 0 of currentStatus marks installments as usable: currentStatus 3 gives 3
                    // and 1 = 1, so stages are drawn; 2 gives 0, so the unavailable branch runs.
                    if (stageInfoModel != null &&
                        (stageInfoModel.currentStatus and 1) == 1 &&
                        !CommonUtil.isListEmpty(stageInfoModel.stageInformationList)
                    ) {
                        //以下展示分期布局逻辑都和计算抵扣金额有关。
                        updateTakeSpendStageLayout(
                            stageInfoModel.stageInformationList,
                            isAfterRequest,
                            stageInfoModel,
                            cacheBean.takeSpandInfoModel,
                            cacheBean.financeExtendPayWayInformationModel
                        )
                    } else {
                        //展示不可用布局
                        showTakeSpendUnUseView(cacheBean)
                        //分期可用前提下，用户不选择分期，也要呈现01的零分期效果。此场景无需终止刷新动画。
                        updateTakeSpendStageLayout(
                            null,
                            true,
                            cacheBean.takeSpandInfoModel.stageInfoModel,
                            cacheBean.takeSpandInfoModel,
                            cacheBean.financeExtendPayWayInformationModel
                        )
                    }
                }

                // For simple cashier, a failed request is treated like a timeout: a single
                // placeholder stage is shown.
                override fun onFailed(error: SOTPClient.SOTPError?) {
                    if (TakeSpendUtils.isSimpleCashier(cacheBean.financeExtendPayWayInformationModel)) {
                        //超时、不可用限制
                        handleTimeOutOrUnavailable(cacheBean)
                        return
                    }
                    //记录唯一的变更状态标示
                    setOnTakeSpendRecyclerViewChangeListener(cacheBean)
                    // Same capture-then-clear of isStageChanged as onSucceed, so a failed stage
                    // change keeps the previous layout.
                    val isShowLastState = cacheBean.isStageChanged
                    cacheBean.isStageChanged = false

                    //弹窗提示&显示不可用view
                    handleTakeSpendFailedViewChange(
                        error?.errorInfo ?: "",
                        isShowLastState,
                        cacheBean
                    )
                }
            }
        // The current status of the extended pay way is sent along with the coupon chosen by the
        // caller.
        FastPayUtils.sendQueryFastStageInfo(
            baseActivity,
            fragment,
            sotpServiceCallback,
            cacheBean,
            ifNeedLoading,
            fromNavigation,
            couponInfoModel,
            cacheBean.financeExtendPayWayInformationModel.status
        )
    }

    /**
     * Simple-cashier success: marks the first selectable stage and shows its agreement, or falls
     * back to the placeholder when the result, the stages or the usable bit fail.
     */
    private fun handleRequestSuccess(
        response: StageInfoQueryServiceResponse,
        cacheBean: FastPayCacheBean
    ) {
        setInstallmentLoading(false, cacheBean)
        val stages =
            TakeSpendUtils.makeStages(response.stageInfoList)
        // Usability comes from the cache bean's stageInfoModel, not from the response, using bit 0
        // of currentStatus.
        val hasTakeSpend = cacheBean.takeSpandInfoModel.stageInfoModel != null && (cacheBean.takeSpandInfoModel.stageInfoModel.currentStatus and 1) == 1
        if (response.result == 0 && !CommonUtil.isListEmpty(stages) && hasTakeSpend) {
            // Stays 0 when no stage qualifies, so the first entry's agreement is shown.
            var selectIndex = 0
            for (infoModel in stages) {
                // A stage qualifies only with a non-empty key and bit 0 of status set; the loop
                // stops at the first match.
                if (!TextUtils.isEmpty(infoModel.key) && (infoModel.status and 1) == 1) {
                    infoModel.mIsSelected = true
                    selectIndex = stages.indexOf(infoModel)
                    break
                }
            }
            view?.refreshTakeSpendView(false)
            // The index found in stages is read from response.stageInfoList, so both lists are
            // indexed alike.
            view?.updateTakeSpendAgreement(response.stageInfoList.get(selectIndex))
        } else {
            //超时、不可用限制
            handleTimeOutOrUnavailable(cacheBean)
            return
        }
    }

    /**
     * Replaces the stage list with one entry (stageCount 0, status 1) and clears allCoupons. The
     * view is refreshed in its empty style and the agreement is removed.
     */
    private fun handleTimeOutOrUnavailable(cacheBean: FastPayCacheBean?) {
        val notAvaliableModel = StageInformationModel()
        notAvaliableModel.stageCount = 0
        notAvaliableModel.status = 1
        cacheBean?.takeSpandInfoModel?.stageInfoModel?.stageInformationList =
            arrayListOf(notAvaliableModel)
        cacheBean?.takeSpandInfoModel?.stageInfoModel?.allCoupons = ArrayList()
        view?.refreshTakeSpendView(true)
        view?.updateTakeSpendAgreement(null)
    }

    /**
     * Redraws the stage grid, the deduction texts and the agreement, and selects the first stage
     * with a key and bit 0 of status set. Callers pass a null list to get the empty layout.
     */
    fun updateTakeSpendStageLayout(
        stageInfoList: List<StageInformationModel>?,
        isAfterRequest: Boolean? = false,
        stageInfoModel: StageInfoModel? = null,
        takeSpandInfoModel: TakeSpandInfoModel?,
        extendPayWayInformationModel: FinanceExtendPayWayInformationModel?
    ) {
        //为收银台试验时shy不处理
        if (TakeSpendUtils.isSimpleCashier(extendPayWayInformationModel)) {
            // Simple cashier draws its stages through handleRequestSuccess instead.
            return
        }
        view?.installmentRootView?.visibility = View.VISIBLE
        val stages =
            TakeSpendUtils.makeStages(stageInfoList)
        // An empty built list shows the error state, disables submit and uses the
        // empty-installment style.
        val isEmptyList = CommonUtil.isListEmpty(stages)
        if (isEmptyList) {
            view?.installmentView?.error()
            view?.updateSubmitButtonState(false)
            //分期感知：这里空的时候默认给予空分期的图片
            view?.refreshTakeSpendView(true)
            return
        }

        //给定默认分期次数
        var defaultIndex = 0
        var initStage: StageInfoWarpModel? = null
        for (infoModel in stages) {
            if (!TextUtils.isEmpty(infoModel.key) && (infoModel.status and 1) == 1) {
                infoModel.mIsSelected = true
                defaultIndex = stages.indexOf(infoModel)
                initStage = infoModel
                break
            }
        }

        // Deduction info is reset before the amount and tip are set below.
        view?.installmentView?.initPayDeductionInfo()

        //初始化展示首次分期标签信息
        if (initStage == null) {
            //分期感知：全部不可用的分期布局仍然显示，但是按钮置灰
            view?.updateSubmitBottonColor(Color.parseColor("#BBBBBB"))
            // With no selectable stage, the default prompt is shown with no rate tip, so the rate
            // icon stays hidden.
            setDeductionAmount(
                PayResourcesUtil.getString(R.string.pay_fast_takespend_default_prompt),
                null
            )
        } else {
            // Example: the first stage with a key and status 1 supplies repayDesc and rateTip, and
            // its rateTip turns the icon on.
            setDeductionAmount(initStage.repayDesc, initStage.rateTip)
        }

        //分期感知：默认刷新为有可选分期的样式
        view?.refreshTakeSpendView(false)

        //设置抵扣文案说明
        setDeductionTip(stageInfoModel?.instalmentAmountDesc)

        //设置分期布局
        view?.installmentView?.showStage(stages)
        //记录当前状态可见时刷新展示
        view?.changeTakeSpendStage(initStage)
        //显示分期协议
        view?.updateTakeSpendAgreement(stageInfoList?.get(defaultIndex))
        //增加分期提示情况，该情况因为分期组件次数不可用，选择了其他分期次化
        if (isAfterRequest == true && stageInfoModel != null && (stageInfoModel.selectedtermstatus and 1) == 1) {
            // Writes the field, not the parameter of the same name. After selectedtermstatus 1
            // shows its toast, later calls from onSucceed pass false and stay silent.
            this.isAfterRequest = false
            CommonUtil.showToast(stageInfoModel.selectedtermtip ?: "")
        }

    }

    /**
     * Shared failure handling for onFailed and a non-zero result. It shows the error text, ends
     * loading, and keeps the previous layout only when the request came from a stage change.
     */
    private fun handleTakeSpendFailedViewChange(
        errorInfo: String,
        isShowLastState: Boolean,
        cacheBean: FastPayCacheBean
    ) {
        val targetView = view
        // Nothing is shown once the fragment is detached.
        if (targetView == null || !targetView.isAdded) {
            return
        }

        if (!TextUtils.isEmpty(errorInfo)) {
            //弹窗提示错误信息
            CommonUtil.showToast(errorInfo)
        }

        if (isShowLastState) {
            // After a user stage change, only the change animation is stopped and the previously
            // drawn stages stay visible.
            stopInstallmentChangeLoading()
        }
        // Ends page loading and re-enables submit in both branches.
        setInstallmentLoading(false, cacheBean)
        // A first load that fails has no earlier layout, so the empty layout is drawn.
        if (!isShowLastState) {
            //分期可用前提下，用户不选择分期，也要呈现01的零分期效果。此场景无需终止刷新动画。
            updateTakeSpendStageLayout(
                null,
                true,
                cacheBean.takeSpandInfoModel.stageInfoModel,
                cacheBean.takeSpandInfoModel,
                cacheBean.financeExtendPayWayInformationModel
            )
        }
    }

    /**
     * Shows the unavailable dialog, with the take-spend name formatted into its text, tagged
     * "TAKE_SPEND_UN_USE".
     */
    fun showTakeSpendUnUseView(cacheBean: FastPayCacheBean) {
        //分期不可用，弹窗提示，重试文案
        view?.apply {
            // The trailing block, handed to the dialog, logs an action with the order id, or 0
            // when payOrderCommModel is null.
            AlertUtils.showErrorInfo(
                this as Fragment,
                String.format(
                    PayResourcesUtil.getString(R.string.pay_take_spend_unuse_dialog),
                    FastPayUtils.getTakeSpendName(cacheBean)
                ),
                PayResourcesUtil.getString(R.string.pay_take_spend_confirm),
                "TAKE_SPEND_UN_USE"
            ) {
                PayLogUtil.logAction(
                    "c_pay_loanpay_error",
                    cacheBean.orderInfoModel.payOrderCommModel?.orderId ?: 0L,
                    cacheBean.orderInfoModel.payOrderCommModel.requestId,
                    "" + cacheBean.busType
                )
            }
        }

    }

    /**
     * 设置【分期】 loading动画
     *
     */
    private fun setInstallmentLoading(loading: Boolean, cacheBean: FastPayCacheBean) {
        //为收银台试验
        if (TakeSpendUtils.isSimpleCashier(cacheBean.financeExtendPayWayInformationModel)) {
            // Simple cashier neither shows loading nor changes the submit button or the switch
            // flag.
            return
        }

        //页面loading
        view?.getPayRootView()?.setLoading(loading)

        //分期变更的动画loading
        if (loading) {
            // Both containers are forced visible so the animation shows even if they were hidden;
            // isStageChanged selects the stage-change variant.
            view?.installmentRootView?.setVisibility(View.VISIBLE)
            view?.installmentView?.setVisibility(View.VISIBLE)
            view?.installmentView?.loading(cacheBean.isStageChanged)
        } else {
            stopInstallmentChangeLoading()
        }
        // isTakeSpendSwitchOpen becomes true only when loading ends, which is one of the two
        // conditions the layout listener waits for.
        cacheBean.isTakeSpendSwitchOpen = !loading
        view?.updateSubmitButtonState(!loading)
    }

    /**
     * Called from the loading-off path and directly after a failed stage change.
     */
    private fun stopInstallmentChangeLoading() {
        //分期不可用动画终止
        view?.installmentView?.stopStageChangeLoading()
    }

    /**
     * Null when the fragment, the installment view or the grid is missing; the rate-tip dialog
     * reads it.
     */
    public fun getSelectedItem(): StageInfoWarpModel? {
        return view?.installmentView?.takeSpendGridView?.selectedItem
    }

    /**
     * 分期组件monitor
     */
    fun setOnTakeSpendRecyclerViewChangeListener(cacheBean: FastPayCacheBean) {
        // Simple cashier never registers the holder check.
        if (TakeSpendUtils.isSimpleCashier(cacheBean.financeExtendPayWayInformationModel)) {
            return
        }
        // The listener captures the cacheBean of the first call; later calls with another bean
        // still reuse that first instance.
        val listener =
            if (mTakeSpendLayoutListener == null) PayTakeSpendLayoutListener(cacheBean).also {
                mTakeSpendLayoutListener = it
            } else mTakeSpendLayoutListener
        // Removing before adding keeps the single instance from being registered twice on the same
        // observer.
        removeTakeSpendRecyclerViewChangeListener()
        view?.installmentView?.takeSpendGridView?.viewTreeObserver?.addOnGlobalLayoutListener(
            listener
        )
    }

    /**
     * Builds the global-layout listener that checks whether the agreement view is covered and
     * rebuilds the holder when the stored fit flag must change.
     */
    private fun PayTakeSpendLayoutListener(cacheBean: FastPayCacheBean): ViewTreeObserver.OnGlobalLayoutListener {
        return ViewTreeObserver.OnGlobalLayoutListener {
            // Acts only when a navigation-triggered load has finished and loading has ended; both
            // flags are cleared at the end, so it runs once per such load.
            if (cacheBean.isTakeSpendRequestFinished && cacheBean.isTakeSpendSwitchOpen) {
                //已经适配过了，就不再适配了
                val isAleadHolder: Boolean? =
                    PayDataStore.getValue("IS_NEED_SMALL_SCREEN_FIT") as? Boolean
                //只需检测分期卡的view
                if (view?.getPayRootView() != null && !view?.getPayRootView()!!.isLoading &&
                    view?.agreementView?.visibility == View.VISIBLE &&
                    cacheBean.selectedPayInfo != null &&
                    (cacheBean.selectedPayInfo.selectPayType and 0x400) == 1024
                ) {
                    // Covered: stores true and rebuilds only if true was not stored yet. Not
                    // covered: stores false and rebuilds only if true was stored. The listener is
                    // removed before each rebuild.
                    if (UIUtils.isViewCovered(view?.agreementView)) {
                        //展示覆盖的情况下才需要判断如果覆盖了就需要加maxLine
                        PayDataStore.putValue("IS_NEED_SMALL_SCREEN_FIT", true)
                        //需要holder且没有holder的时候才需要重新刷新一次
                        if (isAleadHolder != true) {
                            //移除监听，需要反复刷新
                            removeTakeSpendRecyclerViewChangeListener()
                            view?.initPayInstallmentHolder(false)
                        }
                    } else {
                        PayDataStore.putValue("IS_NEED_SMALL_SCREEN_FIT", false)
                        //有holder去刷新一次，减少holder
                        if (isAleadHolder == true) {
                            removeTakeSpendRecyclerViewChangeListener()
                            view?.initPayInstallmentHolder(false)
                        }
                    }
                }

                //holder刷新只需要刷新一次，修改状态
                cacheBean.isTakeSpendRequestFinished = false
                // Clearing both flags stops repeated layout passes from redoing the check while
                // the listener stays registered.
                cacheBean.isTakeSpendSwitchOpen = false
            }
        }
    }

    /**
     * Unregisters the cached listener from the grid's current tree observer.
     */
    public fun removeTakeSpendRecyclerViewChangeListener() {
        view?.installmentView?.takeSpendGridView?.viewTreeObserver
            ?.removeOnGlobalLayoutListener(mTakeSpendLayoutListener)
    }

    /**
     * 分期标签选择
     *
     */
    fun setOnStageSelectedListener(cacheBean: FastPayCacheBean) {
        // Each grid selection triggers a new stage query.
        view?.installmentView?.takeSpendGridView?.setOnStageSelectedListener(object :
            OnStageSelectedListener {
            override fun onStageSelected(index: Int, item: StageInfoWarpModel?) {
                //打开分期变更的loading场景是term
                cacheBean.changeTerm = "TERM"
                cacheBean.takeSpandInfoModel.takeSpendStageViewPageModel.selectStageInfoModel =
                    TakeSpendUtils.lookForStageInfoModel(
                        item?.key,
                        cacheBean.takeSpandInfoModel.stageInfoModel.stageInformationList
                    )
                // Read by setInstallmentLoading to pick the change animation, and by the response
                // to keep the previous layout on failure.
                cacheBean.isStageChanged = true
                //使用时机在渲染的返回中被修改
                cacheBean.userSelectStageCount = item?.stageCount ?: 0
                //分期loading埋点监控
                PayUbtLogUtil.payTakeSpendClickLogTrace(
                    "",
                    "TERM",
                    cacheBean.userSelectStageCount,
                    cacheBean.orderInfoModel.payOrderCommModel?.orderId.toString() + "",
                    cacheBean.orderInfoModel.payOrderCommModel.requestId,
                    "" + cacheBean.busType
                )

                //标签选中
                var couponInfoModel: FncCouponInfoModel? = null
                //分期列表已存在
                if (cacheBean.takeSpandInfoModel.stageInfoModel.hasLoadedStageAgo) {
                    //暴露给下次的分期接接口，默认取第一个优惠券修改分期次数
                    couponInfoModel =
                        cacheBean.takeSpandInfoModel.stageInfoModel.coupons.firstOrNull()
                }
                // With stages loaded before, the first coupon is sent and fromNavigation is false,
                // so the holder check is skipped; loading is requested only for simple cashier.
                this@FastPayTakeSpendPresenter.loadStageData(
                    view?.activity as? CtripBaseActivity?,
                    view,
                    cacheBean,
                    TakeSpendUtils.isSimpleCashier(cacheBean.financeExtendPayWayInformationModel),
                    !cacheBean.takeSpandInfoModel.stageInfoModel.hasLoadedStageAgo,
                    couponInfoModel
                )
            }

        })
    }

    /**
     * 分期重试&分期抵扣说明提示
     *
     */
    fun setOnRefreshListener(cacheBean: FastPayCacheBean) {
        view?.installmentView?.setOnRefreshListener(object : PayInstallmentView.OnRefreshListener {
            // The rate-tip dialog opens only when the selected stage has a non-empty rateTip.
            override fun clickTateTip() {
                if (StringUtil.isNotEmpty(getSelectedItem()?.rateTip)) {
                    //下上头弹窗提示
                    AlertUtils.showSingleButtonWithTitle(
                        view?.activity as? CtripBaseActivity,
                        PayResourcesUtil.getString(R.string.pay_total_stages_description),
                        getSelectedItem()?.rateTip,
                        PayResourcesUtil.getString(R.string.pay_yes_i_know),
                        null
                    )
                }
            }

            // A retry sends the first coupon only when stages were loaded before; otherwise it
            // counts as a navigation load.
            override fun onRefresh() {
                //分期重试时，优惠暴露给下次的分期接口,优惠券使用仅限于分期已存在且失败场景
                val normal: Boolean =
                    !cacheBean.takeSpandInfoModel.stageInfoModel.hasLoadedStageAgo
                var couponInfoModel: FncCouponInfoModel? = null
                if (!normal) {
                    couponInfoModel =
                        cacheBean.takeSpandInfoModel.stageInfoModel.coupons.firstOrNull()
                }
                // Same call shape as a stage selection, with normal as fromNavigation.
                this@FastPayTakeSpendPresenter.loadStageData(
                    view?.activity as? CtripBaseActivity?,
                    view,
                    cacheBean,
                    TakeSpendUtils.isSimpleCashier(cacheBean.financeExtendPayWayInformationModel),
                    normal,
                    couponInfoModel
                )
            }
        })
    }

    /**
     * A blank amount hides the amount row; otherwise the text is split and its first three parts
     * fill the view. The icon follows rateTip on its own.
     */
    private fun setDeductionAmount(amount: String?, rateTip: String?) {
        if (amount.isNullOrBlank()) {
            view?.installmentView?.hideDeductionAmount()
        } else {
            val list = TakeSpendUtils.splitRepaymentText(amount)
            view?.installmentView?.setDeductionAmount(list[0], list[1], list[2])
        }
        // 添加icon
        view?.installmentView?.showDeductionImageView(StringUtil.isNotEmpty(rateTip))
    }

    /**
     * A blank tip hides the tip row; otherwise it is formatted by TakeSpendUtils before it is
     * shown.
     */
    private fun setDeductionTip(tip: String?) {
        if (tip.isNullOrBlank()) {
            view?.installmentView?.hideDeductionTip()
        } else {
            view?.installmentView?.setDeductionTip(TakeSpendUtils.buildFastPayDeductionTip(tip))
        }
    }
}
