/*
 * Holds process-wide scan-to-pay data in companion fields: the supported bank list and the
 * server's success data.
 */
package ctrip.android.pay.business.qrcode.util

import ctrip.android.pay.foundation.server.model.ScanCodeInfoModel

/**
 * 存储一些数据的类
 */

public class QRData() {
    companion object {
        /**
         * 支持的银行列表
         */
        public val scanCodeList: ArrayList<ScanCodeInfoModel> = ArrayList<ScanCodeInfoModel>()

        /**
         * 通过列表动画页发贴支付的服务端成功数据
         */
        @set:JvmName("paySuccessInfoValue")
        public var paySuccessInfo: String = ""

        /**
         * The property setter is renamed for the JVM so it does not clash with this static
         * setPaySuccessInfo(String).
         */
        @JvmStatic
        fun setPaySuccessInfo(info: String) {
            paySuccessInfo = info
        }
    }

}
