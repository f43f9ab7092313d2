/*
 * Offers fallback verification choices when the SMS code cannot be used. lossSmsCode first gathers
 * device info, then sends the request; on success, handleResponseType parses the returned JSON,
 * appends an acknowledgement entry and shows a PromptDialog of styled options. A tapped option is
 * logged and dispatched by verifyType to password, face or bank-card verification, or reported
 * back to callBack. The isFront flag decides whether some outcomes go to callBack or open the next
 * verifier, and the go2 helpers copy pageModel's nonce into the new verifier and mark it as
 * degraded before calling verify().
 */
package ctrip.android.pay.verifycomponent.verifyV2

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.Gravity
import androidx.fragment.app.FragmentActivity
import com.alibaba.fastjson.JSON
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.common.model.CtripPaymentDeviceInfosModel
import ctrip.android.pay.business.common.util.DeviceInfos
import ctrip.android.pay.business.fragment.PayHalfFragmentUtil
import ctrip.android.pay.foundation.provider.PayHttpAdapterCallback
import ctrip.android.pay.foundation.util.CharsHelper
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.view.PromptDialog
import ctrip.android.pay.verifycomponent.R
import ctrip.android.pay.verifycomponent.http.PayVerifyHttp
import ctrip.android.pay.verifycomponent.http.model.PwdAuthLossSmsCodeResponseType
import ctrip.android.pay.verifycomponent.model.PayVerifyDataModel
import ctrip.android.pay.verifycomponent.model.PayVerifyPageViewModel

/**
 * 短信验证码不可用时，获取降级验证方式并弹窗供用户选择
 */
class PwdLossSmsCodePresenter(val pageModel: PayVerifyPageViewModel?, val callBack: VerifyMethod.VerifyCallBack? = null) {

    /**
     * 请求短信降级验证数据
     * @param nonce 序列
     */
    fun lossSmsCode(activity: FragmentActivity?, payModel: Int?, nonce:String, isFront:Boolean = false) {
        // The request is sent only from the device-info callback, whatever isReadSuccess says, so
        // infosModel may be null when it is passed on.
        DeviceInfos.getInstance().handlerGetDeviceInfos(object: DeviceInfos.GetDeviceInfosListener {
            override fun onGetDeviceInfos(infosModel: CtripPaymentDeviceInfosModel?, isReadSuccess: Boolean) {
                PayVerifyHttp.sendLossSmsCodeRequset(payModel, nonce, infosModel, object: PayHttpAdapterCallback<PwdAuthLossSmsCodeResponseType> {
                    override fun onSucceed(response: PwdAuthLossSmsCodeResponseType?) {
                        // A null response yields null JSON, which handleResponseType drops without
                        // showing anything or calling callBack.
                        handleResponseType(activity, response?.degradeVerifyData, isFront)
                    }

                    // On failure the message is always shown as a toast, but callBack receives a
                    // failed result only in front mode; otherwise the caller is not notified.
                    override fun onFailed(message: String?, errorCode: Int?) {
                        CommonUtil.showToast(message)
                        if (isFront) {
                            callBack?.onVerifyResult(buildFailedResult(pageModel?.requestID, message))
                        }
                    }
                })
            }

        })

    }

