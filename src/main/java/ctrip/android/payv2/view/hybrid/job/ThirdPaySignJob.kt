/*
 * Signs a payment agreement on behalf of an H5 page. doJob turns the page's JSON into a
 * PayAgreementSignedModel with fastjson and hands it to the "payLight/agreementSign" bus entry
 * together with the H5 container. It then waits for the callback. When onResult fires, the integer
 * code is wrapped as a resultCode field and sent back to the page through the URI manager with the
 * caller's listener.
 */
package ctrip.android.payv2.view.hybrid.job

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

/**
 * Sign channel third payment payment agreement
 */
class ThirdPaySignJob : AbstractJob {

    constructor(h5Fragment: Fragment) : super(h5Fragment) {}

    constructor(activity: Activity) : super(activity) {}

    override fun doJob(inJsonObj: JSONObject?, listener: PayBusinessResultListener) {
        val paySignModle = JSON.parseObject(inJsonObj.toString(),
            PayAgreementSignedModel::class.java)
        // doJob itself sends nothing to the page; the reply goes out from onResult, whenever the
        // bus target invokes it.
        Bus.callData(h5Container, "payLight/agreementSign", paySignModle, object : IPayAgreementSignedCallback {
            override fun onResult(resultCode: Int) {
                val response = JSONObject()
                try {
                    response.put("resultCode", resultCode)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                CtripPayInit.getUriManager()?.callBackToH5(response, listener)
            }

        })
    }
}
