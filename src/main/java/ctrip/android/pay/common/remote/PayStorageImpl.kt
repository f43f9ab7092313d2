/*
 * Stores typed values in CTKVStorage by domain and key. Every setter ignores a null value, and
 * setString also ignores a blank one, so such a write leaves any stored value as it was. Getters
 * return defaultValue when no value is stored. clear removes every key in the domain.
 */
package ctrip.android.pay.common.remote

import ctrip.android.pay.paybase.utils.interfaces.IPayStorage
import ctrip.foundation.storage.CTKVStorage

class PayStorageImpl : IPayStorage{
    override fun setString(domain: String, key: String?, value: String?) {
        // Example: writing "  " over "abc" keeps "abc", because blank strings are never stored.
        if(value.isNullOrBlank()) return
        CTKVStorage.getInstance().setString(domain, key, value)
    }

    override fun getString(domain: String, key: String?, defaultValue: String?): String {
        return CTKVStorage.getInstance().getString(domain, key, defaultValue)
    }

    override fun setInt(domain: String, key: String?, value: Int?) {
        if(value == null) return
        CTKVStorage.getInstance().setInt(domain, key, value)
    }

    override fun getInt(domain: String, key: String?, defaultValue: Int): Int {
        return CTKVStorage.getInstance().getInt(domain, key, defaultValue)
    }

    override fun setLong(domain: String, key: String?, value: Long?) {
        if(value == null) return
        CTKVStorage.getInstance().setLong(domain, key, value)
    }

    override fun getLong(domain: String, key: String?, defaultValue: Long): Long {
        return CTKVStorage.getInstance().getLong(domain, key, defaultValue)
    }

    override fun setBoolean(domain: String, key: String?, value: Boolean?) {
        if(value == null) return
        CTKVStorage.getInstance().setBoolean(domain, key, value)
    }

    override fun getBoolean(domain: String, key: String?, defaultValue: Boolean): Boolean {
        return CTKVStorage.getInstance().getBoolean(domain, key, defaultValue)
    }

    /**
     * This is the only way to remove entries, because null writes are ignored.
     */
    override fun clear(domain: String) {
        (CTKVStorage.getInstance().removeAllKeysByDomain(domain))
    }
}
