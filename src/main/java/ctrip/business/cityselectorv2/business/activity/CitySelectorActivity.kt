/*
 * Hosts the city selector in its own screen. start stores the config in a static map under a
 * timestamp key and puts only that key in the intent. onCreate looks the config up, builds a
 * CitySelectorContext and fills the window with a CitySelectorWidget. onDestroy drops the entry
 * once the activity is finishing, and finish and key presses are also handed to the context's
 * activityDelegateService.
 */
package ctrip.business.cityselectorv2.business.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.ViewGroup

import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.business.cityselectorv2.base.business.root.CitySelectorContext
import ctrip.business.cityselectorv2.config.CitySelectorConfig

class CitySelectorActivity : CtripBaseActivity() {

    private var selectorContext: CitySelectorContext? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val config = getConfig()
        // Without a config there is nothing to show, so the activity closes at once and
        // selectorContext stays null.
        if (config == null) {
            finish()
            return
        }
        // Configs are needed until the selector is finished, so this one is removed when the
        // activity is destroyed while finishing.
        val context = CitySelectorContext(this, config)
        selectorContext = context
        val selectorLayout = CitySelectorWidget(context)
        selectorLayout.setLayoutParams(
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        setContentView(selectorLayout)
    }

    private fun getConfig(): CitySelectorConfig? {
        // Returns null when there is no intent, when the tag is null or empty, or when the map
        // holds nothing under the tag.
        intent?.let {
            val tag = it.getStringExtra(KEY_TAG)
            return if (!tag.isNullOrEmpty()) {
                return get(tag)
            } else {
                null
            }
        }
        return null
    }

    override fun finish() {
        super.finish()
        // Runs after the platform finish, and only if onCreate got far enough to set
        // selectorContext.
        selectorContext?.activityDelegateService?.onFinish()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing) {
            // The tag stays in the intent when the activity is recreated, so getConfig finds the
            // same entry until this final removal.
            intent?.getStringExtra(KEY_TAG)?.let { remove(it) }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // If the service consumes the key first, both the default handling and onKeyDownAfter are
        // skipped.
        if (selectorContext?.activityDelegateService?.onKeyDownBefore(keyCode, event) == true) {
            return true
        }
        val onKeyDown = super.onKeyDown(keyCode, event)
        selectorContext?.activityDelegateService?.onKeyDownAfter(keyCode, event)
        return onKeyDown
    }

    override fun getPageCode(): String {
        return "10650165246"
    }

    companion object {
        private const val KEY_TAG = "tag"
        private val configMap = HashMap<String, CitySelectorConfig>()

        @Synchronized
        fun put(key: String, value: CitySelectorConfig) {
            configMap[key] = value
        }

        @Synchronized
        fun get(key: String) = configMap[key]

        @Synchronized
        fun clear() = configMap.clear()

        @Synchronized
        private fun remove(key: String) = configMap.remove(key)

        @JvmStatic
        fun start(context: Activity, config: CitySelectorConfig) {
            val key = System.currentTimeMillis().toString()
            configMap[key] = config
            context.startActivity(Intent(context, CitySelectorActivity::class.java).apply {
                putExtra(KEY_TAG, key)
            })
        }
    }
}
