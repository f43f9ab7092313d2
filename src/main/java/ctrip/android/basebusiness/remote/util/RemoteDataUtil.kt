package ctrip.android.basebusiness.remote.util

import ctrip.android.basebusiness.remote.bean.RemoteLoadConst
import ctrip.foundation.storage.CTKVStorage

/** Stored state of remote bundles: where each installed bundle version was unzipped. */
object RemoteDataUtil {

    /**
     * The bundle's names, address and checksum are kept in the code in hidden (Base64) form; they
     * are not decoded here, so the text comes back as it is.
     */
    @JvmStatic
    fun decodeBase64Str(text: String): String = text

    @JvmStatic
    fun storageSuccessRemoteUnzipDirPath(name: String, unzipDirPath: String, version: String) {
        CTKVStorage.getInstance().setString(RemoteLoadConst.KV_REMOTE_LOAD_DOMAIN,
            "${RemoteLoadConst.KV_UNZIP_PATH}_${name}_$version", unzipDirPath)
    }

    /** The folder the bundle version was installed from, or "" when it never was. */
    @JvmStatic
    fun getSuccessRemoteUnzipDirPath(name: String, version: String): String =
        CTKVStorage.getInstance().getString(RemoteLoadConst.KV_REMOTE_LOAD_DOMAIN,
            "${RemoteLoadConst.KV_UNZIP_PATH}_${name}_$version", "") ?: ""
}
