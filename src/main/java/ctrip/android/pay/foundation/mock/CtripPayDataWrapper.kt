/*
 * Builds response objects from JSON strings. The first overload parses with fastjson into a new
 * CTHTTPResponse and sets responseBean only when the result is a PayHttpBaseResponse. The second
 * parses with org.json, strips the head and ResponseStatus keys, converts the rest through
 * JsonUtil and stores the resulting CtripBusinessBean on the BusinessResponseEntity it is given.
 * Nothing is returned from that overload, so the caller reads the result from the entity.
 */
package ctrip.android.pay.foundation.mock

import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.httpv2.CTHTTPResponse
import ctrip.android.pay.foundation.http.model.PayHttpBaseResponse
import ctrip.business.BusinessResponseEntity
import ctrip.business.CtripBusinessBean
import ctrip.foundation.util.LogUtil

object CtripPayDataWrapper {
    /**
     * Top-level keys that getResponseModel removes before the body is mapped onto the bean class.
     */
    val HEAD_KEY = "head"
    val RESPONSE_STATUS_KEY = "ResponseStatus"
    /**
     * 解析结果不是PayHttpBaseResponse时responseBean为null
     *
     * @param jsonString
     * @param responseClass
     */
    fun fillResponseEntity(
        jsonString: String?,
        responseClass: Class<*>?
    ): CTHTTPResponse<PayHttpBaseResponse?>? {
        // A null or empty string, or a null class, returns null at once without parsing or showing
        // a toast.
        if (!TextUtils.isEmpty(jsonString) && null != responseClass) {
            val responseEntities: CTHTTPResponse<PayHttpBaseResponse?> =
                CTHTTPResponse<PayHttpBaseResponse?>()
            try {
                val parsed: Any? = JSONObject.parseObject(jsonString, responseClass)
                // A parsed object of another type leaves responseBean null. A parse error shows
                // a toast and returns null.
                responseEntities.responseBean = parsed as? PayHttpBaseResponse
            } catch (e: Exception) {
                CommonUtil.showToast("mock data is error")
                return null
            }
            return responseEntities
        }
        return null
    }

    /**
     * 非CtripBusinessBean的实现类会抛出ClassCastException
     *
     * @param responseEntities
     * @param jsonString
     * @param responseClass
     */
    fun fillResponseEntity(
        responseEntities: BusinessResponseEntity,
        jsonString: String?,
        responseClass: Class<*>?
    ) {
        var responseJsonObject: org.json.JSONObject? = null
        try {
            // A string that does not parse is logged and leaves responseJsonObject null, so the
            // entity below is left unchanged.
            responseJsonObject = org.json.JSONObject(jsonString)
        } catch (e: Exception) {
            LogUtil.d("Raw response String: $jsonString")
            LogUtil.d("JSONException", e)
        }
        // The entity's bean is set only when both a class is given and the parse succeeded; in
        // every other case the entity keeps whatever bean it had.
        if (null != responseClass) {
            if (null != responseJsonObject) {
                responseEntities.setResponseBean(
                    getResponseModel(
                        responseJsonObject,
                        responseClass
                    )
                )
            }
        }
    }

    /**
     * 服务响应是修改了一个入参
     *
     * @param responseBodyJsonObject
     * @param responseClass
     */
    private fun getResponseModel(
        responseBodyJsonObject: org.json.JSONObject,
        responseClass: Class<*>?
    ): CtripBusinessBean {
        // Removing the keys changes the JSONObject passed in, so the head and status blocks are
        // never handed to JsonUtil for mapping onto the bean.
        responseBodyJsonObject.remove(HEAD_KEY)
        responseBodyJsonObject.remove(RESPONSE_STATUS_KEY)
        val businessBean: Any? =
            JsonUtil.jsonObject2Object(responseBodyJsonObject, responseClass)
        return businessBean as CtripBusinessBean
    }
}
