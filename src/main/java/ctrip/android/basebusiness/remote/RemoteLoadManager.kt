/*
 * Loads a named remote bundle in one of two ways: from an already unpacked local copy, or by
 * downloading a zip, unpacking it and installing its native libraries and dex. Progress and
 * outcome go to an IRemoteLoadListener through RemoteLoadStatusManager, in the order idle,
 * downloading, unzip, install, then success or failure. One shared instance is reached through
 * getInstance, and the class holds no fields of its own. The dialog entry point hands the listener
 * to RemoteLoadingDialog, shows it and then asks it to load.
 */
package ctrip.android.basebusiness.remote

import android.content.Context
import ctrip.android.basebusiness.remote.bean.RemoteLoadError
import ctrip.android.basebusiness.remote.manager.RemoteDownloadManager
import ctrip.android.basebusiness.remote.manager.RemoteInstallManager
import ctrip.android.basebusiness.remote.status.RemoteLoadStatus
import ctrip.android.basebusiness.remote.status.RemoteLoadStatusManager
import ctrip.android.basebusiness.remote.ui.RemoteLoadingDialog
import ctrip.android.basebusiness.remote.util.RemoteDataUtil
import ctrip.android.basebusiness.remote.util.RemoteFileUtil
import ctrip.foundation.FoundationLibConfig

/**
 * 动态加载管理类
 */
class RemoteLoadManager {

    companion object {

        @JvmStatic
        fun getInstance(): RemoteLoadManager {
            // The nested Holder object is initialised on first access, so the single instance is
            // created on the first getInstance call.
            return Holder.instance
        }

    }

    private object Holder {
        val instance = RemoteLoadManager()
    }

    /**
     * 远程加载(下载加载,带弹窗)
     */
    fun loadRemote(context: Context?, bundleName: String?, remoteLoadListener: IRemoteLoadListener?) {
        // A null context or a null or empty name fails at once with a parameter error, reported
        // under an empty name since no usable one exists.
        if (context == null || bundleName.isNullOrEmpty()) {
            RemoteLoadStatusManager.loadFailed(remoteLoadListener, "", RemoteLoadError.ERROR_PARAM_ERROR)
            return
        }
        showLoadingDialog(context, bundleName, remoteLoadListener)
    }

    /**
     * 获取本地是否有缓存包
     */
    fun loadLocal(context: Context?, bundleName: String?): Boolean {
        if (context == null || bundleName.isNullOrEmpty()) {
            return false
        }
        // The lookup takes the bundle name plus the same decoded constant that the download path
        // uses; an empty result means no successfully unpacked copy was found.
        val unzipDirPath = RemoteDataUtil.getSuccessRemoteUnzipDirPath(
            bundleName, RemoteDataUtil.decodeBase64Str("NDliMWFiOGJhYjgzY2NlNzI5NzU3ZjE5ODQ1NzI3Zjc=")
        )
        if (unzipDirPath.isEmpty()) {
            return false
        }
        //so安装
        if (!RemoteInstallManager.getInstance().nativeLibsInstall(context, unzipDirPath)) {
            // A failed native-library install returns before dex is tried, and the caller gets
            // only false, with no listener to say why.
            return false
        }
        //dex安装
        if (!RemoteInstallManager.getInstance().dexInstall(context, unzipDirPath)) {
            return false
        }
        // True only when a local copy exists and both installs succeeded.
        return true
    }


