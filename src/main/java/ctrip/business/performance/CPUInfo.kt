package ctrip.business.performance

/**
 * CPU信息
 * */
data class CPUInfo(
    val coreCount: Int,
    val cpuCoreInfo: List<CPUCoreInfo>,
    val manufacturer: String = "",
    val model: String = ""
)
