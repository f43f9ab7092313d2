/*
 * IPayStorage backed by SharedPreferences. Each domain names a private preferences file under the
 * application held by CtripPayInit, and writes use apply. When no application is available,
 * setters do nothing and getters return the given default.
 */
package ctrip.android.pay.foundation.data

import android.content.Context
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.paybase.utils.interfaces.IPayStorage

class SPStorage : IPayStorage {
    override fun setString(domain: String, key: String?, value: String?) {
        // Null, empty or whitespace-only values are never written, so the stored value remains.
        // For example, setString(d, k, " ") leaves the old value in place and cannot clear it.
        if (value.isNullOrBlank()) {
            return
        }
        CtripPayInit.getApplication()?.getSharedPreferences(domain, Context.MODE_PRIVATE)
            ?.edit()?.putString(key, value)?.apply()
    }

    override fun getString(domain: String, key: String?, dftValue: String?): String {
        val savedValue = CtripPayInit.getApplication()?.getSharedPreferences(domain, Context.MODE_PRIVATE)
            ?.getString(key, dftValue)
        // Falls back to dftValue and then to the empty string, so the result is never null.
        return savedValue ?: dftValue ?: ""
    }

    override fun setInt(domain: String, key: String?, value: Int?) {
        // A null value skips the write and keeps any stored value.
        if (value == null) {
            return
        }
        CtripPayInit.getApplication()?.getSharedPreferences(domain, Context.MODE_PRIVATE)
            ?.edit()?.putInt(key, value)?.apply()
    }

    override fun getInt(domain: String, key: String?, dftValue: Int): Int {
        // The default covers both a missing application and a missing key. SharedPreferences
        // throws ClassCastException if the key holds another type.
        return CtripPayInit.getApplication()?.getSharedPreferences(domain, Context.MODE_PRIVATE)
            ?.getInt(key, dftValue)
            ?: dftValue
    }

    override fun setLong(domain: String, key: String?, value: Long?) {
        if (value == null) {
            return
        }
        CtripPayInit.getApplication()?.getSharedPreferences(domain, Context.MODE_PRIVATE)
            ?.edit()?.putLong(key, value)?.apply()
    }

    override fun getLong(domain: String, key: String?, dftValue: Long): Long {
        return CtripPayInit.getApplication()?.getSharedPreferences(domain, Context.MODE_PRIVATE)
            ?.getLong(key, dftValue)
            ?: dftValue
    }

    override fun setBoolean(domain: String, key: String?, value: Boolean?) {
        if (value == null) {
            return
        }
        CtripPayInit.getApplication()?.getSharedPreferences(domain, Context.MODE_PRIVATE)
            ?.edit()?.putBoolean(key, value)?.apply()
    }

    override fun getBoolean(domain: String, key: String?, dftValue: Boolean): Boolean {
        return CtripPayInit.getApplication()?.getSharedPreferences(domain, Context.MODE_PRIVATE)
            ?.getBoolean(key, dftValue)
            ?: dftValue
    }

    /**
     * Removes every key in this domain's file only. Other domains are untouched.
     */
    override fun clear(domain: String) {
        CtripPayInit.getApplication()?.getSharedPreferences(domain, Context.MODE_PRIVATE)
            ?.edit()?.clear()?.apply()
    }
}
