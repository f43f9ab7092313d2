/*
 * Copies the pay device's secret-key GUID and device GUID from a CtripPaymentDeviceInfosModel into
 * the caller's JSON answer, together with a success or fail result code. It also answers whether
 * the phone is a Samsung device by asking FingerPassUtil.
 */
package ctrip.android.pay.business.utils

import ctrip.android.pay.business.verify.fingeridentify.FingerPassUtil
import android.text.TextUtils
import ctrip.android.pay.business.common.model.CtripPaymentDeviceInfosModel
import ctrip.android.pay.business.constant.DeviceInfoConstant
import ctrip.android.pay.foundation.util.PayLogUtil
import org.json.JSONException
import org.json.JSONObject

/**
 * 设备工具类。
 */
object PayDeviceUtil {

    /**
     * 获取 支持支付的设备信息包含 secretKeyGUID、deviceGuid。
     * @param outObj 将相关设备信息组装到该json中
     * @param ctripPaymentDeviceInfosModel 设备信息model
     * @param isReadSuccess 是否读取成功（未使用）。
     */
    fun getGuid(outObj: JSONObject, ctripPaymentDeviceInfosModel: CtripPaymentDeviceInfosModel?, isReadSuccess: Boolean) {
        var secretKeyGUID: String? = null
        var deviceGuid: String? = null
        // A null model leaves both ids null, which then leads to the fail branch.
        if (ctripPaymentDeviceInfosModel != null) {
            secretKeyGUID = ctripPaymentDeviceInfosModel.mKeyGUID
            deviceGuid = ctripPaymentDeviceInfosModel.mPayDeviceInformationModel.deviceGUID
        }
        val resultCode: Int
        // Only the secret-key GUID decides the outcome: when it is empty, both ids are written as
        // empty strings even if a device GUID was read, e.g. key "" and device id "abc" give FAIL
        // with two empty values.
        if (!TextUtils.isEmpty(secretKeyGUID)) {
            resultCode = DeviceInfoConstant.SUCCESS
        } else {
            resultCode = DeviceInfoConstant.FAIL
            secretKeyGUID = ""
            deviceGuid = ""
        }
        // Results go into outObj in place and nothing is returned; a JSONException is logged,
        // leaving the keys put before it.
        try {
            outObj.put(DeviceInfoConstant.RESULT_CODE_KEY, resultCode)
            outObj.put(DeviceInfoConstant.SECRETKEY_GUID_KEY, secretKeyGUID)
            outObj.put(DeviceInfoConstant.DEVICE_GUID_KEY, deviceGuid)
        } catch (e: JSONException) {
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_getGuid_error")
        }

    }

    /** Samsung phones (Samsung Pay is offered on them). */
    @JvmStatic
    fun isSamSungDevice(): Boolean = FingerPassUtil.isSamSungDevice()
}
