/*
 * Runs a face liveness check for payment flows. It validates the request model, obtains a token
 * through LivenessTokenHelper, then launches one of two detection screens, legacy or newer SDK,
 * chosen by PayFaceUtils.isOldSdk(). Errors found before launch reach StartLiveNessListener as
 * returnCode/returnMessage JSON. Results come back through a callback registered with
 * CtripActivityResultManager under LIVE_NESS_DATA. That callback normalizes the SDK output,
 * attaches image data fetched by reflection, optionally compresses images and logs success, cancel
 * or failure. All state travels through parameters and closures, and the object holds no mutable
 * fields.
 */
package ctrip.android.pay.facekit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.basebusiness.env.Env
import ctrip.android.basebusiness.env.Package
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.server.sotp.CtripPaySOTPClient
import ctrip.android.pay.foundation.util.ImgCompress
import ctrip.android.pay.foundation.util.PayFaceUtils
import ctrip.android.pay.foundation.util.PayKVStorageUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayMobileConfigV2
import ctrip.common.CtripActivityResultManager
import ctrip.foundation.config.AppInfoConfig
import ctrip.foundation.util.LogUtil
import org.json.JSONArray
import org.json.JSONObject

object LivenessManager {

    /**
     * Request code passed to startActivityForResult and matched in the result callback; the
     * callback ignores results carrying any other request code.
     */
    const val LIVE_NESS_DATA = 0x8003

    /**
     * 活体检测入口
     */
    fun startLiveNess(activity: Activity?, livenessModel: LivenessModel, listener: StartLiveNessListener) {
        // Only CtripBaseActivity instances go on; any other activity, or null, only logs a trace
        // and the listener receives nothing.
        if (activity != null && activity is CtripBaseActivity) {
            // A non-null error from checkParams goes to the listener and ends the flow before any
            // token request is made.
            checkParams(livenessModel)?.let {
                resultCallBack(it, listener)
                return
            }

            PayLogUtil.payLogDevTrace("o_pay_face_start", "platform:${livenessModel.platform}，tokenEmpty:${TextUtils.isEmpty(livenessModel.token)}")
            // Token retrieval reports back through this listener: success continues to
            // callLiveNess with the model the helper hands back, and failure forwards the helper's
            // error unchanged to the caller's listener.
            LivenessTokenHelper(object : LivenessTokenHelper.LivenessTokenListener {
                override fun getTokenSuccess(liveness: LivenessModel) {
                    callLiveNess(activity, listener, liveness)
                }
                override fun getTokenFailed(result: LivenessError) {
                    resultCallBack(result, listener)
                }
            }).getToken(activity as FragmentActivity, livenessModel)
        } else {
            PayLogUtil.payLogDevTrace("o_pay_face_start_faile", "activity type is wrong")
        }
    }

    /**
     * 必传参数检查
     */
    private fun checkParams(liveness: LivenessModel): LivenessError? {
        var error: LivenessError? = null
        // hasOrderInfo is false only when orderID is 0, requestID is blank and businessType is 0
        // together; e.g. orderID 0, requestID "", businessType 5 still counts as having order
        // info.
        val hasOrderInfo = !(liveness.orderID == 0L && liveness.requestID.isNullOrBlank() && liveness.businessType == 0)
        //人脸芝麻分服务只传入businessType、requestID、nonce即可
        val hasNonceInfo = !liveness.requestID.isNullOrBlank() && !liveness.nonce.isNullOrBlank()
        // source and productNo are required only when there is no token, no order info and no
        // requestID+nonce pair. Trace: token blank, orderID 0, requestID null, businessType 0,
        // nonce null, source blank gives SOURCE_ERROR; with source set but productNo blank it
        // gives PRODUCTNO_ERROR. Source is checked first, so at most one of the two is reported.
        if (liveness.token.isNullOrBlank() && !hasOrderInfo && !hasNonceInfo) {
            if (liveness.source.isNullOrBlank()) {
                error = LivenessError.SOURCE_ERROR
            } else if (liveness.productNo.isNullOrBlank()) {
                error = LivenessError.PRODUCTNO_ERROR
            }
        }
        // With the legacy SDK a blank step is rejected unless order info exists; this runs only
        // when no earlier error was set, so the first error found wins.
        if (PayFaceUtils.isOldSdk() && error == null && liveness.step.isNullOrBlank() && !hasOrderInfo) {
            error = LivenessError.STEP_ERROR
        }
        if (error != null) {
            PayLogUtil.payLogDevTrace("o_pay_face_params_error", "info: source=${liveness.source} productNo=${liveness.productNo} platform=${liveness.platform} \n code: ${error.errorcode} msg: ${error.errorMsg}")
        }
        return error
    }

