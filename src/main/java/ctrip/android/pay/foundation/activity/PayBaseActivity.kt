/*
 * Base activity for pay pages that logs create, new-intent and destroy events, hides the soft
 * keyboard on configuration changes and tracks whether the page is resumed. Callers register
 * new-intent listeners and resume listeners. Each new intent and each resume is offered to every
 * registered listener of that kind. A listener that returns true is treated as done and is
 * dropped, so it runs once. New-intent listeners are released in onDestroy.
 */
package ctrip.android.pay.foundation.activity

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.pay.foundation.listener.NewIntentListener
import ctrip.android.pay.foundation.listener.PayOnResumeListener
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.foundation.imm.CtripInputMethodManager
import java.util.concurrent.CopyOnWriteArrayList

open class PayBaseActivity : CtripBaseActivity() {
    /**
     * Created lazily by addOnNewIntentListener and nulled in onDestroy. A copy-on-write list lets
     * onNewIntent remove entries while it iterates a snapshot.
     */
    @JvmField
    protected var mIntentListeners: CopyOnWriteArrayList<NewIntentListener>? = null
    /**
     * True only between onResume and onPause.
     */
    protected var mResumed = false
    /**
     * Private and without a remove method, so entries leave only when their onResumeHandle returns
     * true.
     */
    private val mResumeCallbacks = ArrayList<PayOnResumeListener>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PayLogUtil.payLogDevTrace("o_pay_activity_lifecycle_create", this.javaClass.simpleName)
    }

    /** Pay pages report themselves under one page code. */
    override fun getPageCode(): String = "pay_main"

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        PayLogUtil.payLogDevTrace("o_pay_activity_lifecycle_newIntent", this.javaClass.simpleName)
        // A listener that returns true is removed. One that returns false stays for the next
        // intent.
        mIntentListeners?.let {
            for (listener in it) {
                val handle = listener.onNewIntentHandle(intent)
                if (handle) {
                    mIntentListeners?.remove(listener)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        mResumed = true
        // The iterator's remove is used because removing from an ArrayList while looping over it
        // would throw.
        val iterator = mResumeCallbacks.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().onResumeHandle()) {
                iterator.remove()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        mResumed = false
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        CtripInputMethodManager.hideSoftInput(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        PayLogUtil.payLogDevTrace("o_pay_activity_lifecycle_destroy", this.javaClass.simpleName)
        // A listener added after this point creates a fresh list.
        mIntentListeners?.clear()
        mIntentListeners = null
    }

    fun addOnNewIntentListener(listener: NewIntentListener?) {
        if (listener == null) return
        // addIfAbsent ignores a listener that is already registered.
        val listeners = mIntentListeners ?: CopyOnWriteArrayList<NewIntentListener>().also { mIntentListeners = it }
        listeners.addIfAbsent(listener)
    }

    fun removeOnNewIntentListener(listener: NewIntentListener?) {
        mIntentListeners?.remove(listener)
    }

    fun addOnResumeListener(listener: PayOnResumeListener?) {
        // Null and duplicate listeners, judged by equals, are ignored.
        if (listener != null && !mResumeCallbacks.contains(listener)) {
            mResumeCallbacks.add(listener)
        }
    }
}
