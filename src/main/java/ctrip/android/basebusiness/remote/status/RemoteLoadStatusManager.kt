/*
 * Relays remote-load events to an optional listener: a failure or a success each sends a status
 * change and then a final result, and download progress passes straight through. A null listener
 * turns every call into a no-op.
 */
package ctrip.android.basebusiness.remote.status

import ctrip.android.basebusiness.remote.IRemoteLoadListener
import ctrip.android.basebusiness.remote.bean.RemoteLoadError
import ctrip.android.basebusiness.remote.bean.RemoteLoadResult

object RemoteLoadStatusManager {
    /**
     * Only the error's message is passed on, so a null error gives a null message in both
     * callbacks; data goes unchanged to both.
     */
    fun loadFailed(remoteLoadListener: IRemoteLoadListener?, name: String, loadError: RemoteLoadError?, data: String? = null) {
        loadStatusChange(remoteLoadListener, RemoteLoadStatus.STATUS_FAILED, name, loadError?.message, data)
        remoteLoadListener?.onLoadResult(RemoteLoadResult.RESULT_FAILED, name, loadError?.message, data)
    }

    fun loadSuccess(remoteLoadListener: IRemoteLoadListener?, name: String) {
        // Success always reports the fixed text "Load Success" as the message and sends no data.
        loadStatusChange(remoteLoadListener, RemoteLoadStatus.STATUS_SUCCESS, name, "Load Success")
        remoteLoadListener?.onLoadResult(RemoteLoadResult.RESULT_SUCCESS, name, "Load Success")
    }

    fun loadStatusChange(remoteLoadListener: IRemoteLoadListener?, status: RemoteLoadStatus,
                         name: String, errorMessage: String? = null, data: String? = null) {
        remoteLoadListener?.onStatusChange(status, name, errorMessage, data)
    }

    fun downloadProgressUpdate(remoteLoadListener: IRemoteLoadListener?, progress: Float) {
        remoteLoadListener?.onDownloadProgress(progress)
    }

}
