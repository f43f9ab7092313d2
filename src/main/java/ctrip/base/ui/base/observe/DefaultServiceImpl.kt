/*
 * An Observer that passes every value it receives to pureObservable.dispatchValue.
 */
package ctrip.base.ui.base.observe

import androidx.lifecycle.Observer

open class DefaultServiceImpl<T>(val pureObservable: PureObservable<T>) : Observer<T> {
    override fun onChanged(t: T) {
        pureObservable.dispatchValue(t)
    }
}
