/*
 * Dispatches synchronous bus calls by bizName to one of two agreement-signing entry points: a CRN
 * plugin call, or a native PayAgreementSignedController. Each branch checks the exact argument
 * count and the runtime types, including that context is a CtripBaseActivity, before starting the
 * flow and returning Unit. If the checks fail, it shows a busy toast and returns null. Unknown
 * bizNames also return null, and the async and URL entry points do nothing.
 */
package ctrip.android.pay.light.bus

import android.content.Context
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReadableMap
import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.bus.BusObject
import ctrip.android.pay.business.common.callback.IPayAgreementSignedCallback
import ctrip.android.pay.business.common.model.PayAgreementSignedModel
import ctrip.android.pay.light.crn.LightPayCRNPlugin
import ctrip.android.pay.light.sign.PayAgreementSignedController

class LightPayBusObject(host: String) : BusObject(host) {

    override fun doDataJob(context: Context?, bizName: String?, vararg param: Any?): Any? {
        when (bizName) {
            "payLight/crnAgreementSign" -> {
                // Only exactly three arguments in the order String, ReadableMap, Callback are
                // accepted; any other count or type falls through to the toast.
                if (param.size == 3) {
                    val paramOne = param[0]
                    val paramSec = param[1]
                    val paramThi = param[2]

                    if (context is CtripBaseActivity
                            && paramOne is String
                            && paramSec is ReadableMap
                            && paramThi is Callback) {
                        LightPayCRNPlugin().rapidPayAgreementSign(context, paramOne, paramSec, paramThi)
                        // Unit distinguishes a started flow from the null returned after a toast
                        // or for an unmatched bizName.
                        return Unit
                    }
                }
                CommonUtil.showToast("系统繁忙,请稍后重试(Pay-2002)")
            }

            "payLight/agreementSign" -> {
                // Only exactly two arguments in the order model, callback are accepted; anything
                // else shows the same toast as the CRN branch.
                if (param.size == 2) {
                    val paramOne = param[0]
                    val paramSec = param[1]

                    if (context is CtripBaseActivity
                            && paramOne is PayAgreementSignedModel
                            && paramSec is IPayAgreementSignedCallback) {
                        PayAgreementSignedController(context, paramOne, paramSec).startAgreementSigned()
                        return Unit
                    }
                }
                CommonUtil.showToast("系统繁忙,请稍后重试(Pay-2002)")
            }
        }
        return null
    }

    /**
     * Async and URL calls are accepted but ignored, so resultListener is never invoked.
     */
    override fun doAsyncDataJob(context: Context?, bizName: String?, resultListener: AsyncCallResultListener?, vararg param: Any?) {

    }

    override fun doAsyncURLJob(context: Context?, url: String?, resultListener: AsyncCallResultListener?) {

    }

    override fun doURLJob(context: Context?, url: String?): Any? {
        return null
    }
}
