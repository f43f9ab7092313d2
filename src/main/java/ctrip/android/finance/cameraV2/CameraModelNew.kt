/*
 * Mutable holder of camera launch settings, namely upload and request details, image limits, page
 * types, tip messages and a result type, defaulting to empty, zero or null.
 */
package ctrip.android.finance.cameraV2

import org.json.JSONObject

/**
 * 启动相机model
 */
class CameraModelNew {
    /**
     * 上传图片类型
     */
    var uploadImageType = ""
    var requestUrl = ""
    var requestParams: JSONObject? = null
    var imageKey = ""
    var ua = ""
    var imageType = ""
    var imageSize: Long = 0
    var marginScale = 0.0
    var pageType = ""
    var tipMsg = ""
    var secondTipMsg = ""
    var secondPageType = ""
    var resultType = 0
}
