/*
 * Gets a face liveness token for a LivenessModel and reports the result through a listener.
 * getToken returns at once if the model already has a token. Otherwise it stores the model in
 * livenessModel and sends the request. The callback either writes the returned fields into that
 * stored model or reports TOKEN_ERROR.
 */
package ctrip.android.pay.facekit

import androidx.fragment.app.FragmentActivity
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.http.model.GetFinFaceTokenResponseType
import ctrip.android.pay.http.service.PayGetFaceTokenHttp

/**
 * 获取token管理类
 */
class LivenessTokenHelper(val listener: LivenessTokenListener) {

    var livenessModel: LivenessModel? = null

    interface LivenessTokenListener {
        fun getTokenSuccess(livenessModel: LivenessModel)
        fun getTokenFailed(result: LivenessError)
    }

    /**
     * 生物识别获取token
     */
    fun getToken(activity: FragmentActivity?, liveness: LivenessModel) {
        // A non-blank token means no request is needed, and the model is passed back unchanged.
        if (liveness.token.isNotBlank()) {
            listener.getTokenSuccess(liveness)
                return
        }
        liveness.let {
            this.livenessModel = it
            sendGetFaceTokenInfo(it)
        }
    }


    /**
     * 开始发送请求
     */
    fun sendGetFaceTokenInfo(liveness: LivenessModel) {
        // The success path writes into livenessModel, so this relies on getToken having stored
        // this same model first.
        PayGetFaceTokenHttp.sendRequest(liveness, mainHTTPResult)
    }


    private val mainHTTPResult: PayHttpCallback<GetFinFaceTokenResponseType> = object :
        PayHttpCallback<GetFinFaceTokenResponseType> {
        override fun onSucceed(mainResp: GetFinFaceTokenResponseType?) {
            // Only a head code of 100000 counts as success. A null response or any other code
            // becomes TOKEN_ERROR.
            if (mainResp != null && mainResp.head?.code == 100000) {
                getFaceTokenSuccess(mainResp.token, mainResp.faceData, mainResp.faceToken, mainResp.actions)
            } else {
                listener.getTokenFailed(LivenessError.TOKEN_ERROR)
            }
        }

        override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
            listener.getTokenFailed(LivenessError.TOKEN_ERROR)
        }
    }


    fun getFaceTokenSuccess(token: String?, faceData: String?, faceToken: String?, actions: String?) {
        // With no stored model, nothing is written and the listener is not called.
        livenessModel?.apply {
            this.token = token ?: ""
            this.faceData = faceData ?: ""
            this.faceToken = faceToken ?: ""
            // A step already set by the caller is kept. The server's actions only fill a blank
            // step.
            if(this.step.isBlank()){
                this.step = actions ?: ""
            }
            listener.getTokenSuccess(this)
        }
    }

}
