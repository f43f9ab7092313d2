/*
 * Receives the EAA_Url_Config mobile config and rebuilds CTAccessibleManger's hybrid URL
 * blacklists from it; getTextZoomWithUrl then reads those lists. Both lists are cleared first, so
 * a null model or missing JSON leaves them empty rather than stale. Entries from blackList are
 * matched as substrings, and regBlackList entries are compiled into Regex objects. Any exception
 * is logged and stops the rebuild, which keeps whatever was added so far.
 */
package ctrip.android.basebusiness.accessible

import android.text.TextUtils
import android.util.Log
import ctrip.android.basebusiness.accessible.CTAccessibleManger.TAG
import ctrip.android.basebusiness.accessible.CTAccessibleManger.hybridBlackList
import ctrip.android.basebusiness.accessible.CTAccessibleManger.hybridRegexBlackList
import ctrip.android.service.mobileconfig.CtripMobileConfigManager
import ctrip.foundation.util.LogUtil

internal object BlackListConfigCallback : CtripMobileConfigManager.AsyncCtripMobileConfigCallBack {

    override fun getCtripMobileConfigModel(model: CtripMobileConfigManager.CtripMobileConfigModel?) {
        try {
            hybridBlackList.clear()
            hybridRegexBlackList.clear()
            val configModel = model ?: return
            val configJson = configModel.configJSON() ?: return
            val blackJSONArray = configJson.optJSONArray("blackList")
            if (blackJSONArray != null) {
                val len = blackJSONArray.length()
                for (i in 0 until len) {
                    val item = blackJSONArray.getString(i)
                    // Empty strings are skipped because every URL contains the empty substring, so
                    // one empty entry would disable text zoom everywhere.
                    if (!TextUtils.isEmpty(item)) {
                        hybridBlackList.add(item)
                    }
                }
            }
            val regexBlackJsonArray = configJson.optJSONArray("regBlackList")
            if (regexBlackJsonArray != null) {
                val len = regexBlackJsonArray.length()
                for (i in 0 until len) {
                    val item = regexBlackJsonArray.getString(i)
                    if (!TextUtils.isEmpty(item)) {
                        // An invalid pattern throws here, so no regex entries after it are added.
                        hybridRegexBlackList.add(item.toRegex())
                    }
                }
            }

            Log.d(TAG, "init: hybridBlackList：${hybridBlackList.toString()}")
            Log.d(TAG, "init: hybridBlackList：${hybridRegexBlackList.toString()}")
        } catch (e: Exception) {
            LogUtil.d(TAG, "init: hybridBlackList fail：${e.message}")
        }
    }
}
