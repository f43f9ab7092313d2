/*
 * Starts a password-setup flow after payment when a PaymentCacheBean has isPwdGuide set. execute
 * picks a scene tag from the selected card's wallet binding, packs payToken, orderId and the card
 * token into an extra JSON, then calls PayBusinessUtil.setPassword. The task finishes through
 * callSuccess, reached either from the setup callback or from a SETPWD_FINISH event on
 * CtripEventBus, and each of those paths unregisters it.
 */
package ctrip.android.payv2.success.task

import androidx.fragment.app.FragmentActivity

import ctrip.android.basebusiness.eventbus.CtripEventBus
import ctrip.android.pay.business.cachebean.PayBaseCacheBean
import ctrip.android.pay.business.task.AbsTask
import ctrip.android.pay.business.utils.PayBusinessUtil
import ctrip.android.pay.business.verify.ICtripPayVerifyResultCallback
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.view.utils.PayEventModel

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class GuidePWDWalletTask(context: FragmentActivity, cacheBean: PayBaseCacheBean) : AbsTask(context, null, cacheBean) {

    /**
     * Returns true only when setup was started; on false, nothing here calls callSuccess and the
     * task is left off the bus.
     */
    override fun execute(): Boolean {
        if (!isShouldGo2PasswordGuide()) {
            return false
        }
        // Registered before setup starts so SETPWD_FINISH is not missed. It is unregistered when
        // that event arrives or when the setup callback returns.
        CtripEventBus.register(this)
        if (cacheBean is PaymentCacheBean) {
            val tabInfo: String?
            val walletBindCardModel = (cacheBean as PaymentCacheBean).selectPayInfo?.selectCardModel?.walletBindCardModel
            // The checks run in order: a non-null model that is not wallet-bound gets the
            // frequent-card tag whatever its bindType, and a null model reaches the default tag.
            if (walletBindCardModel != null && !walletBindCardModel.isWalletBindCard) {
                tabInfo = "ctrip_prepay_frequentcard_pwdset"
            } else if (walletBindCardModel?.bindType == 1) {
                tabInfo = "ctrip_prepay_standardaddcard_pwdset"
            } else if (walletBindCardModel?.bindType == 2) {
                tabInfo = "ctrip_prepay_ocbc_pwdset"
            } else {
                tabInfo = "ctrip_prepay_pwdset"
            }

            val ext = JSONObject()
            val relationPara = JSONObject()
            relationPara.put("payToken", cacheBean.orderInfoModel.payOrderCommModel.payToken)
            relationPara.put("orderId", cacheBean.orderInfoModel.payOrderCommModel.orderId)
            // relationPara is put as its serialized string, so ext holds it as a quoted JSON
            // string rather than a nested object.
            ext.put("relationPara", relationPara.toString())
            val token = walletBindCardModel?.tokenPaymentInfoModel?.token
            // A missing card token is sent as an empty string, so the key is still present.
            ext.put("token", token ?: "")

            PayBusinessUtil.setPassword(context, tabInfo, (cacheBean as PaymentCacheBean).pwdSetToken ?: "", ext.toString(), ICtripPayVerifyResultCallback {
                CtripEventBus.unregister(this@GuidePWDWalletTask)
                this@GuidePWDWalletTask.callSuccess()
            }, false, cacheBean.orderInfoModel?.payOrderCommModel)
            return true
        }

        CtripEventBus.unregister(this)
        return false
    }

    override fun isMustSuccessNext(): Boolean = true

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(event: PayEventModel) {
        if (event.eventName.equals("SETPWD_FINISH")) {
            callSuccess()
            CtripEventBus.unregister(this)
        }
    }

    private fun isShouldGo2PasswordGuide(): Boolean {
        if (cacheBean != null && cacheBean is PaymentCacheBean) {
            return (cacheBean as PaymentCacheBean).isPwdGuide
        }
        return false
    }
}
