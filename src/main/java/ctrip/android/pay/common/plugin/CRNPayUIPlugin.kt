/*
 * A React Native plugin, named "PayUI", that lets script code show and dismiss payment loading
 * dialogs and show toasts over the host Activity. Showing and stopping both run on the UI thread
 * and only act when given a FragmentActivity whose fragment manager is not destroyed. Both resolve
 * the same fragment tag, either the "token" param or the default tag. A stop call with the same
 * token therefore removes the dialog that a show call added. Success callbacks carry a JSON object
 * with status 1.
 */
package ctrip.android.pay.common.plugin

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReadableMap
import ctrip.android.pay.business.dialog.util.PayCustomDialogUtil
import ctrip.android.pay.common.util.CRNPayCommonUtil
import ctrip.android.pay.foundation.fragment.CtripProcessDialogFragmentV6
import ctrip.android.pay.foundation.fragment.TripPayDialogFragment
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayToastUtil
import ctrip.android.pay.foundation.util.payFullLinkLog
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController
import ctrip.android.reactnative.manager.CRNPluginManager
import ctrip.android.reactnative.plugins.CRNPlugin
import ctrip.android.reactnative.plugins.CRNPluginMethod
import ctrip.common.view.dialog.CtripBaseDialogFragmentV2
import ctrip.common.view.dialog.CtripDialogExchangeModel
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.common.view.dialog.CtripDialogType
import ctrip.crn.utils.ReactNativeJson
import ctrip.foundation.ProguardKeep
import ctrip.foundation.util.StringUtil
import ctrip.foundation.util.threadUtils.ThreadUtils
import org.json.JSONObject

class CRNPayUIPlugin : CRNPlugin {

    /**
     * This is the fallback fragment tag used when no token is passed. Show and stop must resolve
     * to the same tag for stop to find the dialog.
     */
    val TRIPPAY_DIALOG_FRAGMENT_TAG = "TripPayDialogFragment"

    /**
     * showToast converts the script params into this shape.
     */
    @ProguardKeep
    private class ToastBean {
        var text: String? = null
        var duration: Int = 0
        var gravity: Int = 0
        var yOffset: Int = 0
    }

    // 注意，这个方法不再使用，可删除
    @CRNPluginMethod("overlayPage")
    fun regularPay(activity: Activity?, function: String?, param: ReadableMap, callback: Callback?) {
        payFullLinkLog("o_pay_deprecated_method", "overlayPage")
    }

    @CRNPluginMethod("showTripPayLoading")
    fun showTripPayLoading(activity: Activity?, function: String?, param: ReadableMap, callback: Callback?) {
        // The callback is only invoked inside this block. If the activity is not a
        // FragmentActivity, or its manager is destroyed, the script gets no reply.
        ThreadUtils.runOnUiThread {

            if (activity != null && activity is FragmentActivity) {
                val fragmentManager = activity.supportFragmentManager
                if (fragmentManager.isDestroyed) {
                    return@runOnUiThread
                }

                // Missing keys become empty strings, so an absent type falls through to
                // TripPayDialogFragment below.
                val type = param.getString("type") ?: ""
                val text = param.getString("text") ?: ""
                val smallTip = param.getString("smallTip") ?: ""

                // type为3时展示支付成功toast，toast关闭时回调
                if (type == "3") {
                    PayCustomDialogUtil.showPaymentSuccessToast(fragmentManager, text, object : CtripDialogHandleEvent {
                        override fun callBack() {
                            CRNPayCommonUtil.invokeCallback(callback, CRNPluginManager.buildSuccessMap(function), buildCallbackJson(1))
                        }
                    }, smallTip)
                    return@runOnUiThread
                }

                // For example, token "abc" tags the dialog "abc". A null or empty token uses the
                // default, so two untokened shows share one tag.
                var tag: String? = param.getString("token")
                if (StringUtil.emptyOrNull(tag)) {
                    tag = TRIPPAY_DIALOG_FRAGMENT_TAG
                }

                val bundle = Bundle()

                val exchangeModelBuilder = CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.PROGRESS, "")
                // All three flags are set false before the builder is placed in the bundle.
                exchangeModelBuilder.setBussinessCancleable(false).setBackable(false).setSpaceable(false)
                // The bundle holds this same builder object, so the text setters below still reach
                // the dialog.
                bundle.putSerializable("CtripHDBaseDialogFragment", exchangeModelBuilder)
                bundle.putString("payDialogType", type)
                if (!StringUtil.emptyOrNull(text)) {
                    exchangeModelBuilder.setDialogContext(text)
                }
                if (!StringUtil.emptyOrNull(smallTip)) {
                    exchangeModelBuilder.setDialogSubContext(smallTip)
                }

                var dialogFragement: CtripBaseDialogFragmentV2
                // Types "0", "4" and "6" use the process dialog. Every other value, including an
                // empty one, uses TripPayDialogFragment.
                if (type == "0" || type == "4" || type == "6") {
                    dialogFragement = CtripProcessDialogFragmentV6.getInstance(bundle)!!
                } else {
                    dialogFragement = TripPayDialogFragment.getInstance(bundle)!!
                }

                val transaction = fragmentManager.beginTransaction()
                transaction.add(dialogFragement, tag)
                // commitAllowingStateLoss lets the add proceed even after the activity has saved
                // its state, at the cost of the fragment not being restored.
                transaction.commitAllowingStateLoss()

                // Success is reported right after commit, before the dialog is attached.
                CRNPayCommonUtil.invokeCallback(callback, CRNPluginManager.buildSuccessMap(function), buildCallbackJson(1))

            }
        }
    }

    @CRNPluginMethod("stopTripPayLoading")
    fun stopTripPayLoading(activity: Activity?, function: String?, param: ReadableMap, callback: Callback?) {
        ThreadUtils.runOnUiThread {
            if (activity != null && activity is FragmentActivity) {
                val fragmentManager = activity.supportFragmentManager
                if (fragmentManager.isDestroyed) {
                    return@runOnUiThread
                }

                var tag: String? = param.getString("token")

                if (StringUtil.emptyOrNull(tag)) {
                    tag = TRIPPAY_DIALOG_FRAGMENT_TAG
                }

                // The tag resolves exactly as in showTripPayLoading.
                CtripFragmentExchangeController.removeFragment(fragmentManager, tag)
                CRNPayCommonUtil.invokeCallback(callback, CRNPluginManager.buildSuccessMap(function), buildCallbackJson(1))
            }
        }
    }

    @CRNPluginMethod("showToast")
    fun showToast(activity: Activity?, function: String?, param: ReadableMap, callback: Callback?) {
        // Conversion failures are only logged. No callback is invoked on either path.
        runCatching {
            ReactNativeJson.convertToPOJO(param, ToastBean::class.java)
        }.onSuccess { toastInfo ->
            PayToastUtil.showCustomLocationToast(toastInfo?.text, toastInfo?.gravity, toastInfo?.yOffset)
        }.onFailure { e ->
            PayLogUtil.payLogDevTrace("o_pay_show_toast_fail", e.message)
        }
    }

    /**
     * JSONObject.put declares JSONException, hence the try. A null status leaves the object
     * without a "status" key.
     */
    internal fun buildCallbackJson(status: Int?): JSONObject {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("status", status)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return jsonObject
    }

    /**
     * Script code reaches this plugin's methods under this name.
     */
    override fun getPluginName(): String {
        return "PayUI"
    }
}
