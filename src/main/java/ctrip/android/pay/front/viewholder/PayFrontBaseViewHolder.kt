/*
 * Builds the front payment half-screen by filling three LinearLayouts in a container: order info
 * on top, subclass-supplied content in the middle and a swappable bottom verification area, with
 * an agreement view appended to the container itself. The constructor resolves the shared view
 * model and mounts everything at once, so the subclass provider methods run inside the base
 * constructor, before subclass property initializers. The bottom holder is replaced through
 * refreshBottomViewHolder, either directly or built by PayFrontFactory from a policy number. Each
 * replacement posts Pair(true, false) to currentVerifyTypeChanged, which initRootViewListener
 * observes to resize the fragment for the soft keyboard and refresh the title.
 */
package ctrip.android.pay.front.viewholder

import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import ctrip.android.pay.R
import ctrip.android.pay.business.bankcard.viewholder.IPayBaseViewHolder
import ctrip.android.pay.business.fragment.PayHalfFragmentUtil
import ctrip.android.pay.business.fragment.view.PayBottomView
import ctrip.android.pay.business.fragment.view.PayCustomTitleView
import ctrip.android.pay.business.fragment.view.PayHalfScreenView
import ctrip.android.pay.business.verify.PayNumberKeyboardTransiUtil
import ctrip.android.pay.business.view.PayMaxHeightLinearLayout
import ctrip.android.pay.foundation.util.PayAnimationUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.front.factory.PayFrontFactory
import ctrip.android.pay.front.viewmodel.PayFrontHomeViewModel
import ctrip.android.pay.interceptor.IPayInterceptor
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.viewholder.PayFrontOrderInfoViewHolder
import ctrip.foundation.FoundationContextHolder

/**
 * 基础金额展示，点击事件处理
 * (1) 底部支付金额区域信息
 * (2) 支付方式信息
 */
abstract class PayFrontBaseViewHolder {

    /**
     * Null when activity is null; then verify-type notifications and observation are skipped.
     */
    protected val currentViewModel: PayFrontHomeViewModel?

    private val container: PayMaxHeightLinearLayout
    val activity: FragmentActivity?
    val cacheBean: PaymentCacheBean?
    var topViewHolder: PayFrontOrderInfoViewHolder
    /**
     * The bottom holder currently mounted in bottomView; only refreshBottomViewHolder replaces it.
     */
    var bottomViewHolder: AbstractPayViewHolder? = null
    var bottomView: LinearLayout? = null
    val payFrontInvocation: IPayInterceptor.Data?

    constructor(cacheBean: PaymentCacheBean?, activity: FragmentActivity?, container: PayMaxHeightLinearLayout, payFrontInvocation: IPayInterceptor.Data?) {
        this.activity = activity
        this.container = container
        this.cacheBean = cacheBean
        this.payFrontInvocation = payFrontInvocation
        // Scoped to the activity, so every holder and fragment of that activity shares one
        // PayFrontHomeViewModel instance.
        currentViewModel = activity?.let {
            ViewModelProvider(it).get(PayFrontHomeViewModel::class.java)
        }
        topViewHolder = PayFrontOrderInfoViewHolder(activity, FoundationContextHolder.context, cacheBean)
        // Must run last because it reads container and topViewHolder, which are assigned above.
        initViewHolder()
    }

    protected fun providerTopViewHolder(): IPayBaseViewHolder? {
        return topViewHolder
    }

    abstract fun providerBottomViewHolder(): AbstractPayViewHolder?

    abstract fun providerContentViewHolder(): IPayBaseViewHolder?

    abstract fun providerAgreementViewHolder(): IPayBaseViewHolder?

    protected fun mountView(containView: LinearLayout?, holder: IPayBaseViewHolder?) {
        // A null holder, or a holder whose initView returns null, adds nothing.
        holder?.initView()?.let { holderView ->
            containView?.addView(holderView)
        }
    }

    private fun initViewHolder() {
        // The layout must contain these ids; topView and centerView are dereferenced without null
        // checks.
        val topView = container.findViewById<LinearLayout>(R.id.payv2_linear_front_top_view)
        val centerView = container.findViewById<LinearLayout>(R.id.payv2_linear_front_content_view)
        bottomView = container.findViewById(R.id.payv2_linear_front_bottom_view)
        // Clearing first keeps a reused container from showing duplicate children.
        if (topView.childCount > 0) {
            topView.removeAllViews()
        }
        if (centerView.childCount > 0) {
            centerView.removeAllViews()
        }
        mountView(topView, providerTopViewHolder())
        mountView(centerView, providerContentViewHolder())

        // Routed through refreshBottomViewHolder so logging, keyboard display and the degrade
        // listener also apply to the first bottom holder.
        refreshBottomViewHolder(providerBottomViewHolder())

        // Added after the three sections, so the agreement view comes last in the container.
        mountView(container, providerAgreementViewHolder())
    }

    open fun updataView() {
        topViewHolder.refreshView()
    }

    open fun clearSmsCode(){
        bottomViewHolder?.clearViewData()
    }

