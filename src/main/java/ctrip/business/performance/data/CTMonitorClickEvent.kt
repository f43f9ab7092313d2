/*
 * Holds one click record: time in milliseconds, token, optional xPath and extra map.
 */
package ctrip.business.performance.data

data class CTMonitorClickEvent(
        val timeMs: Long,
        val token: String,
        val xPath: String?,
        val extra: Map<String, String>?
)
