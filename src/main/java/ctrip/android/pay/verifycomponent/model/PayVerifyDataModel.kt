/*
 * Holds the degrade-verify settings, description texts, a forgot-password link and a list of
 * DegradeVerifyItemsModel entries. Each entry can serialize itself to a JSONObject that uses its
 * six field names as keys.
 */
package ctrip.android.pay.verifycomponent.model

import ctrip.business.ViewModel
import org.json.JSONException
import org.json.JSONObject

class PayVerifyDataModel : ViewModel() {
    /**
     * Null means the value was never set, which is not the same as false.
     */
    var supportDegradeVerify : Boolean? = null
    var degradeVerifyDesc: String? = ""
    var degradeVerifyDetail: String? = ""
    /**
     * Starts as an empty list and its type is non-null, so iterating it needs no null check.
     */
    var degradeVerifyItems: ArrayList<DegradeVerifyItemsModel> = ArrayList()
    var forgotPasswordDesc : String? = ""
    var forgotPasswordUrl : String? = ""

    class DegradeVerifyItemsModel : ViewModel() {
        /**
         * -1 is the default until a type is assigned.
         */
        var verifyType: Int? = -1
        var desc: String? = ""
        var phoneNo: String? = ""
        var merchId: String? = ""
        var phoneCountryCode: String? = ""
        var showPhoneNo: String? = ""

        /**
         * JSONObject.put with a null value removes the key, so null fields are left out of the
         * result rather than written as null.
         */
        @Throws(JSONException::class)
        fun getJSONObject(): JSONObject {
            val jsonObject = JSONObject()
            jsonObject.put("verifyType", verifyType)
            jsonObject.put("desc", desc)
            jsonObject.put("phoneNo", phoneNo)
            jsonObject.put("merchId", merchId)
            jsonObject.put("phoneCountryCode", phoneCountryCode)
            jsonObject.put("showPhoneNo", showPhoneNo)
            return jsonObject
        }
    }
}