    /**
     * 错误结果回调
     */
    private fun resultCallBack(result: LivenessError, listener: StartLiveNessListener) {
        // Early errors use the same returnCode/returnMessage keys as converted SDK results, so a
        // listener can read both the same way.
        val resultMap = JSONObject()
        resultMap.put("returnCode", result.errorcode)
        resultMap.put("returnMessage", result.errorMsg)
        listener.liveNessDataCallback(resultMap)
    }

    /**
     * 实际调用活体检测
     */
    private fun callLiveNess(activity: Activity?, listener: StartLiveNessListener, livenessModel: LivenessModel) {
        // Any Throwable while building or launching the intent shows a toast, sends INNER_ERROR to
        // the listener and returns before the result callback is registered.
        try {
            // 跳转至SDK
            var intent = Intent()
            // The legacy branch passes its parameters as one Bundle, sending step as "actions" and
            // a check URL chosen by Env.isTestEnv().
            if (PayFaceUtils.isOldSdk()) { // MegLive 旧sdk适配
                activity?.packageName?.let {
                    intent.setClassName(it, "com.lantalio.atom.meglive.facekit.activity.OldDetectActivityActivity")
                }
                val extras = Bundle().apply {
                    putString("checkFaceUrl", if (Env.isTestEnv()) "http://faceid.qa.example" else "https://m.pay.example/restapi/cf")
                    putString("actions", livenessModel.step)
                    putString("token", livenessModel.token)
                    putString("ext", livenessModel.ext)
                    putString("skipVerify", livenessModel.skipVerify)
                }
                intent.putExtras(extras)  // 传递参数
            } else {  // FaceKit SDK
                // payInfo is only logged; it records whether faceToken, faceData and token are
                // empty, not their values.
                val payInfo = HashMap<String, Any?>()
                payInfo["hideTips"] = livenessModel.hideTips
                payInfo["faceTokenEmpty"] = TextUtils.isEmpty(livenessModel.faceToken)
                payInfo["faceDataEmpty"] = TextUtils.isEmpty(livenessModel.faceData)
                payInfo["tokenEmpty"] = TextUtils.isEmpty(livenessModel.token)
                PayLogUtil.logDevTrace("o_pay_new_version_facekit_sdk", payInfo)
                activity?.packageName?.let {
                    intent.setClassName(it, "com.lantalio.faceverify.ui.DetectActivity")
                }
                // checkFaceUrl：FaceKit内部验证用地址
                val checkFaceUrl = if (Env.isTestEnv()) {
                    // In the test environment the check URL can be overridden through a stored
                    // key-value entry, with the literal here as the fallback.
                    PayKVStorageUtil.getString("pay_face", "pay_face_env", "http://jr.qa.example/nemoweb/face/checkFace.do")
                } else {
                    "https://jr.pay.example/nemoweb/face/checkFace.do"
                }
                // ext is treated as a JSON object string into which the four tracing fields are
                // merged. A blank ext starts from an empty object; if ext is not valid JSON the
                // exception is logged and the original ext string is sent unchanged.
                var terminalInfoJsonStr = livenessModel.ext
                try {
                    val terminalInfoJson = if (terminalInfoJsonStr.isNotBlank()) JSONObject(terminalInfoJsonStr) else JSONObject()
                    terminalInfoJson.put("pageTraceId", livenessModel.pageTraceId)
                    terminalInfoJson.put("uid", AppInfoConfig.getUserId())
                    terminalInfoJson.put("clientId", AppInfoConfig.getClientId())
                    terminalInfoJson.put("isOpenPtrace", PayMobileConfigV2.isOpenFacePtrace)
                    terminalInfoJsonStr = terminalInfoJson.toString()
                } catch (e: Exception) {
                    PayLogUtil.logExceptionWithDevTrace(e, "o_pay_face_terminal_info_exception")
                }
                intent.putExtra("checkFaceUrl", checkFaceUrl)
                intent.putExtra("token", livenessModel.token)
                intent.putExtra("terminalInfo", terminalInfoJsonStr)
                // hideTips is sent as its string form ("true"/"false"), not as a boolean extra.
                intent.putExtra("hideTips", livenessModel.hideTips.toString())
                intent.putExtra("faceToken", livenessModel.faceToken)
                intent.putExtra("faceData", livenessModel.faceData)
                intent.putExtra("languageType", livenessModel.languageType)
                // The SDK load check decides this flag, but test builds that are not MCD packages
                // always send false.
                var isDynamicLoadTencentSo = PayFaceUtils.checkSDKLoad(CtripPayInit.getApplication(), "PayFaceSDK")
                // 测试环境的非MCD包不动态加载腾讯SO
                if (Env.isTestEnv() && !Package.isMCDPackage()) {
                    isDynamicLoadTencentSo = false
                }
                intent.putExtra("isDynamicLoadTencentSo", isDynamicLoadTencentSo)
                // The channel list is copied into an ArrayList because putStringArrayListExtra
                // accepts only that type.
                intent.putStringArrayListExtra("sdkSupportChannels", ArrayList(PayFaceUtils.getSdkSupportChannels()))
                LogUtil.d("LivenessManager", "token:" + livenessModel.token)
            }
            // 自定义打点：人脸识别申请
            PayLogUtil.logTrace("c_pay_facecheck_apply", PayLogUtil.getTraceExt(CtripPaySOTPClient.payOrderCommModel))
            PayLogUtil.payLogDevTrace("o_pay_facecheck_apply", "token:" + livenessModel.token)
            // Launching with LIVE_NESS_DATA is what lets the callback registered afterwards
            // recognize this result; the screen transition animation is then switched off.
            activity?.startActivityForResult(intent, LIVE_NESS_DATA)
            activity?.overridePendingTransition(0, 0)
        } catch (t: Throwable) {
            CommonUtil.showToast("调用人脸识别失败")
            PayLogUtil.logExceptionWithDevTrace(t, "o_pay_face_start_fail")
            resultCallBack(LivenessError.INNER_ERROR, listener)
            return
        }
        // Registration happens only after a successful launch; token and compression size are
        // captured in the callback's closure.
        addCtripOnActivityResultCallbacks(livenessModel.token, livenessModel.compressWidth, livenessModel.compressHeight, listener)
    }

