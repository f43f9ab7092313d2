/*
 * Passes data maps to registered consumers. registerConsumer adds a listener to a copy-on-write
 * set, and accept gives the same map to each one in turn. applyVTreeReBuild puts a node in a
 * WeakReference inside a map typed rebuildTree and then broadcasts that map.
 */
package ctrip.foundation.ubt

import androidx.core.util.Consumer
import ctrip.foundation.util.LogUtil
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArraySet

object CollectFoundationDataManager {
    private val consumers: MutableSet<Consumer<Map<String, Any>>> = CopyOnWriteArraySet()

    val COLLECT_BACK_MAP: Map<String, String> = mapOf("type" to "back")

    val COLLECT_REBUILD_TREE_MAP: Map<String, String> = mapOf("type" to "rebuildTree")

    val COLLECT_REFER_CONFIG: Map<String, String> = mapOf("type" to "referConfig")

    fun registerConsumer(consumer: Consumer<Map<String, Any>>) {
        consumers.add(consumer)
    }

    fun accept(data: Map<String, Any>) {
        if (consumers.isEmpty()) return
        try {
            for ((_, value) in consumers.withIndex()) {
                value.accept(data)
            }
        } catch (e: Exception) {
            LogUtil.e("CollectFoundationDataManager", "accept error", e)
        }
    }

    fun applyVTreeReBuild(node: Any) {
        val vTreeMap = HashMap<String, Any>(COLLECT_REBUILD_TREE_MAP)
        vTreeMap["node"] = WeakReference(node)
        accept(vTreeMap)
    }
}
