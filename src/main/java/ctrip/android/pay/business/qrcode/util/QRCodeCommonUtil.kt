/*
 * Reads and writes string settings in one fixed key-value storage group, and opens pages through
 * PayJumpUtil after appending a fixed query string.
 */
package ctrip.android.pay.business.qrcode.util

import android.content.Context
import ctrip.android.pay.business.h5.PayJumpUtil
import ctrip.android.pay.foundation.util.PayKVStorageUtil

public fun getToSharedPreferences(key: String, default: String = ""): String {
    return PayKVStorageUtil.getString("ctrip_payment_setting", key, default) ?: default
}

public fun saveToSharedPreferences(key: String, value: String?) {
    // Null or blank values are skipped, so any stored value stays and a key cannot be cleared
    // through this function.
    if (!value.isNullOrBlank()) {
        PayKVStorageUtil.setString("ctrip_payment_setting", key, value)
    }
}

/**
 * @return 返回是否跳转成功
 */
public fun openUrl(context: Context?, url: String, params: String = "",
                   hasPaymchid: Boolean = false, hasFrom: Boolean = true): Boolean {
    if (context == null || url.isBlank()) {
        return false
    }
    var url=url
    val pageParam = StringBuilder()
    // Always opens a query with '?', so url is expected to have none yet; with the defaults it
    // gains '?source=11&from=backtolastpage&isHideNavBar=YES'.
    pageParam.append("?source=").append("11")
    if (hasFrom) {
        pageParam.append("&from=").append("backtolastpage")
    }
    if (hasPaymchid) {
        pageParam.append("&paymchid=").append("9916")
    }
    pageParam.append("&isHideNavBar=YES")
    // params is appended raw after the fixed part, so it needs its own leading '&'.
    if (params.isBlank().not()) {
        pageParam.append(params)
    }
    url = url + pageParam.toString()
    return PayJumpUtil.openUrl(context, url, "", true, false)
}
