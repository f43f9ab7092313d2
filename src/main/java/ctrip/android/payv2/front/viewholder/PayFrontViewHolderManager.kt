/*
 * Builds the front payment half-screen from four view holders: order info, CRN content, a bottom
 * verification holder picked by PayFrontFactory from cacheBean's validatePolicy, and the
 * agreement. Construction creates them, mounts their views into the container's sections and ties
 * the content holder to the activity lifecycle. Installment JSON is turned into a single stage
 * entry and coupon list on cacheBean. A verification-type flag in the activity-scoped view model
 * drives re-layout, an optional close/open animation and a title refresh. Hiding or showing the
 * page hides or restores the number keyboard and the bottom margin it needs.
 */
package ctrip.android.payv2.front.viewholder

import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.alibaba.fastjson.JSON
import ctrip.android.pay.business.bankcard.viewholder.IPayBaseViewHolder
import ctrip.android.pay.business.fragment.PayHalfFragmentUtil
import ctrip.android.pay.business.fragment.view.PayCustomTitleView
import ctrip.android.pay.business.fragment.view.PayHalfScreenView
import ctrip.android.pay.business.verify.PayNumberKeyboardTransiUtil
import ctrip.android.pay.business.view.PayMaxHeightLinearLayout
import ctrip.android.pay.foundation.server.model.FncCouponInfoModel
import ctrip.android.pay.foundation.server.model.StageInformationModel
import ctrip.android.pay.foundation.util.PayAnimationUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.payv2.R
import ctrip.android.payv2.front.factory.PayFrontFactory
import ctrip.android.payv2.front.viewmodel.PayFrontHomeViewModel
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.view.viewholder.PayFrontAgreementViewHolder
import ctrip.android.payv2.view.viewholder.PayFrontCRNViewHolder
import ctrip.android.payv2.view.viewholder.PayFrontOrderInfoViewHolder
import ctrip.android.payv2.view.viewmodel.FrontInstallmentInfoModel
import ctrip.foundation.FoundationContextHolder
import org.json.JSONObject

