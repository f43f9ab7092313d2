/*
 * Password verification step: the entered password is kept via updateVerifyInfo and written into
 * the cache bean's passport model when verify runs.
 */
package ctrip.android.pay.verifycomponent

import androidx.fragment.app.FragmentActivity
import ctrip.android.pay.business.bankcard.presenter.PayCommonPresenter
import ctrip.android.pay.sender.cachebean.PaymentCacheBean

class PayPasswordVerify(
    activity: FragmentActivity?,
    private val cacheBean: PaymentCacheBean?,
    val useType: Int = USE_TYPE_TAKE_SPEND,
) : PayCommonPresenter<FragmentActivity>(activity), IPayVerify {
    private var password:String = ""

    companion object {
        const val USE_TYPE_TAKE_SPEND: Int = 0 //获取消费密钥
    }

    override fun verify(callback: () -> Unit) {
        // Only USE_TYPE_TAKE_SPEND is handled; any other useType does nothing and never invokes
        // callback. Before updateVerifyInfo, the empty default password is written.
        when(useType){
            USE_TYPE_TAKE_SPEND ->{
                cacheBean?.payUserVerifyInfoModel?.payUserVerifyModel?.passportInformationModel?.password = password
                callback.invoke()
            }

        }
    }

    fun updateVerifyInfo(info: String) {
        this.password = info
    }



}
