/*
 * Opens the set-password, forgot-password and H5 withholding pages, and when the caller is a
 * PayBaseActivity registers a resume listener on it that invokes the given callback. It also keeps
 * two values in the "ctrip_payment_setting" store that decide whether the fingerprint-payment
 * guide is shown: a skip count and the time the guide was last shown. showGuideFingerPay and
 * skipTimePlus write these values, skipTimeClear resets the count, and shouldGuideFingerPay reads
 * both.
 */
package ctrip.android.pay.business.verify

import android.app.Activity
import ctrip.android.pay.business.h5.PayJumpUtil
import ctrip.android.pay.foundation.activity.PayBaseActivity
import ctrip.android.pay.foundation.listener.PayOnResumeListener
import ctrip.android.pay.foundation.util.PayKVStorageUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.common.view.dialog.CtripDialogHandleEvent

object VerifyUtils {

    /**
     * 跳到设置密码流程
     * */
    fun jump2SetPassword(context: Activity?, callback: CtripDialogHandleEvent) {
        PayJumpUtil.jumpToSetTradingPasswordPageFromPwdComponent(context)
        (context as? PayBaseActivity)?.let {
            it.addOnResumeListener(object : PayOnResumeListener {
                override fun onResumeHandle(): Boolean {
                    callback.callBack()
                    return true
                }
            })
        }
    }

    /**
     * 跳到忘记密码流程
     * */
    fun jump2ForgetPassword(context: Activity?, callback: CtripDialogHandleEvent?) {
        PayJumpUtil.jumpToSetTradingPasswordPage(context)
        (context as? PayBaseActivity)?.let {
            it.addOnResumeListener(object : PayOnResumeListener {
                override fun onResumeHandle(): Boolean {
                    callback?.callBack()
                    return true
                }
            })
        }
    }

    /**
     * 跳H5代扣
     * */
    fun go2H5WithHolding(context: Activity?, url: String?, callback: CtripDialogHandleEvent?) {
        // A null or blank URL returns before anything is opened, so no listener is registered and
        // the callback never runs.
        if (url.isNullOrBlank()) return
        PayJumpUtil.openUrl(context, url, "")
        (context as? PayBaseActivity)?.let {
            it.addOnResumeListener(object : PayOnResumeListener {
                override fun onResumeHandle(): Boolean {
                    callback?.callBack()
                    return true
                }
            })
        }
    }

    //************指纹关闭7天逻辑计算*****************************************************

    /**
     * 是否应该引导指纹开通
     */
    fun shouldGuideFingerPay(): Boolean {
        val skipTime = PayKVStorageUtil.getInt("ctrip_payment_setting", "CTRIP_PAY_FINGER_GUIDE_SKIP_TIME", 0)
        PayLogUtil.payLogDevTrace("c_pay_should_guide_finger","skipTime = $skipTime")
        // Two or more recorded skips turn the guide off whatever the time. A count of 0 or 1 goes
        // on to the time check.
        if (skipTime > 1) {
            return false
        }
        val currentTime = System.currentTimeMillis()
        val saveTime = PayKVStorageUtil.getLong("ctrip_payment_setting", "CTRIP_PAY_FINGER_GUIDE_CURRENT_TIME", 0)
        // Elapsed milliseconds are cut to whole seconds and must exceed 604800 (7 days). With no
        // saved time the default 0 makes the difference huge, so the guide shows; a guide shown 3
        // days ago gives about 259200 and false.
        val result = (currentTime - saveTime) / 1000 > 7 * 24 * 3600
        PayLogUtil.payLogDevTrace("c_pay_should_guide_finger","guide = $result")
        return result
    }

    /**
     * 跳过指纹开通，累计次数
     */
    fun skipTimePlus(): Int {
        // apply returns the value read, not the incremented one: a stored 1 writes 2 and returns
        // 1.
        return PayKVStorageUtil.getInt("ctrip_payment_setting", "CTRIP_PAY_FINGER_GUIDE_SKIP_TIME", 0).apply {
            PayKVStorageUtil.setInt("ctrip_payment_setting", "CTRIP_PAY_FINGER_GUIDE_SKIP_TIME", this + 1)
        }
    }

    /**
     * 清除累计跳过指纹开通次数
     */
    fun skipTimeClear() {
        PayKVStorageUtil.setInt("ctrip_payment_setting", "CTRIP_PAY_FINGER_GUIDE_SKIP_TIME", 0)
    }

    /**
     * 记录指纹引导展示时间
     */
    fun showGuideFingerPay() {
        // This timestamp is what shouldGuideFingerPay measures the 7-day wait from.
        PayKVStorageUtil.setLong("ctrip_payment_setting", "CTRIP_PAY_FINGER_GUIDE_CURRENT_TIME", System.currentTimeMillis())
    }

}
