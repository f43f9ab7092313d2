package ctrip.android.pay.foundation.util

import android.app.Activity
import android.app.Dialog
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Lazy view binding for the pay views: `val name: TextView by PayButterKnife.bindView(this, id)`.
 */
object PayButterKnife {

    fun <V : View> bindView(view: View, id: Int): ReadOnlyProperty<Any?, V> = Lazy { view.findViewById(id) }

    fun <V : View> bindView(activity: Activity, id: Int): ReadOnlyProperty<Any?, V> = Lazy { activity.findViewById(id) }

    fun <V : View> bindView(dialog: Dialog, id: Int): ReadOnlyProperty<Any?, V> = Lazy { dialog.findViewById(id) }

    fun <V : View> bindView(fragment: Fragment, id: Int): ReadOnlyProperty<Any?, V> = Lazy({ fragment.view }) { fragment.requireView().findViewById(id) }

    fun <V : View> bindView(holder: RecyclerView.ViewHolder, id: Int): ReadOnlyProperty<Any?, V> = Lazy { holder.itemView.findViewById(id) }

    /**
     * Binds against the object that holds the property (a view, activity, dialog, fragment or
     * view holder).
     */
    fun <V : View> bindView(id: Int): ReadOnlyProperty<Any?, V> = object : ReadOnlyProperty<Any?, V> {
        private var value: V? = null
        // The fragment's view the value was found in: a fragment back from the back stack has a new one.
        private var root: View? = null

        override fun getValue(thisRef: Any?, property: KProperty<*>): V {
            if (value == null || thisRef is Fragment && thisRef.view !== root) {
                root = (thisRef as? Fragment)?.view
                value = when (thisRef) {
                    is View -> thisRef.findViewById<V>(id)
                    is Activity -> thisRef.findViewById<V>(id)
                    is Dialog -> thisRef.findViewById<V>(id)
                    is Fragment -> thisRef.view?.findViewById<V>(id)
                    is RecyclerView.ViewHolder -> thisRef.itemView.findViewById<V>(id)
                    else -> null
                } ?: throw IllegalStateException("View for '${property.name}' not found.")
            }
            return value!!
        }
    }

    /** Finds the view once, and again whenever [key] gives another value than it gave then. */
    private class Lazy<V>(private val key: () -> Any? = { null }, private val finder: () -> V?) : ReadOnlyProperty<Any?, V> {
        private var value: V? = null
        private var foundWith: Any? = null

        override fun getValue(thisRef: Any?, property: KProperty<*>): V {
            if (value == null || key() !== foundWith) {
                foundWith = key()
                value = finder() ?: throw IllegalStateException("View for '${property.name}' not found.")
            }
            return value!!
        }
    }
}
