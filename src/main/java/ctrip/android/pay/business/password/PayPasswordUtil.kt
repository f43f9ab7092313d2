/*
 * Helpers for the payment password flow: opening the password input panel, rejecting weak numeric
 * passwords and building trace maps for logs.
 */
package ctrip.android.pay.business.password

import android.content.Context
import ctrip.android.pay.business.R
import ctrip.android.pay.business.password.model.PaySetPasswordModel
import ctrip.android.pay.business.risk.verify.pwd.PasswordInputView
import ctrip.android.pay.business.risk.verify.pwd.delegate.PayPasswordDelegate
import ctrip.android.pay.business.viewmodel.PayOrderCommModel
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.getString
import ctrip.android.pay.view.fragment.IPayPasswordCallback

/**
 * 底部弹出输入密码面板，取消采用callback
 * 该方法会弹出一个支付相关密码的dialog
 * 如果isHome 为true， 标识为首页type为首页Type = 0
 */


fun go2PasswordFragment(context: Context?, title: String = getString(R.string.pay_password_title), iPayPasswordCallback: IPayPasswordCallback?,
                        isHome: Boolean = true, type: Int = 0,
                        leftText: CharSequence? = null, rightText: CharSequence? = null, isFullPage: Boolean = false): PayPasswordDelegate? {
    // Without a context or a callback, no panel is built and callers get null.
    if (context == null || iPayPasswordCallback == null) return null
    val passwordDelegate = PayPasswordDelegate(PasswordInputView(mContext = context, isFullPage = isFullPage))
    passwordDelegate.go2PasswordFragment(context, title, iPayPasswordCallback,
            isHome, type, leftText, rightText, isFullPage)
    return passwordDelegate
}

/**
 *@Description:判断密码是否合法，排除相同数字、连续数字、前后三位相同等简单密码
 */
fun isPasswordVaild(password: String): Boolean {

    // toInt throws on empty or non-digit input, and leading zeros are lost, so 012345 parses to
    // 12345.
    val parse = password.toInt()
    // Multiples of 111111 are repeated digits, such as 777777.
    var flag = parse % 111111 != 0
    // Catches runs: 123456 - 12345 = 111111 and 654321 + 12345 = 666666.
    if (flag) flag = ((parse - 12345) % 111111 != 0 && (parse + 12345) % 111111 != 0)
    // Rejects equal halves, such as 123123, where 123 equals 123.
    if (flag) flag = parse / 1000 != parse % 1000
    // Rejects halves differing by a multiple of 99, such as 456357, where 456 - 357 = 99.
    if (flag) flag = (parse / 1000 - parse % 1000) % 99 != 0
    return flag
}

fun passwordExtentionLogInfo(model: PaySetPasswordModel?): Map<String, Any?> {
    var mExtentions = hashMapOf<String, Any?>()
    model?.run {
        mExtentions["source"] = initModel?.source
        mExtentions["passwordToken"] = initModel?.passwordToken
        mExtentions["ext"] = initModel?.ext
        mExtentions["version"] = if (defaultOpenFingerPay) "A" else "B"
        mExtentions["type"] = if (initModel?.isFullScreen == true) "full" else "half"
    }
    // Map plus builds a new map, and on equal keys the base trace values win.
    return mExtentions + passwordBaseLogInfo()
}

fun passwordBaseLogInfo(): Map<String, Any?> {
    return PayLogUtil.getTraceExt(PayOrderCommModel.orderId, PayOrderCommModel.requestId, PayOrderCommModel.merchantId, "", "")
}
