/*
 * Keeps the password passed to updateVerifyInfo and, on verify, writes it into the cached passport
 * information before calling callback.
 */
package ctrip.android.pay.verify

import androidx.fragment.app.FragmentActivity
import ctrip.android.pay.business.bankcard.presenter.PayCommonPresenter
import ctrip.android.pay.sender.cachebean.PaymentCacheBean

/**
 * 密码验证
 */
class PayPasswordVerify(
    activity: FragmentActivity?,
    private val cacheBean: PaymentCacheBean?,
    val useType: Int = 0
) : PayCommonPresenter<FragmentActivity?>(activity), IPayVerify {

    companion object {
        const val USE_TYPE_TAKE_SPEND = 0
    }

    /**
     * Empty until updateVerifyInfo is called; verify writes whatever is held.
     */
    private var password = ""

    override fun verify(callback: () -> Unit) {
        // For any useType other than USE_TYPE_TAKE_SPEND (0), verify does nothing and callback
        // never runs.
        if (useType == USE_TYPE_TAKE_SPEND) {
            cacheBean?.payUserVerifyInfoModel?.payUserVerifyModel?.passportInformationModel?.password = password
            callback()
        }
    }

    fun updateVerifyInfo(info: String) {
        password = info
    }
}
