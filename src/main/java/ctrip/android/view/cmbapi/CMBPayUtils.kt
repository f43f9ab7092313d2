/*
 * Keeps one shared CMBPayUtils that caches the latest CMBApi, so callers without an activity can
 * reuse the one made by an earlier call.
 */
package ctrip.android.view.cmbapi

import android.app.Activity

import cmbapi.CMBApi
import cmbapi.CMBApiFactory

class CMBPayUtils {

    companion object {
        private val utils = CMBPayUtils()
        fun getInstance(): CMBPayUtils = utils
    }

    private var cmbApi: CMBApi? = null

    /**
     *  activity 不为空时，用 activity 与 appid 创建新的 CMBApi 实例；
     *  否则返回上次创建的实例（可能为 null）。
     */
    fun getCmbAPI(activity: Activity? = null, appid: String? = ""): CMBApi? {
        // A call with an activity always creates a new instance and replaces the cached one rather
        // than reusing it.
        cmbApi = if (activity == null) cmbApi else CMBApiFactory.createCMBAPI(activity, appid)
        return cmbApi
    }
}
