/*
 * Runs a payment screen whose behavior lives in a proxy object. onCreate reads a key from the
 * launching intent and looks up an IPayActivityProxy stored under it in PayDataStore. Each later
 * lifecycle callback calls the base class and then forwards to that proxy. If no proxy is found,
 * only the base work runs. onDestroy removes the stored entry.
 */
package ctrip.android.pay.business.activity

import android.content.Intent
import android.os.Bundle
import ctrip.android.pay.foundation.activity.CtripPayBaseActivity2
import ctrip.android.pay.foundation.data.PayDataStore

class CRNPayActivity : CtripPayBaseActivity2() {
    companion object {
        const val ACTIVITY_CLASS_NAME = "ACTIVITY_CLASS_NAME"
    }

    private var activityProxy: IPayActivityProxy? = null
    private var className: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        className = intent.getStringExtra(ACTIVITY_CLASS_NAME)
        // The as? cast gives null when nothing is stored under the key or the value is another
        // type.
        activityProxy = PayDataStore.getValue(className) as? IPayActivityProxy
        activityProxy?.onCreate(this, savedInstanceState, intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        activityProxy?.onNewIntent(this, intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        activityProxy?.onActivityResult(this, requestCode, resultCode, data)
    }

    override fun onPause() {
        super.onPause()
        activityProxy?.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        activityProxy?.onResume(this)
    }

    override fun onDestroy() {
        // The proxy runs its teardown before super.onDestroy, while the activity is still alive.
        activityProxy?.onDestroy(this)
        super.onDestroy()
        if (activityProxy != null && !className.isNullOrBlank()) {
            PayDataStore.removeValue(className)
        }
    }
}
