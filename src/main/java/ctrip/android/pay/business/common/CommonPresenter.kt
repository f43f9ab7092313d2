/*
 * Holds the view weakly by default, or strongly when isWeakReference is overridden to return
 * false. attachView ignores null, and onAttach runs only after a non-null view has been stored.
 * detachView clears both slots.
 */
package ctrip.android.pay.business.common

import java.lang.ref.Reference
import java.lang.ref.WeakReference

abstract class CommonPresenter<out V> {

    private var mView: V? = null
    private var mViewRef: Reference<@UnsafeVariance V>? = null

    val view: V?
        get() = if (isWeakReference()) mViewRef?.get() else mView

    fun isViewAttached(): Boolean {
        return view != null
    }

    fun attachView(view: @UnsafeVariance V?) {
        if (view != null) {
            if (isWeakReference()) {
                mViewRef = WeakReference(view)
            } else {
                mView = view
            }
            onAttach()
        }
    }

    open fun onAttach() {}

    open fun detachView() {
        mViewRef?.clear()
        mViewRef = null
        mView = null
    }

    // 界面持有Presenter时是否使用弱引用
    open fun isWeakReference(): Boolean {
        return true
    }

}
