package ctrip.android.pay.view.fragment

import ctrip.android.pay.business.verify.password.MiniPayAbstractDialog

/**
 * Redeclaring both without bodies makes them abstract again, so implementers must override them.
 */
interface IPayPasswordCallbackV2 : MiniPayAbstractDialog.PasswordInputCallback {
    //进入密码页
    override fun passwordPage()
    //返回上层
    override fun backPressed()
}
