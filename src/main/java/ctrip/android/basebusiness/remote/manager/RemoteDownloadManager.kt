/*
 * Adds an MD5 check to the shared RemoteHttpManager download. The zip is fetched asynchronously,
 * the saved file's digest is compared with the md5 the caller expects, and the outcome goes to an
 * IRemoteDownloadListener. A single instance is created lazily by the Holder object on the first
 * getInstance call. Callbacks run on the HTTP client's callback thread, not on the caller's
 * thread.
 */
package ctrip.android.basebusiness.remote.manager

import ctrip.android.basebusiness.remote.bean.RemoteLoadError
import ctrip.android.basebusiness.remote.util.RemoteFileUtil
import java.io.File

/* 模块下载管理类 */
class RemoteDownloadManager private constructor() {

    private val httpManager: RemoteHttpManager = RemoteHttpManager.getInstance()

    companion object {
        @JvmStatic
        fun getInstance(): RemoteDownloadManager {
            return Holder.INSTANCE
        }
    }

    private object Holder {
        val INSTANCE = RemoteDownloadManager()
    }

    fun downloadZip(saveDirPath: String, url: String, md5: String, remoteDownloadListener: IRemoteDownloadListener?) {
        httpManager.httpDownloadZip(url, saveDirPath, object : RemoteHttpManager.OnHttpDownloadListener {
            override fun onSuccess(filePath: String) {
                val file = File(filePath)
                // The check uses exact string equality, so md5 must match RemoteFileUtil.md5's
                // output format, including letter case. A missing file or a mismatch reports
                // ERROR_MD5_CHECK_FAILED, and the downloaded file is left on disk.
                if (file.exists() && md5 == RemoteFileUtil.md5(file)) {
                    // 如果远程库 md5 和 zip md5 一致，则下载成功
                    remoteDownloadListener?.downloadSuccess(filePath)
                } else {
                    remoteDownloadListener?.downloadFailed(RemoteLoadError.ERROR_MD5_CHECK_FAILED.message)
                }
            }

            override fun onDownloading(progress: Float) {
                remoteDownloadListener?.downloadProgress(progress)
            }

            override fun onFailed(message: String?) {
                remoteDownloadListener?.downloadFailed(message)
            }
        })
    }

    interface IRemoteDownloadListener {
        fun downloadSuccess(zipFilePath: String)

        fun downloadProgress(progress: Float) {}

        fun downloadFailed(message: String?)
    }
}
