/*
 * Reports an error when the selected wallet app (WeChat if isWeChat, otherwise Alipay) is not
 * installed, and handles it by showing a toast with code 6102.
 */
package ctrip.android.pay.thirdpay.check

import ctrip.android.pay.foundation.util.PackageUtils
import ctrip.android.pay.foundation.util.ThirdPayUtils

class AppInstallErrorCheck(val isWeChat: Boolean) : IErrorCheck {
    override fun checkIsError(): Boolean {
        return !if (isWeChat) ThirdPayUtils.isWXpayInstalled() else PackageUtils.isAlipayLocalInstalled()
    }

    override fun handleError() {
        ErrorHandled.toastParamsError("6102")
    }

}
