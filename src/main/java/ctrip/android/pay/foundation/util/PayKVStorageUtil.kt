/*
 * Thin wrapper over the CQKVStorage singleton that filters null input per domain. Setters silently
 * do nothing when the key or value is null, and setString also skips blank ones. Getters read a
 * null key as the empty key and return the caller's default when nothing is stored.
 */
package ctrip.android.pay.foundation.util

import ctrip.android.pay.foundation.data.CQKVStorage

object PayKVStorageUtil {

    fun setString(domain: String, key: String?, value: String?) {
        // A blank value is not written, so setString(d, "k", "") leaves any earlier value for "k"
        // in place.
        if (!value.isNullOrBlank() && !key.isNullOrBlank()) {
            CQKVStorage.getInstance().setString(domain, key, value)
        }
    }

    fun getString(domain: String, key: String?, defaultRet: String? = ""): String? {
        // A null key is read as "", which returns whatever is stored under the empty key or
        // defaultRet.
        return CQKVStorage.getInstance().getString(domain, key ?: "", defaultRet)
    }

    fun setInt(domain: String, key: String?, value: Int?) {
        // Unlike setString, only null is filtered here, so an empty key is still written.
        if (value != null && key != null) {
            CQKVStorage.getInstance().setInt(domain, key, value)
        }
    }

    fun getInt(domain: String, key: String?, defaultRet: Int = 0): Int {
        return CQKVStorage.getInstance().getInt(domain, key ?: "", defaultRet)
    }

    fun getLong(domain: String, key: String?, defaultRet: Long = 0): Long {
        return CQKVStorage.getInstance().getLong(domain, key ?: "", defaultRet)
    }

    fun setLong(domain: String, key: String?, value: Long?) {
        if (value != null && key != null) {
            CQKVStorage.getInstance().setLong(domain, key, value)
        }
    }

    fun setBoolean(domain: String, key: String?, value: Boolean?) {
        if (value != null && key != null) {
            CQKVStorage.getInstance().setBoolean(domain, key, value)
        }
    }

    fun getBoolean(domain: String, key: String?, defaultRet: Boolean = false): Boolean {
        return CQKVStorage.getInstance().getBoolean(domain, key ?: "", defaultRet)
    }

    /**
     * 清缓存
     */
    fun clear(domain: String) {
        // Clears every key in the domain.
        CQKVStorage.getInstance().clear(domain)
    }
}
