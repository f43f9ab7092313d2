package ctrip.android.pay.business.risk.verify.face

import android.app.Activity

/**
 * Receives face auth results; its activity hosts the liveness bus call.
 */
interface IPayFaceAuthView {

    /**
     * 人脸识别成功，返回认证 token
     */
    fun faceAuthSuccess(authToken: String)

    /**
     * 需要知道 是关闭view了还是 报错了
     */
    fun faceAuthFailedOrCancel(isViewClose: Boolean, code: String? = null)

    /** for bus call
     */
    fun getActivity(): Activity?
}