    /**
     * 远程加载(下载zip并加载)
     */
    fun loadRemoteBundle(context: Context?, bundleName: String?, remoteLoadListener: IRemoteLoadListener?) {
        if (context == null || bundleName.isNullOrEmpty()) {
            RemoteLoadStatusManager.loadFailed(remoteLoadListener, "", RemoteLoadError.ERROR_PARAM_ERROR)
            return
        }
        //启动
        RemoteLoadStatusManager.loadStatusChange(remoteLoadListener, RemoteLoadStatus.STATUS_IDLE, bundleName)
        //下载保存目录
        val abi = FoundationLibConfig.getBaseInfoProvider().abiType
        // The zip path is keyed by ABI, bundle name and the decoded constant; abiType must be
        // non-null here because of the force unwrap.
        val zipSaveFile = RemoteFileUtil.getZipSavePath(abi!!, bundleName, RemoteDataUtil.decodeBase64Str("NDliMWFiOGJhYjgzY2NlNzI5NzU3ZjE5ODQ1NzI3Zjc="))
        //下载文件
        RemoteLoadStatusManager.loadStatusChange(remoteLoadListener, RemoteLoadStatus.STATUS_DOWNLOADING, bundleName)
        // Nothing runs after this call in this method; unpacking and installing continue only
        // inside the success callback below.
        RemoteDownloadManager.getInstance()
            .downloadZip(zipSaveFile,
                RemoteDataUtil.decodeBase64Str("aHR0cHM6Ly9kb2NzLmMtY3RyaXAuY29tL2ZpbGVzLzcvYmJ6X3Rlc3RfZmlsZV91cGxvYWRfaW5uZXIvQ1RUcmlwVG9vbHMtOC44MS4wXzIwMjUuMDQuMjYuMjMwNzA2LWFybTY0LXY4YS5zbw=="),
                RemoteDataUtil.decodeBase64Str("NDliMWFiOGJhYjgzY2NlNzI5NzU3ZjE5ODQ1NzI3Zjc="),
                object : RemoteDownloadManager.IRemoteDownloadListener {
                    override fun downloadSuccess(zipFilePath: String) {
                        //解压文件
                        RemoteLoadStatusManager.loadStatusChange(remoteLoadListener, RemoteLoadStatus.STATUS_UNZIP, bundleName)
                        // The unpack target is keyed the same way as the zip path.
                        val unzipTargetDir = RemoteFileUtil.getRemoteSavePath(abi!!, bundleName, RemoteDataUtil.decodeBase64Str("NDliMWFiOGJhYjgzY2NlNzI5NzU3ZjE5ODQ1NzI3Zjc="))
                        val result = RemoteFileUtil.unZipFile(bundleName, zipFilePath, unzipTargetDir, remoteLoadListener)
                        // No failure status is sent from here; unZipFile is given the listener
                        // itself, and this branch only stops the chain.
                        if (!result) {
                            //解压失败
                            return
                        }
                        //解压完成，开始加载
                        bundleInstall(context, unzipTargetDir, bundleName, remoteLoadListener)
                    }

                    override fun downloadProgress(progress: Float) {
                        // Progress values are forwarded unchanged.
                        RemoteLoadStatusManager.downloadProgressUpdate(remoteLoadListener, progress)
                    }

                    override fun downloadFailed(message: String?) {
                        // The downloader's message becomes the error detail of the download
                        // failure.
                        RemoteLoadStatusManager.loadFailed(remoteLoadListener, bundleName, RemoteLoadError.ERROR_DOWNLOAD_FAILED, message)
                    }
                })
    }

    /**
     * so&dex入参
     */
    internal fun bundleInstall(context: Context,unzipFolder: String, bundleName: String, remoteLoadListener: IRemoteLoadListener?) {
        // Install status is sent before installing; each install callback then maps to exactly one
        // final success or failure report.
        RemoteLoadStatusManager.loadStatusChange(remoteLoadListener, RemoteLoadStatus.STATUS_INSTALL, bundleName)
        //开始加载
        RemoteInstallManager.getInstance().bundleInstall(context, bundleName, unzipFolder,
            object : RemoteInstallManager.IRemoteInstallListener {
                override fun installSuccess() {
                    //加载成功
                    RemoteLoadStatusManager.loadSuccess(remoteLoadListener, bundleName)
                }

                override fun installFailed(errorMessage: String?) {
                    //加载失败
                    RemoteLoadStatusManager.loadFailed(remoteLoadListener, bundleName, RemoteLoadError.ERROR_INSTALL_FAILED, errorMessage)
                }
            })
    }

    /**
     * 显示加载Dialog
     */
    private fun showLoadingDialog(context: Context, bundleName: String, remoteLoadListener: IRemoteLoadListener?) {
        // The listener goes to the dialog, and load is called only after show, so loading starts
        // once the dialog is displayed.
        val loadingDialog = RemoteLoadingDialog(context, bundleName, remoteLoadListener)
        loadingDialog.show()
        loadingDialog.load()
    }
}
