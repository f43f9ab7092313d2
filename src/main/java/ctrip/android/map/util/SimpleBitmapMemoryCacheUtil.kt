/*
 * Keeps bitmaps in a process-wide in-memory LRU cache keyed by string, sized to one eighth of the
 * heap limit and measured in kilobytes.
 */
package ctrip.android.map.util

import android.graphics.Bitmap
import android.util.LruCache

/**
 * 简单的bitmap缓存类，基于内存的LruCache
 */
object SimpleBitmapMemoryCacheUtil {
    /**
     * LruCache里的最大可用内存
     */
    private val cacheSize = (Runtime.getRuntime().maxMemory() / 1024 / 8).toInt() //Kb
    /**
     * Assigned in the init block; for example a 256 MB heap limit gives 262144 KB / 8 = 32768 KB
     * of capacity.
     */
    private var mMemoryCache: LruCache<String, Bitmap>

    fun addBitmapToCache(key: String, bitmap: Bitmap) {
        // An existing entry is kept, so a second add with the same key is ignored rather than
        // replacing the bitmap.
        if (getBitmapFromCache(key) == null) {
            mMemoryCache.put(key, bitmap)
        }
    }

    fun getBitmapFromCache(key: String): Bitmap? {
        return mMemoryCache[key]
    }

    /**
     * 初始化LruCache,超出这个数值,会自动将最近最少使用的移除
     */
    init {
        mMemoryCache = object : LruCache<String, Bitmap>(cacheSize) {
            /**
             * 测量每个item的值，返回KB
             */
            override fun sizeOf(key: String?, bitmap: Bitmap?): Int {
                // Reports kilobytes to match cacheSize's unit, rounding down, so a bitmap under 1
                // KB adds nothing toward the limit.
                return if ((bitmap != null)) bitmap!!.getByteCount() / 1024 else 0
            }
        }
    }
}
