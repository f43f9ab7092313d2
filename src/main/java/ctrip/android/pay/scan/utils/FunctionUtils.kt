/*
 * Shared scan-pay steps: opening H5 pages through openUrl, closing the activity on payment success
 * or failure and reporting to ScanPayer, caching device info in GlobalDataStore, and keeping the
 * last card record ID in SharedPreferences so it can be preselected next time.
 */
package ctrip.android.pay.scan.utils

import android.os.Handler
import androidx.fragment.app.FragmentActivity
import ctrip.android.pay.business.common.model.CtripPaymentDeviceInfosModel
import ctrip.android.pay.business.common.util.DeviceInfos
import ctrip.android.pay.business.qrcode.constant.QRCodeH5URL
import ctrip.android.pay.business.qrcode.util.QRData
import ctrip.android.pay.business.qrcode.util.getToSharedPreferences
import ctrip.android.pay.business.qrcode.util.openUrl
import ctrip.android.pay.business.qrcode.util.saveToSharedPreferences
import ctrip.android.pay.business.verify.fingeridentify.FingerprintFacade
import ctrip.android.pay.scan.ScanPayer
import ctrip.android.pay.scan.view.ScanPayFragment

/**
 *  @ClassName : FunctionUtils
 *  @Description : 扫码支付的通用操作
 */
object FunctionUtils {

    fun goBindCard(context: FragmentActivity?) {
        openUrl(context, QRCodeH5URL.OPEN_OR_BIND_QRCODE_URL, getParams(), true)
    }

    fun paymentSuccess(context: FragmentActivity?, successData: String) {
        QRData.setPaySuccessInfo(successData)
        openUrl(context, QRCodeH5URL.PAY_SUCCESS_URL, "", false)
        // Handler() binds to the calling thread's looper, so this must run on a looper thread.
        // After 500 ms the activity finishes and ScanPayer gets an empty result, while the
        // fingerprint update below runs at once.
        Handler().postDelayed({
            context?.finish()
            ScanPayer.callbackPayment("")
        },500)
        FingerprintFacade.updateFingerprintIds()
    }
    fun paymentFailedCallBack(context: FragmentActivity?) {
        context?.apply { finish() }
        // Passing 0 for both animations closes the activity with no transition.
        context?.apply { overridePendingTransition(0, 0) }
        ScanPayer.callbackPaymentFailed()
    }
    fun goSetPWD(context: FragmentActivity?) {
        openUrl(context, QRCodeH5URL.PAY_SET_PWD_URL, getParams(), true)
    }
    fun goForgetPWD(context: FragmentActivity?) {
        openUrl(context, QRCodeH5URL.PAY_FORGET_PWD_URL, "", true)
    }
    private fun getParams(): String {
        return "&callback=20100&csource=CTRIP&qrpsd=1"
    }
    fun pop2HomeFragment(context: FragmentActivity?){
        // Flags 0 pops every entry above ScanPayFragment.TAG but keeps that entry itself.
        context?.supportFragmentManager?.popBackStack(ScanPayFragment.TAG,0)
    }
    fun initDeviceInfo() {
        DeviceInfos.instance.handlerGetDeviceInfos(object : DeviceInfos.GetDeviceInfosListener {
            override fun onGetDeviceInfos(ctripPaymentDeviceInfosModel: CtripPaymentDeviceInfosModel?, isReadSuccess: Boolean) {
                // A failed read leaves the previously cached deviceInfo in place.
                if (isReadSuccess){
                    GlobalDataStore.deviceInfo = ctripPaymentDeviceInfosModel
                }
            }
        })
    }
    /**
     * 获取SharedPreferences中的默认银行卡，用于默认选中。
     */
    fun getDefaultCardReCardID(): String {
        return getToSharedPreferences(SerializeKey.SCAN_PAY_CARD_RECORD_ID_KEY)
    }

    /**
     * 保存当前支付成功的银行卡信息，用于下次默认选中。
     */
    fun saveDefaultCardReCardID(cardReCardID: String?): String {
        // A null ID is still handed to the store, while the caller gets "" instead of null.
        saveToSharedPreferences(SerializeKey.SCAN_PAY_CARD_RECORD_ID_KEY, cardReCardID)
        return cardReCardID ?: ""
    }



}
