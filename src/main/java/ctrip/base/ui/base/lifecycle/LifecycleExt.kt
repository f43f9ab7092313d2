/*
 * Helpers that attach a LifecycleEventObserver to a Lifecycle and forward its events to caller
 * lambdas or a Runnable. Each helper registers its observer at once and returns it, so the caller
 * can remove it earlier. The observer removes itself from the same Lifecycle on ON_DESTROY, or
 * after its one matching event.
 */
package ctrip.base.ui.base.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

val defaultLifecycleStub: () -> Unit = {

}

/**
 * 同步所有的LiftCycle方法，ON_DESTROY之后自动移除监听
 */
inline fun Lifecycle.doOnLifecycle(
    crossinline onCreate: () -> Unit = {},
    crossinline onStart: () -> Unit = {},
    crossinline onResume: () -> Unit = {},
    crossinline onPause: () -> Unit = {},
    crossinline onStop: () -> Unit = {},
    crossinline onDestroy: () -> Unit = {}
): LifecycleObserver {
    val observer = object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            when (event) {
                Lifecycle.Event.ON_CREATE -> onCreate()
                Lifecycle.Event.ON_START -> onStart()
                Lifecycle.Event.ON_RESUME -> onResume()
                Lifecycle.Event.ON_PAUSE -> onPause()
                Lifecycle.Event.ON_STOP -> onStop()
                Lifecycle.Event.ON_DESTROY -> {
                    onDestroy()
                    // Removes the observer from the Lifecycle it was added to, so it does not
                    // outlive the destroy callback.
                    this@doOnLifecycle.removeObserver(this)
                }
                else -> {
                }
            }
        }
    }
    // A LifecycleRegistry brings a newly added observer up to the current state, so callbacks for
    // events already passed can run during this call.
    addObserver(observer)
    return observer
}

/**
 * 当某个LiftCycle方法走过之后,只执行一次
 */
fun Lifecycle.doOnLifecycleOnce(runnable: Runnable, runEvent: Lifecycle.Event): LifecycleObserver {
    val observer = object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            // Other events are ignored; the first matching event runs the Runnable once and then
            // unregisters the observer.
            if (runEvent == event) {
                runnable.run()
                this@doOnLifecycleOnce.removeObserver(this)
            }
        }
    }
    addObserver(observer)
    return observer
}
