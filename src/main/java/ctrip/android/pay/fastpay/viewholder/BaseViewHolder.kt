/*
 * Wraps an optional ViewStub so it inflates at most once. initRootView stores the inflated root
 * and passes it to the subclass's initViews. Subclasses decide when to call it from refreshView.
 */
package ctrip.android.pay.fastpay.viewholder

import android.view.View
import android.view.ViewStub

/**
 * viewStub的包装holder
 */
abstract class BaseViewHolder(
    private val mViewStub: ViewStub?
) {
    var rootView: View? = null
        private set
    protected var isInflate = false

    /**
     * Initialize view holder
     */
    fun initRootView() {
        if (isInflate) {
            return
        }

        // The flag is set only by the stub's inflate listener. With a null stub it stays false,
        // and initViews receives null.
        mViewStub?.setOnInflateListener { stub, inflated ->
            isInflate = true
        }
        rootView = mViewStub?.inflate()
        initViews(rootView)
    }

    abstract fun initViews(rootView: View?)

    abstract fun refreshView()

}
