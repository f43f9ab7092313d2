package ctrip.android.pay.view.fragment

import ctrip.android.pay.business.verify.password.MiniPayAbstractDialog

/**
 * Adds the password-page and back callbacks to the password input callback; implementers must override them.
 */
interface IPayPasswordCallbackV2 : MiniPayAbstractDialog.PasswordInputCallback {
    //进入密码页
    fun passwordPage()
    //返回上层
    fun backPressed()
}
