/*
 * Callback contract for remote bundle loading: implementers must handle the final result, while
 * status changes and download progress have empty default bodies and may be left out.
 */
package ctrip.android.basebusiness.remote

import ctrip.android.basebusiness.remote.bean.RemoteLoadResult
import ctrip.android.basebusiness.remote.status.RemoteLoadStatus

interface IRemoteLoadListener {

    /**
     * 最终结果
     */
    fun onLoadResult(result: RemoteLoadResult, name: String, errorMessage: String?, data: String? = null)

    /**
     * 状态变更
     */
    fun onStatusChange(status: RemoteLoadStatus, name: String, errorMessage: String?, data: String? = null) {

    }

    /**
     * 下载进度变化
     */
    fun onDownloadProgress(progress: Float) {

    }

}
