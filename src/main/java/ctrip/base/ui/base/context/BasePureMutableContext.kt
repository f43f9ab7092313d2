package ctrip.base.ui.base.context

import android.content.Context
import android.content.ContextWrapper
import android.view.LayoutInflater

/**
 * BasePureContext over a base that may be null; the layout inflater is bound to this wrapper
 * once a base is there.
 */
open class BasePureMutableContext(
    base: Context? = null
) : ContextWrapper(base) {
    private var layoutInflater: LayoutInflater? = null

    override fun getSystemService(name: String): Any? {
        if (Context.LAYOUT_INFLATER_SERVICE == name && baseContext != null) {
            return layoutInflater ?: LayoutInflater.from(baseContext).cloneInContext(this)
                .also { layoutInflater = it }
        }
        return super.getSystemService(name)
    }

    open fun onDestroy() {
    }
}
