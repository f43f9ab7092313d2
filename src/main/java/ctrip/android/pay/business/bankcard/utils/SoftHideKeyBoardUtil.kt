/*
 * Watches the activity's content FrameLayout through a global layout listener and treats the
 * keyboard as open when the visible frame is more than a quarter shorter than the recorded content
 * height. On open it shrinks the content view and sets the top margin of each
 * PayBaseInputHalfFragment's custom view to the lost height. On close it restores both and fires a
 * one-shot callback armed by setCloseState(true). windowHeight, contentHeight and isInit live in
 * the companion, so fragments can read them and see whether a util already exists;
 * removeGlobalLayoutListener or clear resets them.
 */
package ctrip.android.pay.business.bankcard.utils

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.pay.business.R
import ctrip.android.pay.business.bankcard.fragment.PayBaseInputHalfFragment
import ctrip.android.pay.business.fragment.PayBaseHalfScreenFragment
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.common.view.dialog.CtripDialogHandleEvent

/**
 * @功能 仅用于解决 Half Fragment 的键盘弹起、收起相关逻辑。
 */
class SoftHideKeyBoardUtil(activity: CtripBaseActivity){

    private var mChildOfContent: View? = null

    /**
     * Last visible height handled; layout passes that report the same height are ignored.
     */
    private var usableHeightPrevious: Int = 0

    /**
     * Set only when the content view has LinearLayout params; otherwise its height is left alone
     * and only the fragment margins change.
     */
    private var frameLayoutParams: LinearLayout.LayoutParams? = null

    private var mListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * True until the first layout callback records the content height as the no-keyboard baseline.
     */
    private var isfirst: Boolean = false


    private var mCloseState: Boolean = false

    private var mCloseEvent: CtripDialogHandleEvent? = null
    /** Runs once the keyboard has closed (after setCloseState(true)). */
    fun setCloseEventCallback(closeEvent: CtripDialogHandleEvent?) {
        mCloseEvent = closeEvent
    }

    fun setCloseState(closeState: Boolean){
        mCloseState = closeState
    }


    init {

        val content = activity.findViewById<View>(android.R.id.content) as? FrameLayout
        isfirst = true
        // Measured height at construction; 0 if the content view is not yet measured or is not a
        // FrameLayout.
        windowHeight = content?.measuredHeight ?: 0
        mChildOfContent = content
        mListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (isfirst) {
                    contentHeight = mChildOfContent?.height ?:0
                    isfirst = false
                }
                possiblyResizeChildOfContent(activity)
            }
        }
        mChildOfContent?.viewTreeObserver?.addOnGlobalLayoutListener(mListener)

        frameLayoutParams = mChildOfContent?.layoutParams as? LinearLayout.LayoutParams

        isInit = true
    }

    companion object {
        //窗口的高度不变
        var windowHeight = 0
        //可视区域高度
        var contentHeight = 0

        var isInit = false

        /**
         * 清理缓存
         */
        fun clear(){
            PayLogUtil.payLogDevTrace("o_pay_softhidekeyboardutil_clear")
            SoftHideKeyBoardUtil.isInit = false
            SoftHideKeyBoardUtil.windowHeight = 0
            SoftHideKeyBoardUtil.contentHeight = 0
        }

    }


    private fun possiblyResizeChildOfContent(activity: CtripBaseActivity?) {
        val usableHeightNow = computeUsableHeight()
        if (usableHeightNow != usableHeightPrevious) {
            // Example: content 1800px and visible 1000px gives a difference of 800, which is above
            // 450, so the keyboard counts as open and the height becomes 1000px.
            val heightDifference = SoftHideKeyBoardUtil.contentHeight - usableHeightNow
            if (heightDifference > contentHeight / 4) {
                //说明 支付软键盘弹起
                frameLayoutParams?.height = SoftHideKeyBoardUtil.contentHeight - heightDifference
                activity?.supportFragmentManager?.fragments?.forEach {
                    if(it is PayBaseInputHalfFragment){
                        updateInputLayoutParams(it, heightDifference)
                    }
                }
            } else {
                // keyboard probably just became hidden
                //说明 支付软键盘收起
                frameLayoutParams?.height = SoftHideKeyBoardUtil.contentHeight

                activity?.supportFragmentManager?.fragments?.forEach {
                    if(it is PayBaseInputHalfFragment){
                        resetInputLayoutParams(it)
                    }
                }

                // Fires only once for each setCloseState(true) call.
                if(mCloseState){
                    mCloseState = false
                    mCloseEvent?.callBack()
                }
            }
            // The relayout triggers another global layout, but the height check then finds no
            // change and stops there.
            mChildOfContent?.requestLayout()
            usableHeightPrevious = usableHeightNow
        }
    }


    fun isSoftKeyboardShow(): Boolean{
        val usableHeightNow = computeUsableHeight()
        // Uses the same quarter-of-content threshold as the layout listener.
        return SoftHideKeyBoardUtil.contentHeight - usableHeightNow > SoftHideKeyBoardUtil.contentHeight / 4
    }

    fun resetParentView(){
        if (isSoftKeyboardShow()) {
            frameLayoutParams?.height = SoftHideKeyBoardUtil.contentHeight
            mChildOfContent?.requestLayout()
        }

    }



    fun updateInputLayoutParams(it: Fragment, marginTop: Int) {
        if(it is PayBaseHalfScreenFragment)
            it.getPayRootView()?.findViewById<View?>(R.id.pay_fl_custom_view)?.let{
                (it.layoutParams as RelativeLayout.LayoutParams).topMargin = marginTop
                // Setting the same params again makes the view lay out again with the new margin.
                it.layoutParams = it.layoutParams
            }
    }

    fun resetInputLayoutParams(it: Fragment) {
        if(it is PayBaseHalfScreenFragment)
            it.getPayRootView()?.findViewById<View?>(R.id.pay_fl_custom_view)?.let{
                (it.layoutParams as RelativeLayout.LayoutParams).topMargin = 0
                it.layoutParams = it.layoutParams
            }
    }


    fun removeGlobalLayoutListener() {
        // Guarded so that calls after the first do nothing.
        if(mListener != null){
            mChildOfContent?.viewTreeObserver?.removeOnGlobalLayoutListener(mListener)
            mListener = null
            isfirst = false
            isInit = false
            windowHeight = 0
            contentHeight = 0
            mCloseState = false
            mCloseEvent = null
        }
    }

    private fun computeUsableHeight(): Int {
        val r = Rect()
        mChildOfContent?.getWindowVisibleDisplayFrame(r)
        // Height of the visible window area, which shrinks while the keyboard covers part of the
        // screen.
        return r.bottom - r.top
    }
}
