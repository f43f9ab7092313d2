/*
 * Keeps one shared object that resolves cache directories, creating them when missing, and size
 * limits in bytes for several kinds of cached content, with megabyte values from an optional
 * provider and fixed defaults when the provider gives none. It also stores values in a
 * DiskLruCache that opens lazily, keyed by folder path and file name. The typed read and write
 * methods turn Parcelables, Bitmaps, Drawables and raw bytes into byte arrays and pass them to
 * writeObjectToCache or readObjectFromCache, which use Java serialization. Set maxSizeGetManager
 * before the first cache read or write, because the general cache size is read only when the cache
 * opens.
 */
package ctrip.foundation.filestorage.inner

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Parcelable
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.filestorage.IMaxSizeGetManager
import ctrip.foundation.filestorage.lrucache.DiskLruCache
import ctrip.foundation.filestorage.util.FileStorageUtil
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.OutputStream

class CTCacheStorageUtil private constructor() : ICacheStorageUtil {

    companion object {
        /**
         * Size settings are in megabytes and are multiplied by this value, so a setting of 20
         * becomes 20,971,520 bytes.
         */
        private const val MB = 1024 * 1024L

        /**
         * Volatile lets the double-checked locking in getInstance see a fully built instance that
         * another thread published.
         */
        @Volatile
        private var instance: CTCacheStorageUtil? = null

        @JvmStatic
        fun getInstance(): CTCacheStorageUtil {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = CTCacheStorageUtil()
                    }
                }
            }

            return instance!!
        }
    }

    /**
     * Null until the first read, write or remove opens it, and null again after cacheClose.
     */
    @Volatile
    private var mDiskLruCache: DiskLruCache? = null

    /**
     * Each value it returns is in megabytes; a null provider or a value of zero or less falls back
     * to that getter's default.
     */
    var maxSizeGetManager: IMaxSizeGetManager? = null

    /**
     * Opens the cache once under the instance lock. For example, normalCacheMaxSize 200 gives 200
     * * MB, and null or 0 gives 150 MB. The 1 passed as the value count matches index 0, the only
     * stream index the read and write methods use.
     */
    private fun diskLruCacheInitCheck() {
        if (mDiskLruCache == null) {
            synchronized(this) {
                if (mDiskLruCache == null) {
                    val maxSize = maxSizeGetManager?.normalCacheMaxSize ?: 0L
                    mDiskLruCache = DiskLruCache.open(
                            File(getCachePath()), 1, 1,
                            if (maxSize > 0) maxSize * MB else 150 * MB
                    )
                }
            }
        }
    }

    /**
     * The canonical path resolves symbolic links. If that lookup throws IOException, the absolute
     * path of the same directory is used instead.
     */
    fun getInternalCachePath(): String {
        return try {
            FoundationContextHolder.getApplication().cacheDir.canonicalPath
        } catch (e: IOException) {
            FoundationContextHolder.getApplication().cacheDir.absolutePath
        }
    }

    /**
     * Null when the platform reports no external cache directory; the path getters then fall back
     * to the internal path.
     */
    fun getExternalCachePath(): String? {
        return try {
            FoundationContextHolder.getApplication().externalCacheDir?.canonicalPath
        } catch (e: IOException) {
            FoundationContextHolder.getApplication().externalCacheDir?.absolutePath
        }
    }

    /**
     * Builds "<external or internal cache dir>/CTCache/" with a trailing separator and creates it
     * when missing. The result of mkdirs is not checked.
     */
    private fun getCachePath():
            String {
        val cachePath = StringBuilder()
        if (FileStorageUtil.isExternalStorageEnable) {
            cachePath.append(getExternalCachePath() ?: getInternalCachePath())
                    .append(File.separator).append("CTCache").append(File.separator)
        } else {
            cachePath.append(getInternalCachePath())
                    .append(File.separator).append("CTCache").append(File.separator)
        }

        val result = cachePath.toString()
        val file = File(result)
        if (!file.exists()) {
            file.mkdirs()
        }

        return result
    }

    /**
     * Same base directory as getCachePath, without a subfolder or trailing separator.
     */
    override val cacheParentPath: String get() {

        val cacheParentPath = StringBuilder()
        if (FileStorageUtil.isExternalStorageEnable) {
            cacheParentPath.append(getExternalCachePath() ?: getInternalCachePath())
        } else {
            cacheParentPath.append(getInternalCachePath())
        }

        val result = cacheParentPath.toString()
        val file = File(result)
        if (!file.exists()) {
            file.mkdirs()
        }

        return result
    }

    /**
     * When the external cache directory is null, the !! throws. The catch turns that failure into
     * the internal cacheDir.
     */
    override val cacheParentFolder: File get() {
        return try {
            when {
                FileStorageUtil.isExternalStorageEnable -> FoundationContextHolder.getApplication().externalCacheDir!!
                else -> FoundationContextHolder.getApplication().cacheDir!!
            }
        } catch (e: Exception) {
            e.printStackTrace()
            FoundationContextHolder.getApplication().cacheDir
        }
    }

    /**
     * Same choice as cacheParentFolder, but it reads the directories from the context passed in.
     */
    override fun getCacheParentFolder(context: Context): File {
        val ctx = context ?: FoundationContextHolder.getApplication()
        return try {
            when {
                FileStorageUtil.isExternalStorageEnable -> {
                    ctx.externalCacheDir!!
                }
                else -> ctx.cacheDir!!
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ctx.cacheDir
        }
    }

    /**
     * Picture cache folder "CTPictureCache" under the same external-or-internal base as the other
     * cache folders.
     */
    override val pictureCachePath: String get() {
        val picturePath = StringBuilder()
        if (FileStorageUtil.isExternalStorageEnable) {
            picturePath.append(getExternalCachePath() ?: getInternalCachePath())
                    .append(File.separator).append("CTPictureCache").append(File.separator)
        } else {
            picturePath.append(getInternalCachePath())
                    .append(File.separator).append("CTPictureCache").append(File.separator)
        }

        val result = picturePath.toString()
        val file = File(result)
        if (!file.exists()) {
            file.mkdirs()
        }

        return result
    }

    /**
     * For example, pictureCacheMaxSize 0 gives the default 50 MB, which is 52,428,800 bytes.
     */
    override val pictureMaxCacheSize: Long get() {
        val maxSize = maxSizeGetManager?.pictureCacheMaxSize ?: 0L
        return if (maxSize > 0) maxSize * MB else 50 * MB
    }

    override val networkMaxCacheSize: Long get() {
        val maxSize = maxSizeGetManager?.httpCacheMaxSize ?: 0L
        return if (maxSize > 0) maxSize * MB else 100 * MB
    }

    /**
     * Always built under the internal cache directory, whatever the external-storage flag says.
     */
    override val videoCachePath: String get() {
        val videoPath = ("${getInternalCachePath()}${File.separator}"
                + "video_cache${File.separator}")

        val file = File(videoPath)
        if (!file.exists()) {
            file.mkdirs()
        }

        return videoPath
    }

    override val videoMaxCacheSize: Long get() {
        val maxSize = maxSizeGetManager?.videoCacheMaxSize ?: 0L
        return if (maxSize > 0) maxSize * MB else 300 * MB
    }

    /**
     * Ad cache folder "CTADCache", chosen by the same external-or-internal rule.
     */
    override val aDCachePath: String get() {
        val adPath = StringBuilder()
        if (FileStorageUtil.isExternalStorageEnable) {
            adPath.append(getExternalCachePath() ?: getInternalCachePath())
                .append(File.separator)
                .append("CTADCache")
                .append(File.separator)
        } else {
            adPath.append(getInternalCachePath())
                .append(File.separator)
                .append("CTADCache")
                .append(File.separator)
        }

        val result = adPath.toString()
        val file = File(result)
        if (!file.exists()) {
            file.mkdirs()
        }

        return result
    }

    override val aDMaxCacheSize: Long get() {
        val maxSize = maxSizeGetManager?.adCacheMaxSize ?: 0L
        return if (maxSize > 0) maxSize * MB else 50 * MB
    }

    /**
     * Built under CTFileStorageUtil.path with no external-storage switch.
     */
    override val videoTemplateCachePath: String get() {
        val videoTemplatePath = StringBuilder()
        videoTemplatePath.append(
            CTFileStorageUtil.path
        ).append(File.separator).append("CTVideoTemplateCache").append(
            File.separator
        )
        val result = videoTemplatePath.toString()
        val file = File(result)
        if (!file.exists()) {
            file.mkdirs()
        }
        return result
    }

    override val videoTemplateCacheSize: Long get() {
        val maxSize = maxSizeGetManager?.videoTemplateCacheMaxSize ?: 0L
        return if (maxSize > 0) maxSize * MB else 20 * MB
    }

    /**
     * When external storage is enabled, this uses CTFileStorageUtil.sDCardPath, or
     * CTFileStorageUtil.path if that is null.
     */
    override val videoEditorCachePath: String get() {
        val videoTemplatePath = StringBuilder()
        if (FileStorageUtil.isExternalStorageEnable) {
            videoTemplatePath.append(CTFileStorageUtil.sDCardPath ?: CTFileStorageUtil.path).append(File.separator).append("CTVideoEditorCache").append(
                File.separator
            )
        } else {
            videoTemplatePath.append(CTFileStorageUtil.path).append(File.separator).append("CTVideoEditorCache").append(
                File.separator
            )
        }
        val result = videoTemplatePath.toString()
        val file = File(result)
        if (!file.exists()) {
            file.mkdirs()
        }
        return result
    }

    /**
     * Temporary folder "CTFlipperFileStoragePluginTmpCache", created on demand like the other
     * cache folders.
     */
    override val flipperFileStoragePluginTmpCachePath: String get() {
        val path = StringBuilder()
        if (FileStorageUtil.isExternalStorageEnable) {
            path.append(getExternalCachePath() ?: getInternalCachePath())
                .append(File.separator).append("CTFlipperFileStoragePluginTmpCache").append(File.separator)
        } else {
            path.append(getInternalCachePath())
                .append(File.separator).append("CTFlipperFileStoragePluginTmpCache").append(File.separator)
        }
        val result = path.toString()
        val file = File(result)
        if (!file.exists()) {
            file.mkdirs()
        }
        return result
    }

    /**
     * Serializes value into the entry's stream at index 0, then commits and flushes. A value that
     * is not Serializable throws NotSerializableException, which is an IOException, so the editor
     * is aborted and the method returns false.
     */
    override fun <T> writeObjectToCache(folderPath: String?, fileName: String, value: T): Boolean {
        diskLruCacheInitCheck()
        mDiskLruCache?.let {
            var editor: DiskLruCache.Editor? = null
            var objectOutputStream: ObjectOutputStream? = null
            var outputStream: OutputStream? = null
            try {
                editor = it.edit(folderPath, fileName)
                // A null editor means no entry could be opened for writing, so nothing is written.
                if (editor == null) {
                    return false
                }
                outputStream = editor.newOutputStream(0)
                objectOutputStream = ObjectOutputStream(outputStream)
                objectOutputStream.writeObject(value)
                editor.commit()
                it.flush()
            } catch (e: IOException) {
                e.printStackTrace()
                try {
                    // Aborting discards a partly written entry so later reads do not see it.
                    editor?.abort()
                } catch (e1: IOException) {
                    e1.printStackTrace()
                }
                return false
            } finally {
                try {
                    objectOutputStream?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                try {
                    outputStream?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            return true
        }

        // Reached only when no cache object exists after the init check.
        return false
    }

    /**
     * Returns null when the entry is missing, when the lookup fails, or when deserialization
     * fails.
     */
    override fun <T> readObjectFromCache(folderPath: String?, fileName: String): T? {
        var result: T? = null
        var snapshot: DiskLruCache.Snapshot? = null
        diskLruCacheInitCheck()
        try {
            snapshot = mDiskLruCache!![folderPath, fileName]
        } catch (e: IOException) {
            e.printStackTrace()
        }

        if (snapshot == null) {
            return null
        }

        var objIn: ObjectInputStream? = null
        var inputStream: InputStream? = null
        try {
            inputStream = snapshot.getInputStream(0)
            objIn = ObjectInputStream(inputStream)
            // T is erased at runtime, so as? T does not check the type. A mismatch shows up as a
            // ClassCastException where the caller uses the result.
            result = objIn.readObject() as? T
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } finally {
            try {
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            try {
                objIn?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        return result
    }

    /**
     * Stores the Parcelable as a serialized ByteArray. Read it back only with
     * readParcelableFromCache and a creator for the same type.
     */
    override fun writeParcelableToCache(folderPath: String?, fileName: String, value: Parcelable): Boolean {
        val parcelableBytes = FileStorageUtil.parcelable2Bytes(value)
        return writeObjectToCache(folderPath, fileName, parcelableBytes)
    }

    override fun <T> readParcelableFromCache(folderPath: String?, fileName: String, creator: Parcelable.Creator<T>): T? {
        val parcelableBytes: ByteArray? = readObjectFromCache<ByteArray>(folderPath, fileName)
        return FileStorageUtil.bytes2Parcelable(parcelableBytes, creator)
    }

    override fun writeBitmapToCache(folderPath: String?, fileName: String, value: Bitmap): Boolean {
        val bitmapBytes = FileStorageUtil.bitmap2Bytes(value)
        return writeObjectToCache(folderPath, fileName, bitmapBytes)
    }

    /**
     * The byte array is read back with readObjectFromCache; a missing entry passes null to
     * bytes2Bitmap.
     */
    override fun readBitmapFromCache(folderPath: String?, fileName: String): Bitmap? {
        val bitmapBytes: ByteArray? = readObjectFromCache(folderPath, fileName)
        return FileStorageUtil.bytes2Bitmap(bitmapBytes)
    }

    /**
     * The drawable is stored as a bitmap. Reading it back builds a new drawable from that bitmap.
     */
    override fun writeDrawableToCache(folderPath: String?, fileName: String, value: Drawable): Boolean {
        return writeBitmapToCache(folderPath, fileName, FileStorageUtil.drawable2Bitmap(value))
    }

    override fun readDrawableFromCache(folderPath: String?, fileName: String): Drawable? {
        return FileStorageUtil.bitmap2Drawable(FoundationContextHolder.context, readBitmapFromCache(folderPath, fileName))
    }

    /**
     * Returns true whenever no IOException is thrown, including when the cache object is null.
     */
    override fun removeCache(folderPath: String?, fileName: String): Boolean {
        diskLruCacheInitCheck()
        return try {
            mDiskLruCache?.remove(folderPath, fileName)
            true
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Does not open the cache, so it reports 0 before the first use and after cacheClose.
     */
    override fun cacheSize(): Long {
        return mDiskLruCache?.size() ?: 0
    }

    /**
     * Clears the singleton as well as the cache. The next getInstance creates a new object whose
     * maxSizeGetManager is null, so the size provider must be set again. If close throws, both
     * fields stay set.
     */
    override fun cacheClose() {
        try {
            mDiskLruCache?.close()
            mDiskLruCache = null
            instance = null
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Unlike cacheClose, this leaves mDiskLruCache and the singleton in place.
     */
    override fun deleteAllCache() {
        try {
            mDiskLruCache?.delete()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * The bytes are written as a serialized ByteArray object, not raw, so they must be read back
     * through readCache.
     */
    override fun writeCache(folderPath: String?, fileName: String, bytes: ByteArray): Boolean {
        return writeObjectToCache(folderPath, fileName, bytes)
    }

    override fun readCache(folderPath: String?, fileName: String): ByteArray? {
        return readObjectFromCache(folderPath, fileName)
    }

    /**
     * Fixed at 40 MB; maxSizeGetManager is not consulted.
     */
    override val videoEditorCacheSize: Long get() {
        return 40 * MB
    }
}
