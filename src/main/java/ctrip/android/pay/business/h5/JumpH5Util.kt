/*
 * Opens a web page for a URL after appending the given key/value pairs as a query string, with
 * each key and value encoded by Uri.encode; it does nothing when the context is null or the URL is
 * null or blank.
 */
package ctrip.android.pay.business.h5

import android.content.Context
import android.net.Uri
import ctrip.android.basebusiness.utils.CommonUtil

object JumpH5Util {
    fun jump2H5Page(
        context: Context?,
        url: String?,
        params: List<Pair<String, String>>? = null,
        isHideNativeBar: Boolean = true,
    ) {
        context ?: return
        if (!url.isNullOrBlank()) {
            val stringBuilder = StringBuilder(url)
            if (!CommonUtil.isListEmpty(params)) {
                // Uses & when the URL already contains a ?, so page?x=1 with the pair (k, v)
                // becomes page?x=1&k=v; when params is null or empty, no separator is added.
                stringBuilder.append(if (url.contains("?")) "&" else "?")
            }
            params?.forEachIndexed { index, param ->
                stringBuilder.append(Uri.encode(param.first)).append("=").append(Uri.encode(param.second))
                if (index != params.size - 1) {
                    stringBuilder.append("&")
                }
            }
            PayJumpUtil.openUrl(context, stringBuilder.toString(), "", true, isHideNativeBar)
        }
    }
}
