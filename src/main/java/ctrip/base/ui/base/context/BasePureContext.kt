/*
 * A context wrapper whose layout inflater is cloned to this wrapper, so inflated views receive
 * this context; other services come from the base.
 */
package ctrip.base.ui.base.context

import android.content.Context
import android.content.ContextWrapper
import android.view.LayoutInflater

open class BasePureContext(
    base: Context
) : ContextWrapper(base) {
    /**
     * Created once in the constructor, so every inflater request on this wrapper returns the same
     * instance.
     */
    private val layoutInflater: LayoutInflater = LayoutInflater.from(baseContext).cloneInContext(this)

    override fun getSystemService(name: String): Any? {
        return if (Context.LAYOUT_INFLATER_SERVICE == name) layoutInflater
        else super.getSystemService(name)
    }
}
