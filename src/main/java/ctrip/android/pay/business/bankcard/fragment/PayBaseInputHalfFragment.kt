/*
 * Base half-screen fragment that adapts its layout to the soft keyboard. On create it switches the
 * window to adjust-resize and, if no SoftHideKeyBoardUtil is active yet, creates one bound to the
 * host activity. Sizing reads the window height that the util stores in its companion, keeping at
 * least DP_44 of window above the sheet. updateParentTopMargin pushes the parent view down by the
 * window height left over after layout. Hiding or destroying clears that margin or detaches the
 * util's listener.
 */
package ctrip.android.pay.business.bankcard.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.pay.business.R
import ctrip.android.pay.business.bankcard.utils.SoftHideKeyBoardUtil
import ctrip.android.pay.business.fragment.PayBaseHalfScreenFragment
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayViewUtil
import ctrip.common.view.dialog.CtripDialogHandleEvent

/**
 * @功能 半层 Fragment 基类 , 继承 PayBaseInputHalfFragment , 可直接使用键盘弹起、收起逻辑
 */
open abstract class PayBaseInputHalfFragment:PayBaseHalfScreenFragment(){

    @JvmField
    protected var mSoftHideKeyBoardUtil: SoftHideKeyBoardUtil? = null

    open fun getIsFullpager(): Boolean? = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = activity?.getWindow()?.getDecorView()
        activity?.getWindow()?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if(mWindowIsNeedWhiteColor && view != null){
            view.setBackgroundColor(PayResourcesUtil.getColor(R.color.white))
        }
        // Only the first fragment to run while no util is initialised owns one; later fragments
        // keep mSoftHideKeyBoardUtil null and rely on the shared static heights.
        if(!SoftHideKeyBoardUtil.isInit){
            PayLogUtil.payLogDevTrace("o_pay_softhidekeyboardutil_init")
            mSoftHideKeyBoardUtil = SoftHideKeyBoardUtil(activity as CtripBaseActivity)
            mSoftHideKeyBoardUtil?.setCloseState(false)
            // When the parent view is reset, the util restores the content height if the keyboard
            // is still showing.
            setResetParentViewCallBack(CtripDialogHandleEvent {
                mSoftHideKeyBoardUtil?.resetParentView()
            })
        }
        windowHeight = SoftHideKeyBoardUtil.windowHeight
        isInputView = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {//在此处重新设置高度
        super.onViewCreated(view, savedInstanceState)
        var contentheight = getContentHeight()
        // Example: with window 1920px, content 1900px and DP_44 at 132px, 20 < 132, so the height
        // becomes 1788px; skipped for full-page fragments or while the window height is still 0.
        if(getIsFullpager() == false && SoftHideKeyBoardUtil.windowHeight - getContentHeight() < PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_44) && SoftHideKeyBoardUtil.windowHeight > 0){
            contentheight = SoftHideKeyBoardUtil.windowHeight - PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_44)
        }
        // A content height of 0 means wrap content; otherwise the possibly capped height is used.
        getMRootView()?.let { it ->
            val params = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                if (getContentHeight() == 0) FrameLayout.LayoutParams.WRAP_CONTENT else contentheight)
            params.topMargin = getContentTopMargin()
            params.gravity = Gravity.BOTTOM
            it.layoutParams = params
        }
        updateParentTopMargin()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if(!hidden) updateParentTopMargin()
        else mParentView?.let { PayViewUtil.setTopMargin(it, 0) }
    }

    open fun isResetParentViewTopMargin() = false

    fun updateParentTopMargin(){
        // Posted so it runs after the current layout pass; the margin is window height minus
        // content height, never below DP_44.
        getMRootView()?.post {
            var minTopHeight = SoftHideKeyBoardUtil.windowHeight - getContentHeight()
            if(minTopHeight < PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_44)) minTopHeight = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_44)
            mParentView?.let { PayViewUtil.setTopMargin(it, minTopHeight) }
        }
    }

    override fun onDestroy() {
        // Subclasses opt in through isResetParentViewTopMargin to clear the margin before
        // teardown.
        if(isResetParentViewTopMargin()) mParentView?.let { PayViewUtil.setTopMargin(it, 0) }
        super.onDestroy()
        resetParentViewIfNeed();
    }

    override fun onDestroyView() {
        super.onDestroyView()
        resetParentViewIfNeed();
    }

    private fun resetParentViewIfNeed() {
        // Detaching also resets the shared heights and isInit, so the next fragment creates a
        // fresh util.
        mSoftHideKeyBoardUtil?.removeGlobalLayoutListener()
        mSoftHideKeyBoardUtil = null
    }



    protected fun getMSoftHideKeyBoardUtil(): SoftHideKeyBoardUtil? {
        return mSoftHideKeyBoardUtil
    }


    protected fun setMSoftHideKeyBoardUtil(mSoftHideKeyBoardUtil: SoftHideKeyBoardUtil?) {
        this.mSoftHideKeyBoardUtil = mSoftHideKeyBoardUtil
    }
}
