/*
 * Passes string and boolean reads, writes and removals straight through to the CTKVStorage
 * singleton, keyed by a domain and a key. Each call fetches the instance afresh and holds no state
 * of its own.
 */
package ctrip.android.call.util

import ctrip.foundation.storage.CTKVStorage

object VoIPCTKVStorageUtil {

    /**
     * Domain names that callers can pass as the first argument.
     */
    const val DOMAIN_COMMON_SP = "CommonSp"
    const val DOMAIN_PERMISSION_DATA = "permission_data"

    @JvmStatic
    fun setString(domain: String, key: String, value: String) {
        CTKVStorage.getInstance().setString(domain, key, value)
    }

    @JvmStatic
    fun getString(domain: String, key: String, defaultValue: String): String {
       return CTKVStorage.getInstance().getString(domain, key, defaultValue)
    }

    @JvmStatic
    fun setBoolean(domain: String, key: String, value: Boolean) {
        CTKVStorage.getInstance().setBoolean(domain, key, value)
    }

    @JvmStatic
    fun getBoolean(domain: String, key: String, defaultValue: Boolean): Boolean {
        return CTKVStorage.getInstance().getBoolean(domain, key, defaultValue)
    }

    @JvmStatic
    fun remove(domain: String, key: String) {
       CTKVStorage.getInstance().remove(domain, key)
    }
}
