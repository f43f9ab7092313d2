/*
 * Holds frame counts, hitch rates and scroll timings as Long fields of one immutable value object,
 * and as a data class it derives equality, hashCode, toString and copy from all fifteen fields.
 */
package ctrip.business.performance.hitch

data class CTMonitorFrameInfo(
        val jankFrameCount: Long,
        val blockFrameCount: Long,
        val totalFrameCount: Long,
        val scrollFrameCount: Long,
        val frozenFrameCount: Long,
        val dropFrameCount: Long,
        val drawHitchRate: Long,
        val scrollHitchRate: Long,
        val drawTimeMs: Long,
        val scrollTimeMs: Long,
        val scrollOverrunMs: Long,
        val scrollBlockMs: Long,
        val scrollFrozenMs: Long,
        val maxContinuousDropCount: Long,
        val drop3Count: Long,
)
