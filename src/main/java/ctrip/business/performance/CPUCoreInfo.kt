package ctrip.business.performance

/**
 * CPU核心信息
 * */
data class CPUCoreInfo(
    val maxFreq: Float,
    val info: Map<String, String>
)
