/*
 * Reports file storage statistics as a UBT metric and deletion records as a log line.
 * traceStatisticsInfo packs the totals, a clear flag and optional directory lists into a map sent
 * with the total as the metric value. traceDeleteRecord serializes its record to JSON text for
 * CTLogUtil. Neither keeps state between calls.
 */
package ctrip.foundation.filestorage.util

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray

import ctrip.foundation.util.CTLogUtil
import ctrip.foundation.util.UBTLogUtil

import kotlin.jvm.JvmStatic

object CTFileStorageTraceUtil {

    private const val KEY_O_FILE_STORAGE_MANAGER_STATISTICS_INFO = "o_file_storage_manager_statistics_info"
    private const val CONTENT_KEY_ORIGINAL_TOTAL = "originalTotal"
    private const val CONTENT_KEY_TOTAL = "total"
    private const val CONTENT_KEY_IS_CLEAR = "isClear"
    private const val CONTENT_KEY_LARGE_DIRS = "largeDirs"
    private const val CONTENT_KEY_TOP_DIRS = "topDirs"

    /**
     * Internal labels share the value sandbox and external ones sdcard, so these constants tell
     * only internal from external storage apart.
     */
    const val PATH_INTERNAL_ROOT = "sandbox"
    const val PATH_INTERNAL_FILE = "sandbox"
    const val PATH_INTERNAL_CACHE = "sandbox"
    const val PATH_EXTERNAL_FILE = "sdcard"
    const val PATH_EXTERNAL_CACHE = "sdcard"
    const val PATH_TOTAL = "total"

    @JvmStatic
    fun traceStatisticsInfo(originalTotal: Long, total: Long, isClear: Boolean, largeDirs: JSONArray?, topDirs: JSONArray?) {
        val map: MutableMap<String, Any> = HashMap()
        map[CONTENT_KEY_ORIGINAL_TOTAL] = originalTotal
        map[CONTENT_KEY_TOTAL] = total
        map[CONTENT_KEY_IS_CLEAR] = isClear
        // Null or empty arrays leave the key out of the map entirely instead of sending an empty
        // list.
        if (largeDirs != null &&  largeDirs.isNotEmpty()) {
            map[CONTENT_KEY_LARGE_DIRS] = largeDirs
        }

        if (topDirs != null && topDirs.isNotEmpty()) {
            map[CONTENT_KEY_TOP_DIRS] = topDirs
        }

        // total is sent both as the metric value and under the total key in the map.
        UBTLogUtil.logMetric(KEY_O_FILE_STORAGE_MANAGER_STATISTICS_INFO, total, map)
    }

    private const val KEY_O_FILE_STORAGE_MANAGER_DELETE_RECORD = "o_file_storage_manager_delete_record"
    private const val CONTENT_KEY_DELETE_RECORD = "deleteRecord"

    @JvmStatic
    fun traceDeleteRecord(deleteRecord: JSONArray?) {
        val map: MutableMap<String, Any> = HashMap()
        // A null record leaves the map empty, so the log text becomes value == {}.
        deleteRecord?.let {
            map[CONTENT_KEY_DELETE_RECORD] = it
        }

        CTLogUtil.logInfo(KEY_O_FILE_STORAGE_MANAGER_DELETE_RECORD, "value == ${JSON.toJSONString(map)}")
    }
}