    /**
     * The raw JSON is traced before validation, with an empty string standing in for null, so even
     * unusable responses are logged.
     */
    private fun handleResponseType(activity: FragmentActivity?, jsonString:String?, isFront: Boolean) {
        PayLogUtil.payLogDevTrace("o_pay_loss_sms_degrade_data", jsonString ?: "")
        if (TextUtils.isEmpty(jsonString)) {
            return
        }
        var degradeVerifyModel: PayVerifyDataModel? = null
        // customTry wraps the parse, so malformed JSON leaves degradeVerifyModel null and the next
        // check returns without a dialog.
        ViewUtil.customTry(this) {
            degradeVerifyModel = JSON.parseObject(jsonString, PayVerifyDataModel::class.java)
        }
        if (degradeVerifyModel == null) {
            return
        }
        // When the server list is present, this is that same list, and the add below changes it. A
        // null list becomes a new empty one, so the acknowledgement entry is always last.
        val degradeVerifyItems = degradeVerifyModel?.degradeVerifyItems ?: arrayListOf()
        // verifyType -1 marks the acknowledgement entry and is matched by the -1 branch of the
        // click handler.
        val knowItem = PayVerifyDataModel.DegradeVerifyItemsModel().apply {
            this.verifyType = -1
            this.desc = PayResourcesUtil.getString(R.string.pay_yes_i_know)
        }
        degradeVerifyItems.add(knowItem)
        val title = CharsHelper.MultiSpanBuilder().append(ViewUtil.checkString(degradeVerifyModel?.degradeVerifyDesc), StyleSpan(Typeface.BOLD)).build()
        // Both arrays have the list's size and are filled by index, so the index the dialog passes
        // to the click listener finds the matching entry in degradeVerifyItems.
        val verifyItems = arrayOfNulls<CharSequence>(degradeVerifyItems.size)
        val verifyItemColors = arrayOfNulls<Int>(degradeVerifyItems.size)
        degradeVerifyItems.forEachIndexed { index, degradeVerifyItem ->
            if (degradeVerifyItem.verifyType == -1 && degradeVerifyItems.size > 1) {
                verifyItems[index] = CharsHelper.MultiSpanBuilder().append(ViewUtil.checkString(degradeVerifyItem.desc), StyleSpan(Typeface.BOLD)).build()
                verifyItemColors[index] = Color.WHITE
            } else { //常规处理
                verifyItems[index] = CharsHelper.MultiSpanBuilder().appendAppearance(ViewUtil.checkString(degradeVerifyItem.desc), R.style.pay_text_ffffff_bold).build()
                verifyItemColors[index] = PayResourcesUtil.getColor(R.color.pay_color_006bff)
            }
        }
        // Nothing is logged or shown when activity is null.
        activity?.supportFragmentManager?.run {
            val property = HashMap<String, Any>().apply { this["desc"] = "\u77ed\u4fe1\u964d\u7ea7\u5f39\u7a97\u9875\u9762" }
            PayLogUtil.logPage("smsdegrade", property, ViewUtil.findPageviewIdentify(activity))
            // The casts to non-null arrays work because the loop above fills every slot of both
            // arrays.
            PromptDialog.Builder(this).setTitle(title)
                    .setMessage(ViewUtil.checkString(degradeVerifyModel?.degradeVerifyDetail))
                    .setGravity(Gravity.START)
                    .setItems(verifyItems as Array<CharSequence>, verifyItemColors as Array<Int>, DialogInterface.OnClickListener { di, i ->
                        val degradeVerifyItem = degradeVerifyItems[i]
                        // A verifyType outside 2, 5, 6 and -1 does nothing, but the dialog is
                        // still dismissed below.
                        when (degradeVerifyItem.verifyType) {
                            2 -> {
                                PayLogUtil.logTrace("c_pay_prepaymid_smsdegrade_pwd", hashMapOf("desc" to "\u77ed\u4fe1\u964d\u7ea7\u5f39\u7a97-\u4f7f\u7528\u516d\u5bc6\u9a8c\u8bc1", "isFront" to isFront))
                                PayLogUtil.logDevTrace("o_pay_sms_degrade_choose_pwd", hashMapOf("desc" to "\u77ed\u4fe1\u964d\u7ea7\u5f39\u7a97-\u4f7f\u7528\u516d\u5bc6\u9a8c\u8bc1", "isFront" to isFront)) // 短信降级弹窗，六密翻牌日志
                                if (isFront) {
                                    // In front mode, choosing the password reports a failed result
                                    // with code 6 and an empty message to callBack instead of
                                    // opening the password page.
                                    callBack?.onVerifyResult(buildFailedResult(pageModel?.requestID, "", 6))
                                } else {
                                    go2PwdVerifyPager(activity)
                                }

                            }
                            5 -> {
                                PayLogUtil.logTrace("c_pay_prepaymid_smsdegrade_face", hashMapOf("desc" to "\u77ed\u4fe1\u964d\u7ea7\u5f39\u7a97-\u4f7f\u7528\u4eba\u8138\u9a8c\u8bc1", "isFront" to isFront))
                                PayLogUtil.logDevTrace("o_pay_sms_degrade_choose_face", pageModel?.getLogExtData("\u77ed\u4fe1\u964d\u7ea7\u5f39\u7a97-\u4f7f\u7528\u4eba\u8138\u9a8c\u8bc1")?.apply { this["isFront"] = isFront }) // 短信降级弹窗，人脸翻牌日志
                                // The face path ignores isFront and starts face verification in
                                // both modes.
                                go2PayFaceAuth(activity)
                            }
                            6 -> {
                                PayLogUtil.logTrace("c_pay_prepaymid_smsdegrade_sms", hashMapOf("desc" to "\u77ed\u4fe1\u964d\u7ea7\u5f39\u7a97-\u4f7f\u7528\u94f6\u884c\u5361\u9a8c\u8bc1", "isFront" to isFront))
                                PayLogUtil.logDevTrace("o_pay_sms_degrade_choose_bank", pageModel?.getLogExtData("\u77ed\u4fe1\u964d\u7ea7\u5f39\u7a97-\u4f7f\u7528\u94f6\u884c\u5361\u9a8c\u8bc1")?.apply { this["isFront"] = isFront }) // 短信降级弹窗，银行卡翻牌日志
                                go2PayBankCardAuth(activity)
                            }
                            -1 -> {
                                PayLogUtil.logTrace("c_pay_pwddegrade_pwdforget_cancel", hashMapOf("desc" to "\u77ed\u4fe1\u964d\u7ea7\u5f39\u7a97-\u77e5\u9053\u4e86", "isFront" to isFront))
                                PayLogUtil.logDevTrace("o_pay_sms_degrade_choose_cancel", pageModel?.getLogExtData("\u77ed\u4fe1\u964d\u7ea7\u5f39\u7a97-\u77e5\u9053\u4e86")?.apply { this["isFront"] = isFront })
                                if (isFront) {
                                    // Outside front mode, acknowledging only closes the dialog.
                                    callBack?.onVerifyResult(buildFailedResult( pageModel?.requestID,"", 3))
                                }
                            }
                        }
                        // Dismissal runs after every branch, so the dialog closes on any tap.
                        di.dismiss()
                    }).show()
        }
    }

