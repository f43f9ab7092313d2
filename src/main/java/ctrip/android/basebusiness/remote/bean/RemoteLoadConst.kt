/*
 * Names the files, folders and key-value keys used by the remote-load flow.
 */
package ctrip.android.basebusiness.remote.bean

object RemoteLoadConst {

    const val ZIP_FILE_SUFFIX = ".zip"

    const val SAVE_ZIP_FOLDER_NAME = "zipFolder"

    const val SAVE_REMOTE_SOURCE_FOLDER_NAME = "remoteSource"
    
    /**
     * RemoteInstallManager.dexInstall looks for this exact file at the top of the bundle
     * directory.
     */
    const val DEX_FILE_NAME = "classes.dex"

    const val NATIVE_LIBS_DIR_NAME = "nativeLibs"

    const val KV_REMOTE_LOAD_DOMAIN = "remoteLoadDomain"
    const val KV_UNZIP_PATH = "unzipPath"
}
