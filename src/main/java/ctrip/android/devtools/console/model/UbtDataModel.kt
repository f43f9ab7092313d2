/*
 * Holds one logged event as mutable public Java fields: a type string, a key, a numeric value, a
 * timestamp, a pvid, a page name and a string-to-string data map. Every field has a default, so
 * the class can be built with no arguments and filled in field by field.
 */
package ctrip.android.devtools.console.model

import ctrip.foundation.ProguardKeep
import java.util.HashMap

@ProguardKeep
class UbtDataModel(
    @JvmField var ubtType: String = "",
    @JvmField var ubtKey: String = "",
    @JvmField var ubtValue: Double = 0.0,
    @JvmField var ubtTs: Long = 0L,
    @JvmField var pvid: Long = 0L,
    @JvmField var page: String = "",
    @JvmField var ubtData: Map<String, String> = HashMap<String, String>()) {
    /**
     * String values the ubtType field can be compared against.
     */
    companion object{
        public const val traceType: String = "Trace" //单次一级事件
        public const val devTraceType: String = "DevTrace" //单次二级事件
        public const val metricType: String = "Metric" //多次耗时
        public const val monitorType: String = "Monitor" //单次耗时
        public const val errorType: String = "Error" //错误事件

        public const val pvType: String = "PageView" //pvid
        public const val actionType: String = "Action" //打点事件
        public const val exposureType: String = "Exposure" //曝光事件
        public const val hybridType: String = "Hybrid" //H5
    }
}
