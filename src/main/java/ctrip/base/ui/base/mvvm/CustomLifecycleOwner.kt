/*
 * A LifecycleOwner whose state is driven by callers through setCurrentState. That method forwards
 * an event to the LifecycleRegistry only if it is a legal next step from the last accepted event,
 * which is stored in currentLifecycleEvent. Repeated or out-of-order events are dropped silently,
 * so the registry only ever receives a well-formed sequence. getCurrentEvent exposes the last
 * accepted event.
 */
package ctrip.base.ui.base.mvvm

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

open class CustomLifecycleOwner : LifecycleOwner {

    /**
     * The registry is built during construction with this owner as its source.
     */
    protected val lifecycleRegistry = LifecycleRegistry(this)

    /**
     * Null until ON_CREATE is accepted; once it is ON_DESTROY, no branch below accepts any further
     * event.
     */
    protected var currentLifecycleEvent: Lifecycle.Event? = null

    fun getCurrentEvent() = currentLifecycleEvent

    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    fun setCurrentState(event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> {
                // ON_CREATE is accepted only once, as the very first event.
                if (currentLifecycleEvent == null) {
                    currentLifecycleEvent = Lifecycle.Event.ON_CREATE
                    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
                }
            }
            Lifecycle.Event.ON_START -> {
                // Start is allowed after create or after a stop, so the owner can be restarted:
                // CREATE, START, STOP, START are all accepted.
                if (currentLifecycleEvent == Lifecycle.Event.ON_CREATE
                    || currentLifecycleEvent == Lifecycle.Event.ON_STOP) {
                    currentLifecycleEvent = Lifecycle.Event.ON_START
                    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
                }
            }
            Lifecycle.Event.ON_RESUME -> {
                if (currentLifecycleEvent == Lifecycle.Event.ON_START
                    || currentLifecycleEvent == Lifecycle.Event.ON_PAUSE) {
                    currentLifecycleEvent = Lifecycle.Event.ON_RESUME
                    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
                }
            }
            Lifecycle.Event.ON_PAUSE -> {
                // Pause only follows resume; a second ON_PAUSE in a row is dropped.
                if (currentLifecycleEvent == Lifecycle.Event.ON_RESUME) {
                    currentLifecycleEvent = Lifecycle.Event.ON_PAUSE
                    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
            }
            Lifecycle.Event.ON_STOP -> {
                // Stop may follow pause, or follow start directly when the owner was never
                // resumed.
                if (currentLifecycleEvent == Lifecycle.Event.ON_PAUSE
                    || currentLifecycleEvent == Lifecycle.Event.ON_START) {
                    currentLifecycleEvent = Lifecycle.Event.ON_STOP
                    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                }
            }
            Lifecycle.Event.ON_DESTROY -> {
                // Destroy only follows stop or a bare create, so RESUME then DESTROY is dropped;
                // the caller must send PAUSE and STOP first.
                if (currentLifecycleEvent == Lifecycle.Event.ON_STOP
                    || currentLifecycleEvent == Lifecycle.Event.ON_CREATE) {
                    currentLifecycleEvent = Lifecycle.Event.ON_DESTROY
                    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                }
            }
            else -> {
            }
        }
    }
}
