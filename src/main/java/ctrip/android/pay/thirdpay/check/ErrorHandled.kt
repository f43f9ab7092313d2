/*
 * Shows a "system busy, retry later" toast with the given code appended as (P<code>).
 */
package ctrip.android.pay.thirdpay.check

import ctrip.android.basebusiness.utils.CommonUtil

object ErrorHandled {
    fun toastParamsError(errorCode: String) {
        CommonUtil.showToast(String.format("系统繁忙，请稍后重试(P%s)", errorCode))
    }
}
