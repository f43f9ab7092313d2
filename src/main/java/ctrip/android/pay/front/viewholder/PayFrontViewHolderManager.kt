/*
 * Builds the front payment half-screen by mounting four view holders into a max-height container:
 * order info on top, a CRN content block, a bottom holder chosen by the cache bean's validate
 * policy, and an agreement block appended to the container itself. Every holder receives the same
 * cache bean, and the installment update method writes parsed JSON into it. An activity-scoped
 * view model emits (isShow, isChange) pairs. Each pair triggers a relayout, an optional
 * fade-out/fade-in, and a title refresh. When the page is hidden or shown, the number keyboard is
 * hidden or shown and the parent's bottom margin is recomputed.
 */
package ctrip.android.pay.front.viewholder

import ctrip.common.view.dialog.CtripDialogHandleEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.alibaba.fastjson.JSON
import ctrip.android.pay.R
import ctrip.android.pay.business.bankcard.viewholder.IPayBaseViewHolder
import ctrip.android.pay.business.component.keyboard.PayNumberKeyboardUtil
import ctrip.android.pay.business.fragment.PayHalfFragmentUtil
import ctrip.android.pay.business.fragment.view.PayCustomTitleView
import ctrip.android.pay.business.fragment.view.PayHalfScreenView
import ctrip.android.pay.business.view.PayMaxHeightLinearLayout
import ctrip.android.pay.foundation.server.model.FncCouponInfoModel
import ctrip.android.pay.foundation.server.model.StageInformationModel
import ctrip.android.pay.foundation.util.PayAnimationUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.front.factory.PayFrontFactory
import ctrip.android.pay.front.viewmodel.PayFrontHomeViewModel
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.viewholder.PayFrontAgreementViewHolder
import ctrip.android.pay.view.viewholder.PayFrontCRNViewHolder
import ctrip.android.pay.view.viewholder.PayFrontOrderInfoViewHolder
import ctrip.android.pay.view.viewmodel.FrontInstallmentInfoModel
import ctrip.foundation.FoundationContextHolder
import org.json.JSONObject

/**
 * cacheBean and activity may be null and are only reached through safe calls; with a null activity
 * the view model is null and no observer is registered.
 */
class PayFrontViewHolderManager(val cacheBean: PaymentCacheBean?, val activity: FragmentActivity?, private val container: PayMaxHeightLinearLayout) {
    var topViewHolder: PayFrontOrderInfoViewHolder
    var contentViewHolder: PayFrontCRNViewHolder
    /**
     * PayFrontFactory.create may return null; then nothing is mounted in the bottom section and
     * the title falls back to empty strings.
     */
    var bottomViewHolder: AbstractPayViewHolder?
    var agreementViewHolder: PayFrontAgreementViewHolder
    /**
     * Scoped to the activity, so any other caller using the same activity with ViewModelProvider
     * gets this same instance and LiveData.
     */
    private val currentViewModel: PayFrontHomeViewModel? = activity?.let { activity ->
        ViewModelProvider(activity)[PayFrontHomeViewModel::class.java]
    }

    init {
        topViewHolder = PayFrontOrderInfoViewHolder(this.activity, FoundationContextHolder.context, this.cacheBean)
        // This manager has no pay invocation, so the CRN block's pay-type choice opens nothing (as in
        // PayFrontTakeSpendViewHolder without a PayFrontInvocation).
        contentViewHolder = PayFrontCRNViewHolder(this.activity, FoundationContextHolder.context, this.cacheBean, CtripDialogHandleEvent { })
        bottomViewHolder = PayFrontFactory.create(cacheBean?.validatePolicy, this.activity, this.cacheBean, null)
        agreementViewHolder = PayFrontAgreementViewHolder(this.activity, FoundationContextHolder.context, this.cacheBean)

        // Done before initViewHolder calls each holder's initView, so the default pay info is
        // already the selection when views are built.
        this.cacheBean?.let {
            it.selectPayInfo = it.defaultPayInfo
        }

        initViewHolder()
        // addObserver replays events up to the activity's current state, so registering after
        // mounting means the content view already exists when those events arrive.
        this.activity?.lifecycle?.addObserver(contentViewHolder)
    }

    private fun initViewHolder() {
        val topLayout: LinearLayout = container.findViewById(R.id.pay_linear_front_top_view)
        val contentLayout: LinearLayout = container.findViewById(R.id.pay_linear_front_content_view)
        val bottomLayout: LinearLayout = container.findViewById(R.id.pay_linear_front_bottom_view)
        mountView(topLayout, topViewHolder)
        mountView(contentLayout, contentViewHolder)
        mountView(bottomLayout, bottomViewHolder)
        // The agreement view is added to the container itself as its last child, after the three
        // section layouts.
        mountView(container, agreementViewHolder)
    }

    /**
     * A null holder or a null view from initView is skipped silently.
     */
    private fun mountView(layout: LinearLayout, viewHolder: IPayBaseViewHolder?) {
        viewHolder?.initView()?.let {
            layout.addView(it)
        }
    }

