// Stand-in for KotterKnife (Jake Wharton's Kotlin view binding), which no registry serves:
// the `by bindView(id)` delegate the app's custom views use, looking the child view up on first
// read and keeping it.
package kotterknife

import android.view.View
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

fun <V : View> View.bindView(id: Int): ReadOnlyProperty<View, V> = LazyView(id)

private class LazyView<V : View>(private val id: Int) : ReadOnlyProperty<View, V> {
    private var view: V? = null

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: View, property: KProperty<*>): V {
        return view ?: (thisRef.findViewById<View>(id) as? V
            ?: throw IllegalStateException("View ID $id for '${property.name}' not found.")).also { view = it }
    }
}
