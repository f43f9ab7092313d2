/*
 * Chooses and builds the verification method for a payment verify page from the page model, the
 * touch-pay info and the device's fingerprint support. The checks run in a fixed order: API-only
 * call type first, then SMS verify type, then fingerprint when every condition holds, and password
 * otherwise. The password branch writes isCurrentPwd on the shared page model. The fingerprint
 * branch installs a failure callback that clears shouldOpenFingerPay on that same model.
 */
package ctrip.android.pay.verifycomponent.verifyV2

import androidx.fragment.app.FragmentActivity

import ctrip.android.pay.business.common.model.CtripPaymentDeviceInfosModel
import ctrip.android.pay.business.verify.fingeridentify.FingerPassUtil
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.verifycomponent.http.model.TouchPayInformation
import ctrip.android.pay.verifycomponent.model.PayVerifyPageViewModel
import ctrip.android.pay.verifycomponent.util.RepeatEnterPwdAlarm
import ctrip.android.pay.view.fingeridentify.FingerSecurityUtil
import ctrip.common.view.dialog.CtripDialogHandleEvent

class VerifyFactory {
    companion object {
        fun create(
            mContext: FragmentActivity?,
            verifyCallback: VerifyMethod.VerifyCallBack?,
            pageViewModel: PayVerifyPageViewModel,
            touchInfo: TouchPayInformation? = null,
            deviceInfosModel: CtripPaymentDeviceInfosModel? = null
        ): VerifyMethod {
            //纯api
            if (pageViewModel.apiCallType != 0) {
                // Any nonzero apiCallType returns here, before the repeat-entry alarm is called,
                // so API-only flows never reach it.
                val apiVerify = PayOnlyApiVerify(mContext, touchInfo, deviceInfosModel, verifyCallback, pageViewModel)
                return apiVerify
            }
            //短信
            RepeatEnterPwdAlarm.repeatEnterVerifyAlarm(pageViewModel)
            // verifyType 1 selects SMS; every other value falls through to fingerprint or
            // password.
            if (pageViewModel.verifyType == 1) {
                val smsVerify = PaySMSVerify(mContext, verifyCallback, pageViewModel)
                return smsVerify
            }
            //非短信
            val nativeFingerSupport = FingerPassUtil.isDeviceSupportFinger(mContext).apply {
                if (this) {
                    PayLogUtil.payLogDevTrace("o_pay_password_fingerprint_support")
                }
            }

            //指纹是否开通了,就用本地的，然后qunar在创建时，需要判断是否有
            val fingerOpenStatus =
                if (CtripPayInit.isQunarApp() && CtripPayInit.getPasswordImpl() != null) {
                    // Only on Qunar with a password implementation does a non-blank encoded token
                    // count as fingerprint opened; elsewhere fingerOpenStatus is simply true.
                    val t = FingerSecurityUtil.getEncodedToken("").let {
                        if (it.isNullOrBlank()) {
                            false
                        } else {
                            true
                        }
                    }
                    t
                } else {
                    true
                }
            //是否选中指纹支付
            val selectFinger = pageViewModel.isOpenBiometric ?: false

            //指纹满足弹窗条件  未设置指纹支付免密，非当前修改支付密码，指纹支付开通了，端侧指纹可用，上次没有选指纹
            if (
                nativeFingerSupport
                && touchInfo?.touchPayStatus == 0
                && (pageViewModel.pwdModuleStatus ?: 0x00) and 1 != 1
                && !pageViewModel.isCurrentPwd
                && fingerOpenStatus
                && !selectFinger
            ) {
                // Reached only when touchPayStatus is 0 and bit 0 of pwdModuleStatus is clear,
                // with null treated as 0; for example, 0x03 has bit 0 set, so the password branch
                // is used instead.
                val fingerVerify = FingerVerify(mContext, deviceInfosModel, verifyCallback, pageViewModel)
                //指纹也有bottomText
                fingerVerify.verifyText = pageViewModel.fingerHintText
                fingerVerify.mPayToken = touchInfo?.touchPayToken ?: ""
                fingerVerify.mFingerFailedCallback = object : CtripDialogHandleEvent {
                    override fun callBack() {
                        // A fingerprint failure clears this flag on the shared page model.
                        pageViewModel.shouldOpenFingerPay = false
                    }
                }
                return fingerVerify
            }
            //密码能走的情况，简单密码开通了，当前该修改支付密码了，选中了密码输入球
            pageViewModel.isCurrentPwd = true
            // isCurrentPwd was set to true just above, so a later create call with the same model
            // fails the fingerprint condition and lands here again.
            val passwordVerify = PasswordVerify(mContext, verifyCallback, pageViewModel)
            //密码的bottomText
            passwordVerify.verifyText = pageViewModel.subTitle ?: ""
            // A null subTitle leaves verifyText empty.
            return passwordVerify
        }
    }
}
