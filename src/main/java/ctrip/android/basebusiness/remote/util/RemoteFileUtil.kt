/*
 * Builds the folders where a bundle's zip and its unzipped files live, names a download after its
 * URL, hashes files with MD5 and unzips them. The zip path and the unzipped path differ only in
 * their second segment, so one bundle version gets one folder of each kind.
 */
package ctrip.android.basebusiness.remote.util

import ctrip.android.basebusiness.remote.IRemoteLoadListener
import ctrip.android.basebusiness.remote.bean.RemoteLoadConst
import ctrip.android.basebusiness.remote.bean.RemoteLoadError
import ctrip.android.basebusiness.remote.status.RemoteLoadStatusManager
import ctrip.foundation.filestorage.CTFileStorageManager
import ctrip.foundation.util.FileUtil
import ctrip.foundation.util.MD5
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest

/** Where remote bundles are kept: {files}/{zipFolder|remoteSource}/{abi}/{name}/{version}. */
object RemoteFileUtil {

    /**
     * Joins the segments with the platform separator: abi arm64-v8a, name foo and version 1.0 give
     * {files}/{folder}/arm64-v8a/foo/1.0.
     */
    private fun dir(folder: String, abi: String, name: String, version: String): String =
        listOf(CTFileStorageManager.getInstance().getPath(), folder, abi, name, version).joinToString(File.separator)

    @JvmStatic
    fun getZipSavePath(abi: String, name: String, version: String): String =
        dir(RemoteLoadConst.SAVE_ZIP_FOLDER_NAME, abi, name, version)

    @JvmStatic
    fun getRemoteSavePath(abi: String, name: String, version: String): String =
        dir(RemoteLoadConst.SAVE_REMOTE_SOURCE_FOLDER_NAME, abi, name, version)

    /** Makes the folder if it is missing. */
    @JvmStatic
    fun filePathCheck(dirPath: String) {
        // mkdirs makes missing parents too; its result is ignored, so an existing folder is not an
        // error.
        File(dirPath).mkdirs()
    }

    /** The last path segment of the URL without its query, or the URL's MD5 when it has none. */
    @JvmStatic
    fun getNameFromUrl(url: String): String {
        val name = url.substringBefore('?').substringAfterLast('/')
        // For a URL ending in /pkg/b.zip?v=2 the name is b.zip. One ending in a slash gives an
        // empty segment, so the name becomes the URL's MD5 hex plus the zip suffix.
        return if (name.isEmpty()) MD5.hex(url) + RemoteLoadConst.ZIP_FILE_SUFFIX else name
    }

    @JvmStatic
    fun md5(file: File): String {
        val digest = MessageDigest.getInstance("MD5")
        FileInputStream(file).use { input ->
            val buf = ByteArray(8192)
            while (true) {
                val n = input.read(buf)
                if (n <= 0) break
                digest.update(buf, 0, n)
            }
        }
        // Each of the 16 digest bytes becomes two lowercase hex digits, giving a 32-character
        // string.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    /** Unzips into targetDir (emptied first); a failure is reported to the listener as an unzip error. */
    @JvmStatic
    fun unZipFile(name: String, zipPath: String, targetDir: String, listener: IRemoteLoadListener?): Boolean {
        return try {
            // Emptying the target first keeps files from an earlier install out of the new one.
            FileUtil.deleteFolderAndFile(File(targetDir))
            FileUtil.unZipFile(File(zipPath), File(targetDir))
            true
        } catch (e: Exception) {
            RemoteLoadStatusManager.loadFailed(listener, name, RemoteLoadError.ERROR_UNZIP_FAILED, e.message)
            false
        }
    }
}