    /**
     * 更新分期数据
     */
    fun updateInstallmentInfo(jsonObject: JSONObject) {
        // Replaces the whole model; the list is then cleared so it ends with exactly one stage
        // entry.
        this.cacheBean?.frontInstallmentInfoModel = JSON.parseObject(jsonObject.toString(), FrontInstallmentInfoModel::class.java)
        this.cacheBean?.stageInfoModel?.stageInformationList?.clear()
        val stageInformationModel =
                StageInformationModel().apply {
                    status = 1
                    cacheBean?.frontInstallmentInfoModel?.stageCount?.let {
                        // Example: "6" gives stageCount 6; null or blank keeps the default; "6x"
                        // throws NumberFormatException.
                        if (!it.isBlank()) stageCount = Integer.parseInt(it)
                    }
                }
        cacheBean?.stageInfoModel?.stageInformationList?.add(stageInformationModel)

        // Coupons are replaced only when couponInfo is present; otherwise earlier coupons stay.
        cacheBean?.frontInstallmentInfoModel?.couponInfo?.let {
            val couponList: ArrayList<FncCouponInfoModel> = ArrayList()
            couponList.add(it)
            cacheBean?.stageInfoModel?.coupons = couponList
        }
    }

    /**
     * Only the top and agreement holders are refreshed here.
     */
    fun updataView() {
        topViewHolder.refreshView()
        agreementViewHolder.refreshView()
    }

    /**
     * 监听验证方式切换，刷新父布局和标题，需要时做切换动画
     */
    fun initRootViewListener(mRootView: PayHalfScreenView?) {
        // Seeds (true, false) before observing; LiveData hands the latest value to a new active
        // observer, so the first callback lays out and sets the title without animating.
        currentViewModel?.currentVerifyTypeChanged?.value = Pair(true, false)
        activity?: return
        currentViewModel?.currentVerifyTypeChanged?.observe(activity) { (isShow, isChange) ->
            // 先渐消动画
            if (isChange) {
                // The 160 ms fade-out matches the 160 ms post delay below, so the fade-in starts
                // when it ends; fillAfter keeps the view faded in between.
                val hideAnimation = PayAnimationUtil.buildOverlayCloseAnimation(160L)
                hideAnimation.fillAfter = true
                mRootView?.startAnimation(hideAnimation)
            }

            // 更新父布局
            updateParentLayout()

            // 渐现动画
            if (isChange) {
                mRootView?.postDelayed({
                    val openAnimation = PayAnimationUtil.buildOverlayOpenAnimation(240L)
                    mRootView?.startAnimation(openAnimation)
                }, 160L)
            }

            // 更新 title view
            updateTitleView(mRootView?.titleView)
        }
    }

    /**
     * 根据 bottom view holder 设置 titleView 的标题、右侧文字及点击事件
     */
    private fun updateTitleView(titleView: PayCustomTitleView?) {
        titleView?.apply {
            setTitle(bottomViewHolder?.getTitleInfo()?.first ?: "")
            setRightText(bottomViewHolder?.getTitleRightInfo()?.first ?: "")

            setCustomViewClickListener(View.OnClickListener {
                bottomViewHolder?.getTitleRightInfo()?.second?.invoke()
            })
        }
    }

    private fun updateParentLayout(isHide: Boolean = false) {
        // 非安全键盘或需要隐藏时，bottomMargin 置 0
        if (!(bottomViewHolder?.hasSoftKeyboard() == true) || isHide) {
            PayHalfFragmentUtil.getHalfHomeFragment(activity?.supportFragmentManager)
                    ?.view?.layoutParams?.let {
                if (it is FrameLayout.LayoutParams) {
                    it.bottomMargin = 0
                }
            }
            return
        }

        // 计算安全键盘的高度，给父 view 设置等高的 bottomMargin
        PayNumberKeyboardUtil.getInstance().mDialogView?.let { dialogView ->
            dialogView.measure(0, 0)
            PayHalfFragmentUtil.getHalfHomeFragment(activity?.supportFragmentManager)
                    ?.view?.layoutParams?.let {
                if (it is FrameLayout.LayoutParams) {
                    it.bottomMargin = dialogView.measuredHeight
                }
            }
        }
    }

    /**
     * 页面隐藏/显示时，处理安全键盘的弃焦与获焦
     */
    fun onHiddenChanged(hidden: Boolean) {
        // Only bottom holders with a soft keyboard react to hide/show.
        if (!(bottomViewHolder?.hasSoftKeyboard() == true)) return
        if (hidden) {
            PayLogUtil.payLogDevTrace("o_pay_lose_focus_clear_input")
            // 清空输入框
            bottomViewHolder?.clearViewData()
            PayNumberKeyboardUtil.getInstance().mDialog?.hide()
        } else {
            // 让获焦
            PayNumberKeyboardUtil.getInstance().mEditText?.requestFocus()
            // 安全键盘可见
            PayNumberKeyboardUtil.getInstance().mDialog?.show()
        }
        // Hiding zeroes the bottom margin; showing re-measures the keyboard and sets the margin to
        // its height.
        updateParentLayout(hidden)
    }
}
