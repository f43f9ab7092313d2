package ctrip.android.pay.business.verify.fingeridentify

import android.os.Handler

import ctrip.android.pay.business.common.model.CtripPaymentDeviceInfosModel
import ctrip.android.pay.business.common.model.PayUserVerifyInfoModel
import ctrip.android.pay.business.common.util.DeviceInfos
import ctrip.android.pay.foundation.server.model.TouchPayInfoModel

object FingerInfoControl {
    fun setFingerPayInfo(touchPayInfoModel: TouchPayInfoModel, encodeToken: String, handler: Handler?) {
        DeviceInfos.getInstance().handlerGetDeviceInfos(object : DeviceInfos.GetDeviceInfosListener {
            // isReadSuccess is ignored. The token is always set, but device fields are copied only
            // when a model arrives.
            override fun onGetDeviceInfos(ctripPaymentDeviceInfosModel: CtripPaymentDeviceInfosModel?, isReadSuccess: Boolean) {
                touchPayInfoModel.token = encodeToken
                if (ctripPaymentDeviceInfosModel != null) {
                    touchPayInfoModel.deviceInfoModel = ctripPaymentDeviceInfosModel.mPayDeviceInformationModel
                    touchPayInfoModel.keyGUID = ctripPaymentDeviceInfosModel.mKeyGUID
                }
                // Message 0 is sent whether or not device info was read, so the handler is always
                // notified.
                handler?.sendEmptyMessage(0)
            }
        })
    }

    /**
     * Completes the fingerprint pay info the verify model carries for the flow (useType 0 cashier,
     * 1 front cashier) with the device info (device model, key GUID), then notifies [handler]
     * with message 0, also when there is no fingerprint info or no device info.
     */
    @JvmStatic
    @JvmOverloads
    fun setFingerPayInfo(verifyInfoModel: PayUserVerifyInfoModel?, handler: Handler?, useType: Int = 0) {
        DeviceInfos.getInstance().handlerGetDeviceInfos(object : DeviceInfos.GetDeviceInfosListener {
            override fun onGetDeviceInfos(ctripPaymentDeviceInfosModel: CtripPaymentDeviceInfosModel?, isReadSuccess: Boolean) {
                val touchPayInfo = verifyInfoModel?.payUserVerifyModel?.passportInformationModel?.touchPayInfoModel
                if (touchPayInfo != null && ctripPaymentDeviceInfosModel != null) {
                    touchPayInfo.deviceInfoModel = ctripPaymentDeviceInfosModel.mPayDeviceInformationModel
                    touchPayInfo.keyGUID = ctripPaymentDeviceInfosModel.mKeyGUID
                }
                handler?.sendEmptyMessage(0)
            }
        })
    }

    /**
     * Drops the fingerprint the payment was to send (after a failed or changed fingerprint), so the
     * submit goes without it. useType names the flow (0 cashier, 1 front cashier); both keep it in
     * the pay verify model.
     */
    @JvmStatic
    @JvmOverloads
    fun cleanFingerPayInfo(verifyInfoModel: PayUserVerifyInfoModel?, useType: Int = 0) {
        val verifyModel = verifyInfoModel?.payUserVerifyModel ?: return
        verifyModel.isUseFingerPay = false
        verifyModel.passportInformationModel.touchPayInfoModel = null
    }
}
