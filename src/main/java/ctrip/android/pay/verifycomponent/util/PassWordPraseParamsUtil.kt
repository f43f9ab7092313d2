/*
 * Copies optional flags and hint text from a JSON object onto a verify page model, and leaves the
 * model untouched when the object is null.
 */
package ctrip.android.pay.verifycomponent.util

import ctrip.android.pay.verifycomponent.model.PayVerifyPageViewModel

import org.json.JSONObject

class PassWordPraseParamsUtil {
    companion object {
        @JvmStatic
        fun praseParams(pageModel: PayVerifyPageViewModel, jsonObject: JSONObject?) {
            jsonObject?.run {
                // The has() check means an absent key keeps the model's current value, and the opt
                // default only applies when a present value can't be read as that type.
                if (this.has("notShowSuccess")) {
                    pageModel.notShowSuccess = this.optBoolean("notShowSuccess", true)
                }
                if (this.has("isFullScreen")) {
                    pageModel.isFullScreen = this.optBoolean("isFullScreen", false)
                }
                if (this.has("fingerHintText")) {
                    pageModel.fingerHintText = this.optString("fingerHintText", "")
                }
            }
        }
    }
}