    /**
     * Adds one anonymous callback per launch. It removes itself on the first result carrying
     * LIVE_NESS_DATA, whether OK or not, so repeated checks do not pile up callbacks.
     */
    private fun addCtripOnActivityResultCallbacks(token: String?, compressWidth: Int, compressHeight: Int, listener: StartLiveNessListener) {
        CtripActivityResultManager.getInstance().addCtripOnActivityResultCallbacks(object : CtripActivityResultManager.CtripOnActivityResultCallback {

            override fun onResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
                // Returning false for other request codes leaves those results to other registered
                // callbacks.
                if (requestCode == LIVE_NESS_DATA) {
                    CtripActivityResultManager.getInstance().removeCtripOnActivityResultCallbacks(this)
                    if (resultCode == Activity.RESULT_OK) {
                        try {
                            val returnData = data?.getStringExtra("result") ?: ""
                            // 旧SDK -> addTokenToResult，新SDK -> getResult
                            val returnJson = if (PayFaceUtils.isOldSdk()) addTokenToResult(token, returnData) else getResult(token, data)
                            val returnCode = returnJson?.optString("returnCode", "")
                            // "000000" is success and "8" is cancel (getResult maps status "3" to
                            // "8"); anything else, including an empty code when returnCode is
                            // absent, is logged as failure.
                            if (returnCode == "000000") {
                                PayLogUtil.logTrace("c_pay_facecheck_suc", PayLogUtil.getTraceExt(CtripPaySOTPClient.payOrderCommModel))
                                PayLogUtil.payLogDevTrace("o_pay_facecheck_suc")
                            } else if (returnCode == "8") {
                                PayLogUtil.logTrace("c_pay_facecheck_cancle", PayLogUtil.getTraceExt(CtripPaySOTPClient.payOrderCommModel))
                                PayLogUtil.payLogDevTrace("o_pay_facecheck_cancle")
                            } else {
                                PayLogUtil.logTrace("c_pay_facecheck_fail", PayLogUtil.getTraceExt(CtripPaySOTPClient.payOrderCommModel))
                                PayLogUtil.payLogDevTrace("o_pay_facecheck_fail")
                            }
                            // Only real failures, not cancels, raise a P2 warning carrying the
                            // code, message, token and whether the newer SDK was used.
                            if (returnCode != "000000" && returnCode != "8") {
                                val errorMsg = "人脸SDK返回识别失败"
                                val extendKey = returnJson?.optString("returnMessage", "") ?: ""
                                PayLogUtil.logDevTraceWithWarnV2("o_pay_face_identify_fail", errorMsg, "P2", hashMapOf("rc" to returnCode, "extendKey" to extendKey, "token" to (token ?: ""), "v3" to (!PayFaceUtils.isOldSdk()).toString()))
                            }
                            // Compression runs only when both sizes are positive; e.g. width 0,
                            // height 480 skips it and images pass through as returned.
                            if (compressWidth > 0 && compressHeight > 0) {
                                imagCompress(returnJson, compressWidth, compressHeight)
                            }
                            listener.liveNessDataCallback(returnJson)
                            LogUtil.d("Live", returnData)
                            if (PayFaceUtils.isOldSdk()) {
                                PayLogUtil.payLogDevTrace("o_pay_face_result", if (returnData.isBlank()) "result null" else "has result")
                            }
                        } catch (e: Exception) {
                            // Exceptions while converting or logging are only logged here; the OK
                            // result is still reported as handled below.
                            LogUtil.d("error when parse liveness", e)
                            PayLogUtil.payLogDevTrace("o_pay_face_parse_fail", e.message)
                        }
                        // True marks the OK result as consumed; a non-OK result falls through to
                        // return false after the callback has already removed itself.
                        return true
                    }
                }
                return false
            }
        })
    }

    /**
     * 图片压缩
     *
     * @param retsultJson 整个返回的结果
     * @param width 需要压缩成的宽度
     * @param height 需要压缩成的高度
     */
    private fun imagCompress(retsultJson: JSONObject?, width: Int, height: Int) {
        // Rebuilds faceData: each entry with a non-empty image becomes a compressed image with its
        // imageType kept, and entries without an image are dropped. The new array is always
        // written back, so a missing or empty faceData ends up as an empty array.
        var faceDataNew = JSONArray()
        try {
            val faceData = retsultJson?.optJSONArray("faceData")
            if (faceData != null && faceData.length() > 0) {
                PayLogUtil.payLogDevTrace("o_pay_picture_compress_start")
                val startTime = System.currentTimeMillis()
                for (i in 0 until faceData.length()) {
                    val faceJSON = faceData.getJSONObject(i)
                    val previousImg = faceJSON.optString("image", "")
                    val imageType = faceJSON.optString("imageType", "")
                    if (!TextUtils.isEmpty(previousImg)) {
                        val currentImg = ImgCompress.getInstance().compress(previousImg, width, height)
                        val faceJSONNew = JSONObject()
                        faceJSONNew.put("image", currentImg)
                        if (!TextUtils.isEmpty(imageType)) {
                            faceJSONNew.put("imageType", imageType)
                        }
                        faceDataNew.put(faceJSONNew)
                    }
                }
                val endTime = System.currentTimeMillis()
                // Elapsed milliseconds for the whole compression loop, logged under the key
                // "width".
                PayLogUtil.logDevTrace("o_pay_picture_compress_end", hashMapOf("width" to (endTime - startTime)))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        retsultJson?.remove("faceData")
        retsultJson?.put("faceData", faceDataNew)
    }


    /**
     * 新版SDK返回结果转换
     * status 1：成功，2：失败，3：取消
     */
    fun getResult(token: String?, data: Intent?): JSONObject {
        // token is always set on the result; "data" stays an empty object unless status is "1".
        val result = JSONObject()
        var json = JSONObject()
        result.put("token", token)
        val status: String = data?.getStringExtra("status") ?: ""
        val errorCode: String = data?.getStringExtra("errorCode") ?: ""
        val errorMessage: String = data?.getStringExtra("errorMessage") ?: ""
        val faceDataPath = data?.getStringExtra("faceDataPath") ?: ""
        val faceDataPathV2 = data?.getStringExtra("faceDataPathV2") ?: ""
        val errTips = data?.getStringExtra("errTips") ?: ""
        val errorType = data?.getStringExtra("errorType") ?: ""
        val logData = hashMapOf<String, String>(
                "status" to status,
                "errorCode" to errorCode,
                "errorMessage" to errorMessage,
                "faceDataPath" to faceDataPath,
                "faceDataPathV2" to faceDataPathV2,
                "errTips" to errTips,
                "errorType" to errorType
        )

        // All extras are logged before conversion. Image data is attached afterwards by
        // handleImageDataV3, which runs even when conversion failed.
        PayLogUtil.logDevTrace("o_pay_face_sdk_callback", logData)
        try {
            result.put("returnMessage", errorMessage)
            result.put("errTips", errTips)
            if (!TextUtils.isEmpty(errorType)) {
                result.put("errorType", errorType)
            }
            // Status mapping: "1" gives returnCode "000000" plus data {result:true, token}; "2"
            // with errorCode "1001" gives returnCode "1001"; "3" gives "8"; any other status
            // leaves returnCode absent.
            when (status) {
                "1" -> { // 成功
                    result.put("returnCode", "000000")
                    val data = JSONObject()
                    data.put("result", true)
                    data.put("token", token)
                    json = data
                }
                "2" -> { // 失败
                    result.put("returnCode", errorCode)
                }
                "3" -> { // 取消
                    result.put("returnCode", "8")
                }
            }
            result.put("data", json)
        } catch (e: Exception) {
            // On a conversion exception, returnCode and returnMessage are replaced with
            // INNER_ERROR's values.
            result.put("returnCode", LivenessError.INNER_ERROR.errorcode)
            result.put("returnMessage", LivenessError.INNER_ERROR.errorMsg)
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_face_result_convert_exception")
        }
        //兼容FaceKitV2IDL 新版本返回照片地址, 结果重新存到了 result = {"faceData" :[{"image": "photo_base6v4", "imageType" : "best"}]}
        PayLogUtil.payLogDevTrace("o_pay_face_callback_v2", result.toString())
        // 根据 faceDataPath 获取返回的图片数据，存到result里
        handleImageDataV3(result, faceDataPath, faceDataPathV2, token)
        return result
    }

    /**
     *
     * 旧sdk返回的字符串，转成json，增加token字段，处理图片字段
     *
     * @param token 人脸识别的token
     * @param returnData  MegLive SDK返回的字符串
     * @return json对象
     */
    fun addTokenToResult(token: String?, returnData: String): JSONObject {
        // A blank returnData yields an empty object with no returnCode, which the callback logs as
        // failure. Unparseable text yields INNER_ERROR codes. The token is added only when parsing
        // succeeds.
        var result = JSONObject()
        try {
            if (returnData.isNotBlank()) {
                result = JSONObject(returnData)
                result.put("token", token)
            }
        } catch (e: Exception) {
            result.put("returnCode", LivenessError.INNER_ERROR.errorcode)
            result.put("returnMessage", LivenessError.INNER_ERROR.errorMsg)
        }
        handleImageDataV2(result, token)
        return result
    }
    /**
     * 根据data中的faceDataClazz获取图片数据，存到faceData里
     */
    private fun handleImageDataV2(resultJsonObj: JSONObject, token: String?): JSONObject {
        try {
            val jsonData = resultJsonObj.optJSONObject("data")
            // Returns early when "data" is missing or faceDataClazz is empty; if the key is
            // absent, get throws, and the catch below returns the object unchanged.
            if (jsonData == null || "" == jsonData.get("faceDataClazz")) {
                return resultJsonObj
            }
            val faceDataClazz = jsonData.get("faceDataClazz") as String

            //根据faceDataClazz获取图片数据
            val imageData = getImageData(faceDataClazz, token)
            // getImageData must return a JSON array string; its empty-string failure value makes
            // JSONArray throw, so faceData is left unset.
            val faceData = JSONArray(imageData)
            if (faceData.length() != 0) {
                resultJsonObj.put("faceData", faceData)
            }
        } catch (e: Exception) {
            // 获取失败时原样返回
        }
        return resultJsonObj
    }

    // V3版本人脸SDK返回faceDataPath字段，客户端通过反射获取图片数据并组装到json
    private fun handleImageDataV3(resultJsonObj: JSONObject, faceDataPath: String, faceDataPathV2: String, token: String?): JSONObject {
        try {
            // faceDataPathV2 takes priority when both paths are present. The reflected call must
            // return a Map of image type to image string; non-string values are skipped and a
            // non-Map result adds nothing.
            if (!TextUtils.isEmpty(faceDataPathV2)) {
                PayLogUtil.payLogDevTrace("o_pay_handle_imageDataV5", faceDataPathV2)
                val logData = hashMapOf<String, String?>().apply {
                    put("faceDataPathV2", faceDataPathV2)
                    put("token", token)
                }
                val imageData = getImageDataV2(faceDataPathV2, token)
                val faceData = JSONArray()
                if (imageData is Map<*, *>) {
                    for ((k, v) in imageData) {
                        if (v is String) {
                            val item = JSONObject()
                            item.put("image", v)
                            item.put("imageType", k.toString())
                            faceData.put(item)
                        }
                    }
                    logData["keys"] = imageData.keys.toString()
                }
                if (faceData.length() != 0) {
                    PayLogUtil.logDevTrace("o_pay_handle_imageDataV5_success", logData)
                    resultJsonObj.put("faceData", faceData)
                }
            } else if (!TextUtils.isEmpty(faceDataPath)) {
                PayLogUtil.payLogDevTrace("o_pay_handle_imageDataV3", faceDataPath)
                // The older path expects a single JSON object string, which is wrapped in a
                // one-element faceData array.
                val imageData = getImageData(faceDataPath, token)
                LogUtil.d("facekit", imageData)
                if (!TextUtils.isEmpty(imageData)) {
                    val item = JSONObject(imageData)
                    val faceData = JSONArray()
                    faceData.put(item)
                    if (faceData.length() != 0) {
                        PayLogUtil.payLogDevTrace("o_pay_handle_imageDataV3_success")
                        resultJsonObj.put("faceData", faceData)
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure here is logged and the result is returned without faceData, keeping
            // whatever fields were already set.
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_face_handle_image_data_exception")
        }
        return resultJsonObj
    }

    /**
     * 通过反射获取图片数据
     * @param faceDataClazz 格式为"类名_方法名"
     * @param faceToken 传给反射方法的token
     * @return 图片数据，获取失败时为空串
     */
    private fun getImageData(faceDataClazz: String, faceToken: String?): String {
        // Takes the class from the first "_" segment and the method from the second; segments
        // after that are ignored. The class needs a static no-arg getInstance (invoked with a null
        // receiver) and a method taking one String. E.g. "a.b.Store_fetch" calls
        // Store.getInstance().fetch(token). A non-String return value leaves "".
        var imageData = ""
        try {
            val clazzArray = faceDataClazz.split("_")
            val nemoClazz = Class.forName(clazzArray[0])
            val methodSingle = nemoClazz.getDeclaredMethod("getInstance")
            val methodRet = methodSingle.invoke(null)
            val methodNemo = nemoClazz.getDeclaredMethod(clazzArray[1], String::class.java)
            methodNemo.isAccessible = true
            val ret = methodNemo.invoke(methodRet, faceToken)
            if (ret is String) {
                imageData = ret
            }
        } catch (e: Exception) {
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_face_getImageData_invoke_error")
        }
        return imageData
    }

    /**
     * 通过反射获取图片数据
     * @param faceDataClazz 格式为"类名_方法名"
     * @param faceToken 传给反射方法的token
     * @return 反射方法的返回值，获取失败时为空串
     */
    private fun getImageDataV2(faceDataClazz: String, faceToken: String?): Any? {
        // Unlike getImageData, this returns the raw reflected value of any type, including null,
        // and "" on failure, which the caller's Map check then rejects.
        var ret: Any?
        try {
            val clazzArray = faceDataClazz.split("_")
            val nemoClazz = Class.forName(clazzArray[0])
            val methodSingle = nemoClazz.getDeclaredMethod("getInstance")
            val methodRet = methodSingle.invoke(null)
            val methodNemo = nemoClazz.getDeclaredMethod(clazzArray[1], String::class.java)
            methodNemo.isAccessible = true
            ret = methodNemo.invoke(methodRet, faceToken)
        } catch (e: Exception) {
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_face_getImageData_invoke_error")
            ret = ""
        }
        return ret
    }

    /**
     * One callback carries both early validation errors and converted SDK results, always as a
     * JSONObject with the returnCode/returnMessage keys when set.
     */
    interface StartLiveNessListener {
        fun liveNessDataCallback(result: JSONObject?)
    }
}
