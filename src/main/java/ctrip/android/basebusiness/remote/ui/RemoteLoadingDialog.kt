/*
 * Wraps RemoteLoadManager's load of one bundle in a dialog whose text shows the download
 * percentage. load starts the request but does not show the dialog, so the caller shows it. Each
 * callback is passed on to the caller's listener, and the load result also closes the dialog.
 */
package ctrip.android.basebusiness.remote.ui

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.widget.TextView
import ctrip.android.basebusiness.remote.IRemoteLoadListener
import ctrip.android.basebusiness.remote.RemoteLoadManager
import ctrip.android.basebusiness.remote.bean.RemoteLoadResult
import ctrip.android.basebusiness.remote.status.RemoteLoadStatus
import ctrip.foundation.util.threadUtils.ThreadUtils

/** Shows a bundle's load progress while it downloads and installs; closes when the load ends. */
class RemoteLoadingDialog(context: Context, private val bundleName: String, private val listener: IRemoteLoadListener?) :
    Dialog(context) {

    private val text = TextView(context).apply {
        gravity = Gravity.CENTER
        setPadding(48, 48, 48, 48)
        setText("$bundleName 加载中…")
    }

    init {
        setContentView(text)
        // Not cancelable, so the back key or an outside tap cannot close it; only a load result
        // does.
        setCancelable(false)
    }

    fun load() {
        RemoteLoadManager.getInstance().loadRemoteBundle(context, bundleName, object : IRemoteLoadListener {
            override fun onLoadResult(result: RemoteLoadResult, name: String, errorMessage: String?, data: String?) {
                // Dismiss is posted to the UI thread, while the caller's listener is told on
                // whatever thread the loader calls back on.
                ThreadUtils.runOnUiThread { dismiss() }
                listener?.onLoadResult(result, name, errorMessage, data)
            }

            override fun onStatusChange(status: RemoteLoadStatus, name: String, errorMessage: String?, data: String?) {
                listener?.onStatusChange(status, name, errorMessage, data)
            }

            override fun onDownloadProgress(progress: Float) {
                // toInt truncates, so 42.9 shows as 42%.
                ThreadUtils.runOnUiThread { text.text = "$bundleName 加载中… ${progress.toInt()}%" }
                listener?.onDownloadProgress(progress)
            }
        })
    }
}
