/*
 * Typed key-value storage grouped by domain, where the setters accept nullable keys and values.
 * Each getter returns a non-null value and takes a default (0, false or empty string unless
 * given). clear acts on a whole domain at once.
 */
package ctrip.android.pay.paybase.utils.interfaces

/**
 * 提供KV存储能力
 */
interface IPayStorage {

    fun setInt(domain: String, key: String?, value: Int?)

    fun getInt(domain: String, key: String?, defaultValue: Int = 0): Int

    fun setLong(domain: String, key: String?, value: Long?)

    fun getLong(domain: String, key: String?, defaultValue: Long = 0): Long

    fun setString(domain: String, key: String?, value: String?)

    fun getString(domain: String, key: String?, defaultValue: String? = ""): String

    fun setBoolean(domain: String, key: String?, value: Boolean?)

    fun getBoolean(domain: String, key: String?, defaultValue: Boolean = false): Boolean

    fun clear(domain: String)
}
