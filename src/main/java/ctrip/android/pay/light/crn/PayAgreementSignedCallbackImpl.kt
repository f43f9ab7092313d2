/*
 * Turns the signing controller's numeric result into a React Native callback call, where each code
 * from 0 to 4 maps to a fixed message built with CRNPluginManager.buildFailedMap under the stored
 * function name.
 */
package ctrip.android.pay.light.crn

import com.facebook.react.bridge.Callback

import ctrip.android.pay.business.common.callback.IPayAgreementSignedCallback
import ctrip.android.reactnative.manager.CRNPluginManager

class PayAgreementSignedCallbackImpl(private val function: String?, private val callback: Callback?) : IPayAgreementSignedCallback {

    override fun onResult(resultCode: Int) {
        // A code outside 0 to 4 matches no branch, so the callback is never invoked for it; for
        // example, 3 sends code 3 with the cancel message.
        when (resultCode) {
            0 -> PayLightCRNUtil.invokeCallback(callback, CRNPluginManager.buildFailedMap(0, function, "agreement sign success"), null)
            1 -> PayLightCRNUtil.invokeCallback(callback, CRNPluginManager.buildFailedMap(1, function, "agreement sign failed"), null)
            2 -> PayLightCRNUtil.invokeCallback(callback, CRNPluginManager.buildFailedMap(2, function, "agreement signed"), null)
            3 -> PayLightCRNUtil.invokeCallback(callback, CRNPluginManager.buildFailedMap(3, function, "agreement sign cancel"), null)
            4 -> PayLightCRNUtil.invokeCallback(callback, CRNPluginManager.buildFailedMap(4, function, "agreement sign uninstalled"), null)
        }
    }
}
