/*
 * Starts fingerprint verification through FingerInfoControl with the cached user verify info and
 * useType, and runs callback when a message reaches the supplied Handler. callPassword clears that
 * fingerprint info for the same useType.
 */
package ctrip.android.pay.verify

import android.os.Handler
import ctrip.android.pay.business.bankcard.presenter.PayCommonPresenter
import ctrip.android.pay.business.verify.fingeridentify.FingerInfoControl
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.sender.cachebean.PaymentCacheBean

/**
 * 指纹验证
 */
class PayFingerVerify(
    private val cacheBean: PaymentCacheBean?,
    private val mView: IPayVerifyView<String>?,
    val useType: Int = 0
) :
    PayCommonPresenter<IPayVerifyView<String>?>(mView), IPayVerify {

    override fun verify(callback: () -> Unit) {
        // Nothing starts unless the cache bean and view are present and the presenter is attached.
        if (cacheBean != null && mView != null && isAttached) {
            PayLogUtil.logTrace(
                "c_pay_prepose_fingerprint_andriod",
                PayLogUtil.getTraceExt(cacheBean.orderInfoModel?.payOrderCommModel)
            )
            FingerInfoControl.setFingerPayInfo(cacheBean.payUserVerifyInfoModel, Handler { message ->
                callback()
                return@Handler true
            }, useType)
        }
    }

    fun callPassword() {
        FingerInfoControl.cleanFingerPayInfo(cacheBean?.payUserVerifyInfoModel, useType)
    }
}
