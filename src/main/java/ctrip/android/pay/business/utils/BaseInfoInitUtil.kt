package ctrip.android.pay.business.utils

import ctrip.android.pay.business.cachebean.PayBaseCacheBean
import ctrip.android.pay.business.common.model.CtripPaymentDeviceInfosModel
import ctrip.android.pay.business.common.util.DeviceInfos
import ctrip.android.pay.fastpay.sdk.cachebean.FastPayCacheBean
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.common.view.dialog.CtripDialogHandleEvent

/**
 * The base info a pay run reads before it starts: the device info (GUID, key GUID, device model)
 * goes into the run's cache bean.
 */
object BaseInfoInitUtil {

    /** Reads the device info into the cache bean, then runs [callback] (also when the read failed). */
    @JvmStatic
    @JvmOverloads
    fun initDeviceInfo(cacheBean: PayBaseCacheBean?, callback: CtripDialogHandleEvent? = null) {
        DeviceInfos.instance.handlerGetDeviceInfos(object : DeviceInfos.GetDeviceInfosListener {
            override fun onGetDeviceInfos(ctripPaymentDeviceInfosModel: CtripPaymentDeviceInfosModel?, isReadSuccess: Boolean) {
                when (cacheBean) {
                    is PaymentCacheBean -> cacheBean.ctripPaymentDeviceInfosModel = ctripPaymentDeviceInfosModel
                    is FastPayCacheBean -> cacheBean.ctripPaymentDeviceInfosModel = ctripPaymentDeviceInfosModel
                }
                callback?.callBack()
            }
        })
    }
}