class PayFrontViewHolderManager(
    val cacheBean: PaymentCacheBean?,
    val activity: FragmentActivity?,
    private val container: PayMaxHeightLinearLayout
) {

    lateinit var topViewHolder: PayFrontOrderInfoViewHolder

    lateinit var contentViewHolder: PayFrontCRNViewHolder

    var bottomViewHolder: AbstractPayViewHolder? = null

    lateinit var agreementViewHolder: PayFrontAgreementViewHolder

    /**
     * Scoped to the activity, so it is null without an activity, and the flag write and observer
     * setup then do nothing.
     */
    private val currentViewModel = activity?.run {
        ViewModelProvider(this)[PayFrontHomeViewModel::class.java]
    }

    init {
        topViewHolder = PayFrontOrderInfoViewHolder(activity, FoundationContextHolder.context, cacheBean)
        contentViewHolder = PayFrontCRNViewHolder(activity, FoundationContextHolder.context, cacheBean)
        bottomViewHolder = PayFrontFactory.create(cacheBean?.validatePolicy, activity, cacheBean)
        agreementViewHolder = PayFrontAgreementViewHolder(activity, FoundationContextHolder.context, cacheBean)
        // Resets the selection to the default pay info before any view is built and mounted.
        cacheBean?.let {
            cacheBean.selectPayInfo = cacheBean.defaultPayInfo
        }
        initViewHolder()
        // The content holder is registered for lifecycle events only when an activity exists.
        activity?.lifecycle?.addObserver(contentViewHolder)
    }

    private fun initViewHolder() {
        val topView = container.findViewById<LinearLayout>(R.id.payv2_linear_front_top_view)
        val contentView = container.findViewById<LinearLayout>(R.id.payv2_linear_front_content_view)
        val bottomView = container.findViewById<LinearLayout>(R.id.payv2_linear_front_bottom_view)

        mountView(topView, topViewHolder)
        mountView(contentView, contentViewHolder)
        mountView(bottomView, bottomViewHolder)
        // The agreement view goes straight onto the outer container, after its existing children.
        mountView(container, agreementViewHolder)
    }

    /**
     * Nothing is added when the holder is null (the factory may return null) or when initView
     * yields null.
     */
    private fun mountView(container: LinearLayout, viewHolder: IPayBaseViewHolder?) {

        viewHolder?.initView()?.let {
            container.addView(it)
        }
    }

    fun updateInstallmentInfo(jsonObject: JSONObject) {

        cacheBean?.frontInstallmentInfoModel = JSON.parseObject(jsonObject.toString(), FrontInstallmentInfoModel::class.java)

        // Clearing first leaves the list with exactly one entry, status 1, after this method.
        cacheBean?.stageInfoModel?.stageInformationList?.clear()

        val stageInfomationModel = StageInformationModel().also({
            it.status = 1
        })

        // A blank stageCount leaves the entry's count unset; "6" gives 6, and a non-numeric value
        // makes toInt throw NumberFormatException.
        cacheBean?.frontInstallmentInfoModel?.stageCount?.takeUnless {
            it.isBlank()
        }?.let {
            stageInfomationModel.stageCount = it.toInt()
        }

        cacheBean?.stageInfoModel?.stageInformationList?.add(stageInfomationModel)

        // Coupons are replaced by a one-element list only when couponInfo is present; otherwise
        // earlier coupons stay.
        cacheBean?.frontInstallmentInfoModel?.couponInfo?.also { coupon ->
            val couponList: ArrayList<FncCouponInfoModel> = ArrayList()
            couponList.add(coupon)
            cacheBean?.stageInfoModel?.coupons = couponList
        }
    }

    /**
     * Only the top and agreement sections are refreshed; content and bottom holders are left
     * alone.
     */
    fun updataView() {
        topViewHolder.refreshView()
        agreementViewHolder.refreshView()
    }

    /**
     * 监听验证方式变化,刷新布局和标题
     */
    fun initRootViewListener(mRootView: PayHalfScreenView?) {
        // Set before observing, so the observer receives this value once active and lays out and
        // titles the page without animating, because second is false.
        currentViewModel?.currentVerifyTypeChanged?.value = Pair(true, false)

        activity ?: return

        currentViewModel?.currentVerifyTypeChanged?.observe(activity, { pair ->
            if (pair.second) {
                // A 160 ms close animation holds its end state through fillAfter; the 240 ms open
                // animation is posted 160 ms later, so it starts once the close ends.
                val animOut = PayAnimationUtil.buildOverlayCloseAnimation(160)
                animOut?.fillAfter = true
                mRootView?.startAnimation(animOut)
            }
            updateParentLayout()
            if (pair.second) {
                mRootView?.postDelayed({
                    mRootView.startAnimation(PayAnimationUtil.buildOverlayOpenAnimation(240))
                }, 160)
            }
            updateTitleView(mRootView?.titleView)
        })
    }

    private fun updateTitleView(titleView: PayCustomTitleView?) {
        titleView ?: return
        // Missing titles become empty strings; the click listener looks up titleRightInfo when
        // clicked, so later changes take effect.
        titleView.setTitle(bottomViewHolder?.titleInfo?.first ?: "")
        titleView.setRightText(bottomViewHolder?.titleRightInfo?.first ?: "")
        titleView.setCustomViewClickListener {
            bottomViewHolder?.titleRightInfo?.second?.invoke()
        }
    }

    private fun updateParentLayout(isHide: Boolean = false) {
        // With a keyboard and not hiding, the dialog view is measured with 0 specs (unspecified),
        // and its height becomes the half-screen fragment's bottom margin; otherwise the margin
        // goes back to 0.
        if (bottomViewHolder?.hasSoftKeyboard() == true && !isHide) {
            PayNumberKeyboardTransiUtil.getSoftDialogView()?.also({
                it.measure(0, 0)
            })?.let {
                val content = PayHalfFragmentUtil.getHalfHomeFragment(activity?.supportFragmentManager)?.view
                if (content?.layoutParams is FrameLayout.LayoutParams) {
                    (content.layoutParams as FrameLayout.LayoutParams?)?.bottomMargin = it.measuredHeight
                }
            }
        } else {
            val content = PayHalfFragmentUtil.getHalfHomeFragment(activity?.supportFragmentManager)?.view
            if (content?.layoutParams is FrameLayout.LayoutParams) {
                (content.layoutParams as FrameLayout.LayoutParams?)?.bottomMargin = 0
            }
        }
    }

    /**
     * 监听页面变化,把与键盘相关的事件隐藏掉
     */
    fun onHiddenChanged(hidden: Boolean) {
        // Only bottom holders that use the soft keyboard react to visibility changes.
        if (bottomViewHolder?.hasSoftKeyboard() != true) {
            return
        }
        // Hiding clears typed input and hides the keyboard dialog; showing refocuses its edit text
        // and shows it again.
        if (hidden) {
            PayLogUtil.payLogDevTrace("o_pay_lose_focus_clear_input")
            bottomViewHolder?.clearViewData()
            PayNumberKeyboardTransiUtil.getSoftDialog()?.hide()
        } else {
            PayNumberKeyboardTransiUtil.getSoftEditTextView()?.requestFocus()
            PayNumberKeyboardTransiUtil.getSoftDialog()?.show()
        }
        // Passing hidden as isHide zeroes the margin when hidden and restores the keyboard height
        // when shown.
        updateParentLayout(hidden)
    }

}
