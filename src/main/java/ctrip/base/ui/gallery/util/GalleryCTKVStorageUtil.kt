/*
 * Thin wrappers that read and write boolean flags through CTKVStorage, always under the single
 * "CommonSp" domain, so callers supply only the key.
 */
package ctrip.base.ui.gallery.util

import ctrip.foundation.storage.CTKVStorage

object GalleryCTKVStorageUtil {

    const val DOMAIN_COMMON_SP = "CommonSp"

    @JvmStatic
    fun setBoolean(key: String, value: Boolean) {
        CTKVStorage.getInstance().setBoolean(DOMAIN_COMMON_SP, key, value)
    }

    @JvmStatic
    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return CTKVStorage.getInstance().getBoolean(DOMAIN_COMMON_SP, key, defaultValue)
    }
}
