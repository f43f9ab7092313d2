/*
 * Shows a fixed busy-retry toast that ends with the code as (P<code>).
 */
package ctrip.android.payv2.thirdpay.check

import ctrip.android.basebusiness.utils.CommonUtil

object ErrorHandled {

    fun toastParamsError(errorCode: String) {
        CommonUtil.showToast("系统繁忙，请稍后重试(P${errorCode})")
    }
}