    /**
     * Half-screen fragments are removed first, then pageModel is marked for password use before
     * PasswordVerify starts.
     */
    private fun go2PwdVerifyPager(activity: FragmentActivity?) {
        activity?.let {
            PayHalfFragmentUtil.removeHalfScreenAllFragment(it.supportFragmentManager)
            PasswordVerify(activity, callBack, pageModel).also { passwordVerify ->
                pageModel?.currentPwd = true//转密
                // The nonce comes from pageModel, not from the nonce argument given to
                // lossSmsCode.
                passwordVerify.mNonce = pageModel?.nonce ?: ""
                passwordVerify.degradeVerify = true //降级转化过来的
                passwordVerify.verify()
            }
        }
    }

    /**
     * Like the password path, this path clears half-screen fragments before face verification
     * begins.
     */
    private fun go2PayFaceAuth(activity: FragmentActivity?) {
        activity?.let {
            PayHalfFragmentUtil.removeHalfScreenAllFragment(it.supportFragmentManager)
            val payFaceAuthVerify = PayFaceAuthVerify(it, callBack, pageModel, true)
            payFaceAuthVerify.mNonce = pageModel?.nonce ?: ""
            payFaceAuthVerify.degradeVerify = true
            payFaceAuthVerify.verify()
        }
    }

    /**
     * Unlike the other two helpers, this one does not remove half-screen fragments. It sets
     * notShowSuccess on pageModel before verify() runs.
     */
    private fun go2PayBankCardAuth(activity: FragmentActivity?) {
        activity?.let {
            val bankCardVerify = PayDegradeToBankCardVerify(it, callBack, pageModel)
            bankCardVerify.mNonce = pageModel?.nonce ?: ""
            bankCardVerify.degradeVerify = true
            pageModel?.notShowSuccess = true
            bankCardVerify.verify()
        }
    }

}
