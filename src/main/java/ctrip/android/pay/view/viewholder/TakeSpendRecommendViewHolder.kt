/*
 * Keeps a payment screen's ScrollView scrolled to its bottom when a particular payment type is
 * selected. As an observer of selection updates, updateView handles the select, add and
 * load-complete events. If the cached selected pay type contains flag 512, it registers a one-shot
 * layout listener, and that listener posts a full scroll downward. initView builds an empty
 * placeholder View once, and getView only returns it, so getView yields null before initView runs.
 */
package ctrip.android.pay.view.viewholder

import android.view.View
import android.view.ViewTreeObserver
import android.widget.ScrollView
import ctrip.android.pay.business.bankcard.viewholder.IPayBaseViewHolder
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.interceptor.IPayInterceptor
import ctrip.android.pay.observer.PayDataObserver
import ctrip.android.pay.observer.UpdateSelectPayDataObservable
import ctrip.android.pay.view.viewmodel.PayInfoModel

/**
 * Both arguments may be null: a null scrollView turns every event into a no-op, and a null payData
 * or missing selection makes the check use pay type 0.
 */
class TakeSpendRecommendViewHolder(private val payData: IPayInterceptor.Data?, val scrollView: ScrollView?) : PayDataObserver(), IPayBaseViewHolder {
    private var view : View? = null
    override fun initView(): View? {
        // Created lazily, so repeated initView calls return the same empty View, built with the
        // fragment activity from payData as its context.
        if(view == null){
            view = View(payData?.fragmentActivity)
        }
        return view
    }

    override fun getView(): View? {
        return view
    }

    override fun updateView(observable: UpdateSelectPayDataObservable?, payInfoModel: PayInfoModel?) {
        // A null observable or any other event name falls through without action.
        when(observable?.event){
            "ISSELECT_EVENT","ADD_EVENT" -> {
                // The check reads the selection from the payment cache, not from the payInfoModel
                // argument.
                if(PaymentType.containPayType(payData?.paymentCacheBean?.selectPayInfo?.selectPayType ?: 0,512)){
                    if(scrollView != null){
                        // Scroll to the bottom once the next layout pass has finished
                        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(object :ViewTreeObserver.OnGlobalLayoutListener{
                            override fun onGlobalLayout() {
                                // Removing the listener first makes it fire once per event,
                                // otherwise every later layout pass would force the view back to
                                // the bottom.
                                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                                val width = scrollView.width
                                val height = scrollView.height

                                // Posting defers fullScroll until after this layout callback has
                                // returned.
                                this@TakeSpendRecommendViewHolder.scrollView.post(object : Runnable {
                                    override fun run() {
                                        this@TakeSpendRecommendViewHolder.scrollView.fullScroll(View.FOCUS_DOWN)
                                    }
                                })
                            }
                        })
                    }
                }
            }
            "TAKE_SPEND_LOAD_COMPLETE"->{
                // Repeats the one-shot bottom scroll from the selection branch, triggered here
                // when loading completes.
                if(PaymentType.containPayType(payData?.paymentCacheBean?.selectPayInfo?.selectPayType ?: 0,512)){
                    if(scrollView != null){
                        // Scroll to the bottom once the next layout pass has finished
                        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(object :ViewTreeObserver.OnGlobalLayoutListener{
                            override fun onGlobalLayout() {
                                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                                val width = scrollView.width
                                val height = scrollView.height

                                this@TakeSpendRecommendViewHolder.scrollView.post(object : Runnable {
                                    override fun run() {
                                        this@TakeSpendRecommendViewHolder.scrollView.fullScroll(View.FOCUS_DOWN)
                                    }
                                })
                            }
                        })
                    }
                }
            }
        }
    }

    /**
     * Does nothing here; scrolling is driven only by updateView.
     */
    override fun refreshView() {
    }
}
