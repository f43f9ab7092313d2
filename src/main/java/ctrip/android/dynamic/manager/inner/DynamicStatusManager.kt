/*
 * Holds one process-wide load status in a volatile field that any thread can read or replace.
 * isLoading treats downloading, download success and loading as in progress. changeStatus
 * overwrites the status with no check on the previous state.
 */
package ctrip.android.dynamic.manager.inner

import ctrip.android.dynamic.status.DynamicLoadStatus

object DynamicStatusManager {

    /**
     * Volatile makes each write visible to other threads; there is no lock.
     */
    @Volatile
    private var status: DynamicLoadStatus = DynamicLoadStatus.STATUS_IDLE

    /**
     * 当前是否在进行加载
     */
    fun isLoading(): Boolean {
        // Any status other than these three counts as not loading.
        return status == DynamicLoadStatus.STATUS_DOWNLOADING ||
                status == DynamicLoadStatus.STATUS_DOWNLOAD_SUCCESS ||
                status == DynamicLoadStatus.STATUS_LOADING
    }

    /**
     * 获取当前状态
     */
    fun getStatus(): DynamicLoadStatus {
        return status
    }

    /**
     * 修改状态
     */
    fun changeStatus(newStatus: DynamicLoadStatus) {
        status = newStatus
    }
}
