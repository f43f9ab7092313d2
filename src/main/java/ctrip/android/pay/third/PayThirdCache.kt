/*
 * Keeps created third-party pay tasks by type name. Each task is held only through a
 * WeakReference, so a task that nothing else references can be collected. get then returns null,
 * and PayThirdFactory builds a new task.
 */
package ctrip.android.pay.third

import java.lang.ref.WeakReference

object PayThirdCache {
    private val taskMap = mutableMapOf<String, WeakReference<IPayThirdTask>>()

    fun put(key: String?, value: IPayThirdTask?) {
        if (key != null && value != null) {
            taskMap[key] = WeakReference(value)
        }
    }

    fun get(key: String?): IPayThirdTask? {
        if (key == null) {
            return null
        }
        if (taskMap.containsKey(key)) {
            return taskMap[key]?.get()
        }
        return null
    }

    fun removeAll() {
        taskMap.clear()
    }
}
