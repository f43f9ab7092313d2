/*
 * Handles a React Native request to sign a pay agreement: the incoming map is converted to a
 * PayAgreementSignedModel on a background thread, and an AgreementSignRunnable is then posted to
 * the UI handler to start the signing.
 */
package ctrip.android.pay.light.crn

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReadableMap

import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.pay.business.common.model.PayAgreementSignedModel
import ctrip.crn.utils.ReactNativeJson
import ctrip.foundation.util.threadUtils.ThreadUtils
import ctrip.foundation.util.threadUtils.UiHandler

class LightPayCRNPlugin {

    fun rapidPayAgreementSign(activity: CtripBaseActivity, function: String, param: ReadableMap, callback: Callback) {
        executeAgreementSign(activity, function, param, callback)
    }

    private fun executeAgreementSign(activity: CtripBaseActivity, function: String, map: ReadableMap?, callback: Callback) {
        ThreadUtils.runOnBackgroundThread {
            var paramModel: PayAgreementSignedModel? = null
            if (map != null) {
                paramModel = ReactNativeJson.convertToPOJO(map, PayAgreementSignedModel::class.java)
            }
            // If the map is null or converts to null, nothing is posted and the JavaScript
            // callback is never invoked.
            if (paramModel != null) {
                // 切回主线程执行签约
                UiHandler.post(AgreementSignRunnable(activity, function, paramModel, callback))
            }
        }
    }
}
