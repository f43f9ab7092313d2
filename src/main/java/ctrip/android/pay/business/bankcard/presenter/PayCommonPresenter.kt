/*
 * Base presenter that holds its context through a WeakReference, so the presenter does not keep it
 * alive; isAttached reports whether it is still reachable.
 */
package ctrip.android.pay.business.bankcard.presenter

import java.lang.ref.Reference
import java.lang.ref.WeakReference

abstract class PayCommonPresenter<T> : ILifeCyclePresenter {
    @Suppress("UNCHECKED_CAST")
    val t: T
        get() = mRef?.get() as T
    private var mRef: Reference<T>?

    constructor(r: T) {
        mRef = WeakReference(r)
    }

    val attached: T?
        get() = mRef?.get()

    val isAttached: Boolean
        get() = mRef?.get() != null

    override fun onResume() {}
    override fun onPause() {}
    override fun onStop() {}
    /**
     * After this runs, mRef is null, so isAttached stays false.
     */
    override fun onDestroy() {
        if (mRef != null) {
            mRef!!.clear()
        }
        mRef = null
    }
}
