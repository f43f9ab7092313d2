/*
 * Keeps a blank spacer view at the end of linearLayout, inside scrollView, sized so the take-spend
 * block can be scrolled up to fill the screen. updateView drives everything from events. On a
 * selection or add event whose selected pay type contains flag 512, it waits 100 ms, sizes the
 * spacer to the scroll view height minus the take-spend view's height and bottom margin, and
 * scrolls down; otherwise it collapses the spacer. On load completion it waits for one layout pass
 * of the take-spend view and resizes again, also subtracting the notice height. Three boolean
 * fields carry state between these events and decide when scrolling happens.
 */
package ctrip.android.payv2.view.viewholder

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.ScrollView

import ctrip.android.pay.business.bankcard.viewholder.IPayBaseViewHolder
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.util.PayViewUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.payv2.interceptor.IPayInterceptor
import ctrip.android.payv2.observer.PayDataObserver
import ctrip.android.payv2.observer.UpdateSelectPayDataObservable
import ctrip.android.payv2.view.viewmodel.PayInfoModel

class TakeSpendRecommendViewHolder(private val payData: IPayInterceptor.Data, private val payTakeSpendViewHolder: TakeSpendPayTypeViewHolder?, val linearLayout: LinearLayout?, val scrollView: ScrollView?) : PayDataObserver(), IPayBaseViewHolder {

    /**
     * Set by the first selection-driven scroll; after that, selection events only resize the
     * spacer.
     */
    private var isScrollToTop: Boolean = false
    /**
     * Records a selection made before the first scroll, so the next load-complete event scrolls
     * down and then clears it.
     */
    private var isSelectedTakeSpend: Boolean = false
    private var spaceView: View? = null
    private var view: View? = null
    /**
     * True when the initial selection already contains flag 512; the first delayed resize uses it
     * once and clears it.
     */
    private var isDefaultSelectTakeSpend: Boolean = false

    init {
        // A missing selectPayType becomes 0, which leaves this flag false.
        this.isDefaultSelectTakeSpend = PaymentType.containPayType(payData?.paymentCacheBean?.selectPayInfo?.selectPayType ?: 0, 512)
    }

    override fun getView(): View? {
        return view
    }

    override fun initView(): View? {
        if (view == null)
            // Returns a bare empty View; the visible spacer is added to linearLayout separately.
            view = View(payData?.fragmentActivity)

        return view
    }

    override fun refreshView() {

    }

    override fun updateView(`object`: UpdateSelectPayDataObservable?, t: PayInfoModel?) {
        val event = `object`?.event
        when (event) {
            "ISSELECT_EVENT", "ADD_EVENT" -> {
                val selectType = payData.paymentCacheBean?.selectPayInfo?.selectPayType ?: 0
                if (!PaymentType.containPayType(selectType, 512)) {
                    updateSpaceView(0)
                } else {
                    // The 100 ms delay gives layout time to measure before the heights are read.
                    scrollView?.postDelayed(object : Runnable {
                        override fun run() {
                            val scrollViewHeight = scrollView?.measuredHeight ?: 0
                            // Example: scroll view 1200 px, take-spend view 700 px and bottom
                            // margin 20 px give 480 px.
                            val spaceHeight = scrollViewHeight - (payTakeSpendViewHolder?.view?.measuredHeight
                                    ?: 0) - (if (payTakeSpendViewHolder?.view != null) PayViewUtil.getBottomMargin(payTakeSpendViewHolder.view!!) else 0)
                            var finalSpaceHeight = spaceHeight
                            if (isDefaultSelectTakeSpend) {
                                isDefaultSelectTakeSpend = false
                                // Removes a further 10 dp and 15 dp plus the notice height; at
                                // density 2 that is 50 px plus the notice. Smooth scrolling is
                                // turned off for this first jump.
                                finalSpaceHeight = finalSpaceHeight - ViewUtil.dp2px(payData?.fragmentActivity, 10) - ViewUtil.dp2px(payData?.fragmentActivity, 15) - getPayNoticeViewHolderHeight()
                                scrollView?.isSmoothScrollingEnabled = false
                            } else {
                                if (!isScrollToTop) {
                                    isSelectedTakeSpend = true
                                }
                                scrollView?.isSmoothScrollingEnabled = true
                            }
                            updateSpaceView(finalSpaceHeight)
                            if (!isScrollToTop) {
                                isScrollToTop = true
                                // Posting runs the scroll after the spacer's new layout params are
                                // applied.
                                scrollView?.post { scrollView.fullScroll(View.FOCUS_DOWN) }
                            }
                        }
                    }, 100)
                }
            }
            "TAKE_SPEND_SELECT_STAGES" -> {

            }
            "TAKE_SPEND_LOAD_COMPLETE" -> {
                if (payTakeSpendViewHolder == null) return
                val selfView = payTakeSpendViewHolder?.view ?: return
                selfView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // Removing the listener first makes this run for a single layout pass
                        // only.
                        selfView.viewTreeObserver.removeOnGlobalLayoutListener(this)

                        val width = selfView.width
                        val height = selfView.height
                        val scrollViewHeight = scrollView?.measuredHeight ?: 0
                        val spaceHeight = scrollViewHeight - (payTakeSpendViewHolder?.view?.measuredHeight
                                ?: 0) - (if (payTakeSpendViewHolder?.view != null) PayViewUtil.getBottomMargin(payTakeSpendViewHolder.view!!) else 0)
                        val spaceHeightWithNotice = spaceHeight - getPayNoticeViewHolderHeight()
                        updateSpaceView(spaceHeightWithNotice)

                        // isScrollToTop is not set here, so every load-complete event scrolls
                        // until a selection event sets it.
                        if (isSelectedTakeSpend || !isScrollToTop) {
                            isSelectedTakeSpend = false
                            scrollView?.post { scrollView.fullScroll(View.FOCUS_DOWN) }
                        }
                    }
                })
            }
        }
    }

    // Filler view below the take-spend block so that it can be scrolled up to fill the screen
    private fun updateSpaceView(height: Int): View? {

        if (spaceView == null) {
            spaceView = View(payData.fragmentActivity)
            // Negative heights clamp to 0, e.g. when the take-spend view is taller than the scroll
            // view. The spacer is created on the first call and appended at the end of
            // linearLayout.
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, if (height < 0) 0 else height)
            linearLayout?.addView(spaceView, params as ViewGroup.LayoutParams)
        } else if (spaceView != null) {
            val layoutParams = spaceView!!.layoutParams as? ViewGroup.LayoutParams
            // Later calls reuse the same spacer and reassign its params so the new height takes
            // effect.
            layoutParams?.height = if (height < 0) 0 else height
            if (layoutParams != null) {
                spaceView!!.layoutParams = layoutParams
            }
        }
        return spaceView
    }

    private fun getPayNoticeViewHolderHeight(): Int {
        // Returns 0 when there is no notice holder, or when its instructionView is missing or not
        // visible.
        val holder = payData?.ordinaryPayViewHolders?.ordinaryPayNoticeViewHolder() as? OrdinaryPayNoticeViewHolder
        var height = 0
        val isVisible = holder != null && holder.instructionView != null && holder.instructionView?.visibility == View.VISIBLE
        val paddingBottom = if (holder != null && holder.view != null) holder.view!!.paddingBottom else 0
        if (isVisible) {
            // A visible notice counts with the measured height of the holder's whole view.
            height += if (holder != null && holder.view != null) holder.view!!.measuredHeight else paddingBottom
        }
        return height
    }

}
