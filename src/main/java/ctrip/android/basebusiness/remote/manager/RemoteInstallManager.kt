/*
 * Installs an unzipped bundle into the application's class loader in a fixed order: its
 * classes.dex first, then the native library directory for the device ABI, both through
 * RemoteBundlePathLoader. Only when both steps succeed is the directory path recorded with
 * RemoteDataUtil and installSuccess called. The first step that fails reports installFailed and
 * stops the install. All steps run synchronously on the caller's thread.
 */
package ctrip.android.basebusiness.remote.manager

import android.content.Context
import ctrip.android.basebusiness.remote.bean.RemoteLoadBase64Data
import ctrip.android.basebusiness.remote.bean.RemoteLoadConst
import ctrip.android.basebusiness.remote.loader.RemoteBundlePathLoader
import ctrip.android.basebusiness.remote.util.RemoteDataUtil
import ctrip.foundation.FoundationLibConfig
import java.io.File

/* 模块安装 管理类 */
class RemoteInstallManager {

    companion object {
        @JvmStatic
        fun getInstance(): RemoteInstallManager {
            return Holder.INSTANCE
        }
    }

    private object Holder {
        val INSTANCE = RemoteInstallManager()
    }

    fun bundleInstall(context: Context, name: String, bundleDirStr: String, remoteInstallListener: IRemoteInstallListener?) {
        // 远程库文件夹
        val bundleDir = File(bundleDirStr)
        if (bundleDir.exists() && bundleDir.isDirectory) {
            // 安装 dex 文件
            if (!dexInstall(context, bundleDirStr)) {
                remoteInstallListener?.installFailed("Dex Install Failed")
                return
            }
            // 安装 nativeLibs
            if (!nativeLibsInstall(context, bundleDirStr)) {
                remoteInstallListener?.installFailed("NativeLibs Install Failed")
                return
            }
            // 安装成功后记录该 unzip 文件夹路径
            RemoteDataUtil.storageSuccessRemoteUnzipDirPath(name, bundleDirStr,RemoteDataUtil.decodeBase64Str(RemoteLoadBase64Data.DOWNLOAD_MD5))
            remoteInstallListener?.installSuccess()
        } else {
            remoteInstallListener?.installFailed("Bundle Dir not exist")
        }
    }


    //region[Dex install] Dex 文件安装
    fun dexInstall(context: Context, bundleDirStr: String): Boolean {
        // Requires classes.dex directly inside the bundle directory; without it, the method
        // returns false without calling the loader.
        val dexFile = File("$bundleDirStr${File.separator}${RemoteLoadConst.DEX_FILE_NAME}")
        if (!dexFile.exists()) {
            return false
        } else {
            try {
                RemoteBundlePathLoader.installBundleDexs(
                    context.applicationContext.classLoader,
                    File(bundleDirStr),
                    dexFile,
                    false
                )
                return true
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        }
    }
    //endregion


    //region[NativeLibs install] nativeLibs 文件安装
    /**
     * 安装 nativeLibs 文件夹
     */
    fun nativeLibsInstall(context: Context, bundleDirStr: String): Boolean {
        // For abiType arm64-v8a and bundle /data/b, the directory checked is
        // /data/b/nativeLibs/arm64-v8a. If that directory is missing, the install fails even when
        // the bundle has no native code.
        val libDir = File("$bundleDirStr${File.separator}${RemoteLoadConst.NATIVE_LIBS_DIR_NAME}${File.separator}${FoundationLibConfig.getBaseInfoProvider().abiType}")
        if (!libDir.exists()) {
            return false
        } else {
            try {
                RemoteBundlePathLoader.addNativeLibDir(
                    context.applicationContext.classLoader,
                    libDir.absolutePath
                )
                return true
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        }
    }
    //endregion
    

    interface IRemoteInstallListener {
        fun installSuccess()
        fun installFailed(errorMessage: String?)
    }
}
