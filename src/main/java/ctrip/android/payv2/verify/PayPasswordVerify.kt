/*
 * Holds a password entered elsewhere and, for the take-spend use type, writes it into the passport
 * model before resuming.
 */
package ctrip.android.payv2.verify

import androidx.fragment.app.FragmentActivity
import ctrip.android.pay.business.bankcard.presenter.PayCommonPresenter
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean

class PayPasswordVerify(activity: FragmentActivity?, private val cacheBean: PaymentCacheBean?,
                        // 密码验证的使用场景
                        val useType: Int = USE_TYPE_TAKE_SPEND)
    : PayCommonPresenter<FragmentActivity>(activity), IPayVerify {

    companion object {
        const val USE_TYPE_TAKE_SPEND = 0
    }

    /**
     * Empty until updateVerifyInfo is called; verify copies whatever value is held at that moment.
     */
    private var password: String = ""

    override fun verify(callback: () -> Unit) {
        // For any other useType nothing is stored and callback never runs.
        if (useType == USE_TYPE_TAKE_SPEND) {
            cacheBean?.payUserVerifyInfoModel?.payUserVerifyModel?.passportInformationModel?.password = password
            callback()
        }
    }

    fun updateVerifyInfo(info: String) {
        this.password = info
    }

}
