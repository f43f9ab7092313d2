/*
 * Looks up a plugin by id through a static lookup method that is found by reflection on a class
 * loaded by name. The result is kept only when it implements the interface that matches the id.
 * Callers therefore get a typed reporter or null.
 */
package ctrip.flipper.plugin

import ctrip.flipper.business.IHttpInfoReporter
import ctrip.flipper.business.IRNProfileReporter

object CTFlipperPluginManager {

    @JvmStatic
    fun getPlugin(id: String): Any? {
        // Only "CTHttp" and "CTRNProfile" are recognized. Any other id returns null without doing
        // any reflection.
        return when (id) {
            "CTHttp" -> {
                val httpInfoReporter = getPluginByReflect(id)
                if (httpInfoReporter is IHttpInfoReporter) {
                    httpInfoReporter
                } else {
                    null
                }
            }
            "CTRNProfile" -> {
                val reporter = getPluginByReflect(id)
                 reporter as? IRNProfileReporter

            }
            else -> null
        }
    }

    private fun getPluginByReflect(id: String): Any? {
        // If the class or method is missing, or the call itself throws, the stack trace is printed
        // and null is returned.
        return try {
            return Class.forName("ctrip.android.triptools.TripToolPluginManager")
                .getDeclaredMethod("getTripToolPlugin", String::class.java)
                .invoke(null, id)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
