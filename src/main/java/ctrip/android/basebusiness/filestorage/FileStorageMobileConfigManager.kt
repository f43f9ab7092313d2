/*
 * Reads per-category maximum cache sizes from the fileStorageConfig remote config, looked up by
 * one of the key constants below.
 */
package ctrip.android.basebusiness.filestorage

import ctrip.android.service.mobileconfig.CtripMobileConfigManager

/**
 * 二进制缓存配置文件
 */
object FileStorageMobileConfigManager {

    /**
     * 单文件上限配置的key
     */
    const val KEY_AD_MAX_CACHE_SIZE = "marketMaxCacheSize"
    const val KEY_VIDEO_MAX_CACHE_SIZE = "videoMaxCacheSize"
    const val KEY_PICTURE_MAX_CACHE_SIZE = "pictureMaxCacheSize"
    const val KEY_VIDEO_TEMPLATE_MAX_CACHE_SIZE = "videoEditMaxCacheSize"
    const val KEY_HOME_VIDEO_MAX_CACHE_SIZE = "homeVideoMaxCacheSize"
    const val KEY_NORMAL_MAX_CACHE_SIZE = "normalMaxCacheSize"
    const val KEY_NETWORK_MAX_CACHE_SIZE = "netWorkMaxCacheSize"

    @JvmStatic
    fun getCacheMaxSizeConfigByKey(key: String): Int {
        // Returns 0 when the category, its JSON or the key is missing; optInt also yields 0 for a
        // non-numeric value.
        val model = CtripMobileConfigManager.getMobileConfigModelByCategory("fileStorageConfig") ?: return 0
        val json = model.configJSON()
        return json?.optInt(key) ?: 0
    }
}
