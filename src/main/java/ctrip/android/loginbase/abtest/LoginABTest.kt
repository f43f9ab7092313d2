/*
 * Reads login A/B test versions from CtripABTestingManager. When asked, it stores them per
 * experiment code in a map guarded by the class lock.
 */
package ctrip.android.loginbase.abtest

import ctrip.android.service.abtest.CtripABTestingManager

import java.util.HashMap

import kotlin.jvm.JvmStatic

object LoginABTest {

    @JvmStatic
    @JvmOverloads
    fun getAbTestVersion(expCode: String, isCache: Boolean = false): String {
        // Returns "A" when the manager has no version for the code.
        return getAbTestVersionNullable(expCode, isCache) ?: "A"
    }

    /**
     * Clears stored versions, so the next cached lookup asks the manager again.
     */
    fun reset() {
        synchronized(LoginABTest::class.java) {
            abTestMap.clear()
        }
    }

    @JvmStatic
    fun getAbTestVersionNullable(expCode: String, isCache: Boolean): String? {
        synchronized(LoginABTest::class.java) {
            // containsKey is used, so a stored null is returned as null rather than fetched again.
            // Only calls with isCache true read or write the map.
            if (isCache && abTestMap.containsKey(expCode)) {
                return abTestMap[expCode]
            }
            val abTestEntity =
                CtripABTestingManager.getInstance().getABTestResultModelByExpCode(expCode, null)
            val version = abTestEntity?.expVersion
            if (isCache) {
                abTestMap[expCode] = version
            }
            return version
        }
    }

    private val abTestMap = HashMap<String, String?>()
}