    fun initRootViewListener(mRootView: PayHalfScreenView?) {
        // Seeding the value means the observer fires once when it becomes active; second = false
        // skips the animations.
        currentViewModel?.currentVerifyTypeChanged?.value = Pair(true, false)

        activity?.let {
            currentViewModel?.currentVerifyTypeChanged?.observe (it
            ) { isChange ->
                if (isChange.second) {
                    // When second is true, the root fades out over 160 ms and fillAfter keeps it
                    // hidden while the layout changes.
                    val closeAnimation: Animation =
                        PayAnimationUtil.buildOverlayCloseAnimation(
                            160L
                        )
                    closeAnimation.fillAfter = true
                    mRootView?.startAnimation(closeAnimation)
                }
                updateParentLayout()
                if (isChange.second) {
                    // The 160 ms delay matches the close animation, so the 240 ms open animation
                    // starts once the root is hidden.
                    mRootView?.postDelayed(Runnable {
                        val openAnimation: Animation =
                            PayAnimationUtil.buildOverlayOpenAnimation(240L)
                        mRootView.startAnimation(openAnimation)
                    }, 160L)
                }
                updateTitleView(mRootView?.titleView)
            }
        }
    }

    private fun updateTitleView(titleView: PayCustomTitleView?) {
        titleView?.let {
            // Title and right text come from the pair's first values, with "" when missing; the
            // click runs the right-info pair's second lambda, if any.
            it.setTitle(providerBottomViewHolder()?.getTitleInfo()?.first ?: "")
            it.setRightText(providerBottomViewHolder()?.getTitleRightInfo()?.first ?: "")
            titleView.setCustomViewClickListener {
                providerBottomViewHolder()?.getTitleRightInfo()?.second?.invoke()
            }
        }
    }

    private fun updateParentLayout(isHide: Boolean = false) {
        // With a keyboard holder and not hidden, the half-screen fragment's bottom margin becomes
        // the keyboard dialog's height, measured with unspecified specs (0, 0); otherwise the
        // margin is reset to 0.
        if (providerBottomViewHolder()?.hasSoftKeyboard() == true && !isHide) {
            PayNumberKeyboardTransiUtil.softDialogView?.let { view ->
                view.measure(0, 0)
                val curFragment =
                    PayHalfFragmentUtil.getHalfHomeFragment(activity?.supportFragmentManager)
                (curFragment?.view?.layoutParams as? FrameLayout.LayoutParams)?.bottomMargin =
                    view.measuredHeight
            }
        } else {
            val curFragment =
                PayHalfFragmentUtil.getHalfHomeFragment(activity?.supportFragmentManager)
            (curFragment?.view?.layoutParams as? FrameLayout.LayoutParams)?.bottomMargin = 0
        }
    }


    fun onHiddenChanged(hidden: Boolean) {
        // Only holders that use the soft keyboard react to visibility changes.
        if (providerBottomViewHolder()?.hasSoftKeyboard() != true) return
        if (hidden) {
            // Hiding clears the typed input and hides the keyboard dialog; showing refocuses the
            // edit text and reopens the dialog.
            PayLogUtil.payLogDevTrace("o_pay_lose_focus_clear_input")
            providerBottomViewHolder()?.clearViewData()
            PayNumberKeyboardTransiUtil.softDialog?.hide()
        } else {
            PayNumberKeyboardTransiUtil.softEditTextView?.requestFocus()
            PayNumberKeyboardTransiUtil.softDialog?.show()
        }
        // Passing hidden makes a hidden screen drop the keyboard margin to 0.
        updateParentLayout(hidden)

    }

    /**
     * 刷新底部支付区
     */
    fun refreshBottomViewHolder(validatePolicy: Int,
                                isStartFace: Boolean = false, isDegrade: Boolean = false,
                                oldVerifyType: String = "") {
        // The factory builds the holder from the policy; the overload below assigns it again and
        // mounts it.
        bottomViewHolder = PayFrontFactory.create(validatePolicy,
            activity,
            cacheBean,
            payFrontInvocation,
            isStartFace,
            isDegrade, oldVerifyType)
        refreshBottomViewHolder(bottomViewHolder)
    }

    /**
     *  刷新主页底部view
     * @param viewHolder 新的holder
     */
    fun refreshBottomViewHolder(viewHolder: AbstractPayViewHolder?) {
        PayLogUtil.payLogDevTrace("o_pay_front_changeVerify", "${viewHolder?.javaClass?.name ?: ""}")
        // Parsed as (childCount ?: 0) > 0, so a missing bottomView skips the clear.
        if (bottomView?.childCount ?: 0 > 0) {
            bottomView?.removeAllViews()
        }
        bottomViewHolder = viewHolder

        mountView(bottomView, viewHolder)
        // A keyboard holder shows the keyboard immediately and reserves its height as the bottom
        // margin.
        if (viewHolder?.hasSoftKeyboard()==true) {
            onHiddenChanged(false)
        }
        // A downgrade swaps in a new holder with isDegrade = true; a null policy becomes 0 and a
        // null old type becomes "".
        bottomViewHolder?.setChangeDegradeVerifyLinstener { policy, oldType ->
            // policy 3 starts face verification
            val isStartFace =  policy == 3
            refreshBottomViewHolder(policy ?: 0, isStartFace, true, oldType ?: "")
        }
        // Lets the observer set up in initRootViewListener relayout and retitle for the new
        // holder.
        currentViewModel?.currentVerifyTypeChanged?.value = Pair(true, false)

    }

    /**
     * Does nothing unless the bottom holder's view is a PayBottomView.
     */
    fun showBottomLoading() {
        (bottomViewHolder?.getView() as? PayBottomView)?.showPayInfoLoadingViewAndStartAnim()
    }

    fun hideBottomLoading() {
        (bottomViewHolder?.getView() as? PayBottomView)?.hidePayInfoLoadingViewAndStopAnim()
    }

    /**
     * Recycles only the view returned by providerAgreementViewHolder.
     */
    open fun onDestroy() {
        providerAgreementViewHolder()?.getView()?.let {
            ViewUtil.recycleView(it)
        }
    }
}
