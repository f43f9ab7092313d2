/*
 * Declares the cache storage contract: cache locations with byte limits, plus write, read and
 * remove operations keyed by an optional folder path and a file name. It covers raw bytes,
 * Bitmaps, Drawables, Parcelables and generic objects. Reads declare ClassNotFoundException
 * alongside IOException, while writes declare only IOException and report success as a Boolean.
 * The companion supplies folder names and default byte ceilings that implementations and callers
 * can use without an instance.
 */
package ctrip.foundation.filestorage.inner

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Parcelable

import java.io.File
import java.io.IOException

/**
 * Sizes are Long byte counts; the companion defaults multiply a megabyte count by 1024L * 1024, so
 * 50 gives 52,428,800 and 150 gives 157,286,400.
 */
interface ICacheStorageUtil {

    /**
     * 默认图片缓存目录
     */
    val pictureCachePath: String

    /**
     * 默认图片缓存最大字节数
     */
    val pictureMaxCacheSize: Long

    /**
     * 默认视频缓存目录
     */
    val videoCachePath: String?

    /**
     * 默认视频缓存最大字节数
     */
    val videoMaxCacheSize: Long

    /**
     * 默认广告缓存目录
     */
    val aDCachePath: String

    /**
     * 默认广告缓存最大字节数
     */
    val aDMaxCacheSize: Long

    /**
     * 网络库缓存最大字节
     */
    val networkMaxCacheSize: Long


    /**
     * 视频编辑器缓存目录
     */
    val videoEditorCachePath: String

    /**
     * 视频编辑器缓存最大字节数
     */
    val videoEditorCacheSize: Long

    /**
     * 视频模板缓存目录
     */
    val videoTemplateCachePath: String

    /**
     * 视频模板缓存最大字节数
     */
    val videoTemplateCacheSize: Long


    /**
     * FlipperFileStoragePlugin 插件 临时缓存目录
     */
    val flipperFileStoragePluginTmpCachePath: String


    /**
     * A second form, getCacheParentFolder(context), takes an explicit Context instead of relying
     * on one held elsewhere.
     */
    val cacheParentFolder: File

    /**
     * Nullable unlike cacheParentFolder, so callers must handle a missing path.
     */
    val cacheParentPath: String?

    fun getCacheParentFolder(context: Context): File

    /**
     * 当前缓存容量
     */
    fun cacheSize(): Long

    /**
     * 写入缓存数据
     */
    @Throws(IOException::class)
    fun writeCache(folderPath: String?, fileName: String, bytes: ByteArray): Boolean

    /**
     * 获取写入缓存的数据
     */
    @Throws(IOException::class, ClassNotFoundException::class)
    fun readCache(folderPath: String?, fileName: String): ByteArray?

    /**
     * 写Bitmap数据到缓存
     */
    @Throws(IOException::class)
    fun writeBitmapToCache(folderPath: String?, fileName: String, value: Bitmap): Boolean

    /**
     * 读缓存Bitmap数据
     */
    @Throws(IOException::class, ClassNotFoundException::class)
    fun readBitmapFromCache(folderPath: String?, fileName: String): Bitmap?

    /**
     * read value from cache
     */
    @Throws(IOException::class, ClassNotFoundException::class)
    fun <T> readObjectFromCache(folderPath: String?, fileName: String): T?

    /**
     * write object data to cache
     */
    @Throws(IOException::class)
    fun <T> writeObjectToCache(folderPath: String?, fileName: String, value: T): Boolean

    /***
     * read value from cache
     */
    @Throws(IOException::class, ClassNotFoundException::class)
    fun readDrawableFromCache(folderPath: String?, fileName: String): Drawable?

    /**
     * write object data to cache
     */
    @Throws(IOException::class)
    fun writeDrawableToCache(folderPath: String?, fileName: String, value: Drawable): Boolean

    /**
     * read value from cache
     */
    @Throws(IOException::class, ClassNotFoundException::class)
    fun <T> readParcelableFromCache(folderPath: String?, fileName: String, creator: Parcelable.Creator<T>): T?

    /**
     * write object data to cache
     */
    @Throws(IOException::class)
    fun writeParcelableToCache(folderPath: String?, fileName: String, value: Parcelable): Boolean

    /**
     * 移除指定缓存
     */
    @Throws(IOException::class)
    fun removeCache(folderPath: String?, fileName: String): Boolean

    /**
     * 清除所有缓存
     */
    fun deleteAllCache()
    /**
     * 关闭所有缓存
     */
    fun cacheClose()

    /**
     * Constants here are compile-time values, so they can be inlined at call sites and used from
     * Java through the interface.
     */
    companion object {

        // Folder names contain no separators, so each forms a single path segment when joined onto
        // a parent directory.
        const val FOLDER_NAME_CT_CACHE = "CTCache"

        const val FOLDER_NAME_CT_PICTURE_CACHE = "CTPictureCache"

        // Unlike its neighbours this name is lower snake case without the CT prefix; it must be
        // matched exactly on case-sensitive file systems.
        const val FOLDER_NAME_CT_VIDEO_CACHE = "video_cache"

        const val FOLDER_NAME_CT_AD_CACHE = "CTADCache"

        // No property in this interface returns this folder, though the companion gives it a size
        // ceiling.
        const val FOLDER_NAME_CT_HOME_VIDEO_CACHE = "CTHomeVideoCache"

        // Pairs with videoEditorCachePath and videoEditorCacheSize declared above.
        const val FOLDER_NAME_CT_VIDEO_EDITOR_CACHE = "CTVideoEditorCache"

        const val FOLDER_NAME_CT_VIDEO_TEMPLATE_CACHE = "CTVideoTemplateCache"

        // The only folder here with no matching size constant, so this interface defines no byte
        // limit for it.
        const val FOLDER_NAME_CT_FLIPPER_FILE_STORAGE_PLUGIN_TEMP_CACHE = "CTFlipperFileStoragePluginTmpCache"
        /**
         * 总的缓存大小
         * 150M
         */
        const val CT_CACHE_MAX_SIZE = 1024L * 1024 * 150

        /**
         * 默认图片缓存最大容量
         * 50M
         */
        const val CT_PICTURE_CACHE_MAX_SIZE = 1024L * 1024 * 50

        /**
         * 默认视频缓存最大类
         * 300M
         */
        const val CT_VIDEO_CACHE_MAX_SIZE = 1024L * 1024 * 300

        /**
         * 默认广告缓存相关最大容量 MAX_CACHE_SIZE
         * 50M
         */
        const val CT_AD_CACHE_MAX_SIZE = 1024L * 1024 * 50;

        /**
         * 默认网络数据缓存相关最大参数 图片除外 MAX_CACHE_SIZE
         * 100M
         */
        const val CT_NETWORK_CACHE_MAX_SIZE = 1024L * 1024 * 100;

        /**
         * 首页视频缓存最大容量
         * 50M
         */
        const val CT_HOME_VIDEO_CACHE_MAX_SIZE = 1024L * 1024 * 50;

        /**
         * 视频编辑器缓存最大大小  40M
         */
        const val CT_VIDEO_EDITOR_CACHE_MAX_SIZE = 1024L * 1024 * 40

        /**
         * 视频模板缓存最大大小  20M
         */
        const val CT_VIDEO_TEMPLATE_CACHE_MAX_SIZE = 1024L * 1024 * 20

        /**
         * 缓存版本号
         */
        const val CT_CACHE_VERSION = 1

    }
}
