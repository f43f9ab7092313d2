/*
 * Acts as a host activity whose behavior comes from an IPayActivityProxy. The launcher stores that
 * proxy in PayDataStore under a key and passes the key in the ACTIVITY_PROXY_CLASS_NAME intent
 * extra. onCreate looks the proxy up once. After that, each lifecycle callback forwards to the
 * proxy after the base class handler, except save and destroy, which call the proxy before it.
 * Without a proxy, only the base behavior runs. On destroy the store entry is removed, so the
 * stored proxy serves one activity instance.
 */
package ctrip.android.pay.business.activity

import android.content.Intent
import android.os.Bundle
import com.ctrip.apm.uiwatch.UIWatchIgnore
import ctrip.android.pay.foundation.activity.CtripPayBaseActivity2
import ctrip.android.pay.foundation.data.PayDataStore

@UIWatchIgnore
open class CtripPayActivity : CtripPayBaseActivity2() {
    protected var activityProxy: IPayActivityProxy? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Defaults to true when the intent or the extra is missing.
        isKeyBackAble =this.intent?.getBooleanExtra("is_keybackable", true) ?: true
        className = intent.getStringExtra(CLASS_NAME)
        // A missing key, or a stored value of another type, leaves the proxy null and every
        // forward below is skipped.
        activityProxy = PayDataStore.getValue(className) as? IPayActivityProxy
       if (activityProxy != null) {
            activityProxy!!.onCreate(this, savedInstanceState, intent)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (activityProxy != null) {
            activityProxy!!.onNewIntent(this, intent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (activityProxy != null) {
            activityProxy!!.onActivityResult(this, requestCode, resultCode, data)
        }
    }

    override fun onPause() {
        super.onPause()
        if (activityProxy != null) {
            activityProxy!!.onPause(this)
        }
    }

    override fun onResume() {
        super.onResume()
        if (activityProxy != null) {
            activityProxy!!.onResume(this)
        }
    }

    /**
     * The proxy writes into outState before super saves the bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        if (activityProxy != null) {
         activityProxy!!.onSaveInstanceState(outState)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        if (activityProxy != null) {
            activityProxy!!.onDestroy(this)
        }
       // The entry is removed only when a proxy was found and the key is not blank.
       if (activityProxy != null) {
           if (!className.isNullOrBlank()) {
            PayDataStore.removeValue(className)
            }
        }
        super.onDestroy()
    }

    private var className: String? = null

    companion object {
        /**
         * Intent extra key that carries the PayDataStore key of the proxy.
         */
        const val CLASS_NAME = "ACTIVITY_PROXY_CLASS_NAME"
    }
}
