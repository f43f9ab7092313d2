/*
 * Reports an error when the needed payment app is absent, using the WX pay check when isWeChat is
 * true and otherwise the local Alipay install check; handleError toasts code 6102.
 */
package ctrip.android.payv2.thirdpay.check

import ctrip.android.pay.foundation.util.PackageUtils
import ctrip.android.pay.foundation.util.ThirdPayUtils

class AppInstallErrorCheck(val isWeChat: Boolean) : IErrorCheck {

    override fun checkIsError() = !(if (isWeChat) ThirdPayUtils.isWXpayInstalled() else PackageUtils.isAlipayLocalInstalled())

    override fun handleError() {
        ErrorHandled.toastParamsError("6102")
    }
}
