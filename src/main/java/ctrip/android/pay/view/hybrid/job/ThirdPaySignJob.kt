/*
 * Converts the H5 JSON into a PayAgreementSignedModel with fastjson and sends it over the Bus to
 * the payLight/agreementSign handler, together with a callback. When the handler reports a result
 * code, the callback wraps it as {"resultCode": code} and sends it back to H5 through the URI
 * manager with the original listener.
 */
package ctrip.android.pay.view.hybrid.job

import android.app.Activity

import androidx.fragment.app.Fragment

import com.alibaba.fastjson.JSON

import ctrip.android.bus.Bus
import ctrip.android.pay.business.common.callback.IPayAgreementSignedCallback
import ctrip.android.pay.business.common.model.PayAgreementSignedModel
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.paybase.utils.uri.PayBusinessResultListener

import org.json.JSONException
import org.json.JSONObject

//第三方支付签约
class ThirdPaySignJob : AbstractJob {

    constructor(h5Fragment: Fragment?): super(h5Fragment)

    constructor(activity: Activity?): super(activity)

    override fun doJob(inJsonObj: JSONObject?, listener: PayBusinessResultListener?) {
        var paySignedModel: PayAgreementSignedModel? = JSON.parseObject(inJsonObj.toString(), PayAgreementSignedModel::class.java)
        Bus.callData(h5Container, "payLight/agreementSign", paySignedModel, object :
            IPayAgreementSignedCallback {
            override fun onResult(resultCode: Int) {
                var jobResult = JSONObject()
                try {
                    jobResult.put("resultCode", resultCode)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // If uriManager is null, the safe call skips the reply and H5 gets no result.
                CtripPayInit.uriManager?.callBackToH5(jobResult, listener)
            }

        })
    }

}
