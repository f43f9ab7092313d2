/*
 * A process-wide key-value store held in one singleton ConcurrentHashMap that every caller shares,
 * with reads, removals and a full clear by key.
 */
package ctrip.android.pay.foundation.data

import java.util.concurrent.ConcurrentHashMap

object PayInputDataStore{

    private var mMap: MutableMap<String, Any?>? = ConcurrentHashMap()

    fun getValue(key: String): Any? {
        mMap ?: return null
        return when {
            mMap!!.containsKey(key) -> {
                mMap!![key]
            }
            else -> {
                null
            }
        }
    }

    fun putValue(key:String,value:Any?){
        // ConcurrentHashMap rejects null values, so a null value is dropped here and any earlier
        // value for the key stays in place.
        value ?:return
        if (mMap == null) {
            mMap = ConcurrentHashMap()
        }
        mMap!![key] = value
    }

    fun removeValue(key:String): Any? {
        mMap ?: return null
        return when {
            mMap!!.containsKey(key) -> {
                mMap!!.remove(key)
            }
            else -> {
                null
            }
        }
    }

    fun cleanAll() {
        mMap?.clear()
    }
}
