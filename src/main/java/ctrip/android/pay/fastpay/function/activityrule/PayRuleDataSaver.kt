/*
 * Keeps rule texts keyed by rule id in one in-memory map for the whole process. Entries stay until
 * clearPayRules empties it.
 */
package ctrip.android.pay.fastpay.function.activityrule

import java.util.HashMap

object PayRuleDataSaver {
    private val mPayRules : HashMap<String, String> = HashMap()

    fun getPayRuleByKey(key: String): String? {
        return mPayRules[key]
    }

    fun savePayRule(key: String, rule: String) {
        mPayRules.put(key, rule)
    }

    fun containsPayRule(key: String): Boolean {
        return mPayRules.containsKey(key)
    }

    fun clearPayRules() {
        mPayRules.clear()
    }
}
