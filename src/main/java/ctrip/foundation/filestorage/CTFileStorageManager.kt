/*
 * Implements the storage interface by delegating to other classes. App-private and SD-card files
 * go to CTFileStorageUtil, and cache files go to the CTCacheStorageUtil singleton. Every read
 * replaces a null result with an empty array, so callers get no null but also cannot tell a
 * missing file from an empty one. Instances come from a holder-based singleton.
 */
package ctrip.foundation.filestorage

import ctrip.foundation.ProguardKeep
import ctrip.foundation.filestorage.inner.CTCacheStorageUtil
import ctrip.foundation.filestorage.inner.CTFileStorageUtil
import java.io.File
import java.io.IOException

@ProguardKeep
class CTFileStorageManager : IFileStorageManager{

    /**
     * Compares the path's prefix against four roots in this order: the file root, the internal
     * cache, the SD-card path and the external cache. A null path returns false, and null roots
     * are skipped. The match is on plain strings, so a root of "/x/files" also accepts
     * "/x/filesOld/a".
     */
    override fun appPrivatePath(path: String?): Boolean {
        return if (null == path) {
            false
        } else if (path.startsWith(getPath())) {
            true
        } else if (path.startsWith(CTCacheStorageUtil.getInstance().getInternalCachePath())) {
            true
        } else {
            val sd = getSDCardPath()
            if (null != sd && path.startsWith(sd)) {
                true
            } else {
                val sdc = CTCacheStorageUtil.getInstance().getExternalCachePath()
                if (null != sdc && path.startsWith(sdc)) {
                    true
                } else {
                    false
                }
            }
        }
    }

    override fun getPath(): String = CTFileStorageUtil.path

    override fun writeFile(data: ByteArray, folderPath: String?, fileName: String): Boolean =
        CTFileStorageUtil.writeFile(data, folderPath, fileName)

    /**
     * A null from the util, for example when the read fails, becomes ByteArray(0).
     */
    override fun readFile(filePath: String): ByteArray = CTFileStorageUtil.readFile(filePath) ?: ByteArray(0)

    override fun getSDCardPath(): String? = CTFileStorageUtil.sDCardPath

    override fun writeFileToSDCard(
        data: ByteArray,
        folderPath: String?,
        fileName: String
    ): Boolean = CTFileStorageUtil.writeFileToSDCard(data, folderPath, fileName)

    override fun readFileFromSDCard(filePath: String): ByteArray =
        CTFileStorageUtil.readFileFromSDCard(filePath) ?: ByteArray(0)

    /**
     * The cache util takes its arguments as folder, name, data, so the order is changed here.
     * IOException from the util propagates to the caller.
     */
    @Throws(IOException::class)
    override fun writeCache(data: ByteArray, folderPath: String?, fileName: String): Boolean =
        CTCacheStorageUtil.getInstance().writeCache(folderPath, fileName, data)

    /**
     * run returns Unit, which matches the interface. Passing null sets the cache util's size
     * manager to null.
     */
    override fun setMaxSizeGetManager(maxSizeGetManager: IMaxSizeGetManager?) =
        run { CTCacheStorageUtil.getInstance().maxSizeGetManager = maxSizeGetManager }

    /**
     * A null cache read becomes an empty array. IOException and ClassNotFoundException still
     * propagate.
     */
    @Throws(IOException::class, ClassNotFoundException::class)
    override fun readCache(folderPath: String?, fileName: String): ByteArray =
        CTCacheStorageUtil.getInstance().readCache(folderPath, fileName) ?: ByteArray(0)

    @Throws(IOException::class)
    override fun removeCache(folderPath: String?, fileName: String): Boolean =
        CTCacheStorageUtil.getInstance().removeCache(folderPath,fileName)

    /**
     * Unlike getSDKCardFolder, this result is non-null.
     */
    override fun getFolder(): File = CTFileStorageUtil.folder

    override fun getSDKCardFolder(): File? = CTFileStorageUtil.sDKCardFolder

    companion object {
        /**
         * Singleton for {@link CTFileStorageManager}
         */
        @JvmStatic
        fun getInstance(): CTFileStorageManager = HOLDER.INSTANCE

    }

    /**
     * INSTANCE is created once, when HOLDER is first accessed through getInstance.
     */
    private object HOLDER {
        /**
         * Singleton for {@link CTFileStorageManager}
         */
        val INSTANCE: CTFileStorageManager =
            CTFileStorageManager()
    }
}
