/*
 * Runs a third-party payment as a CtripPayTransaction. It keeps the given ThirdPayCacheBean and
 * hands it back as the cache bean. preCheck does nothing and no order submit model is provided.
 * doOperate opens CtripThirdPayActivity through the base class's startPayActivity.
 */
package ctrip.android.pay.view.sdk.thirdpay

import android.app.Activity
import android.content.Intent

import ctrip.android.basebusiness.pagedata.CacheBean
import ctrip.android.pay.business.viewmodel.OrderSubmitPaymentModel
import ctrip.android.pay.foundation.exception.CtripPayException
import ctrip.android.pay.sender.cachebean.ThirdPayCacheBean
import ctrip.android.pay.view.sdk.base.CtripPayTransaction
import ctrip.business.pay.bus.initpay.ICtripPayCallBack

class CtripThirdPayTransaction @Throws(CtripPayException::class)
constructor(mThirdPayCacheBean: ThirdPayCacheBean, onPayCallback: ICtripPayCallBack) :
        CtripPayTransaction(onPayCallback) {

    private val mThirdPayCacheBean: ThirdPayCacheBean = mThirdPayCacheBean

    @Throws(CtripPayException::class)
    override fun preCheck() {}

    override fun getOrderSubmitModel(): OrderSubmitPaymentModel? {
        return null
    }

    override fun getCacheBean(): CacheBean {
        return mThirdPayCacheBean
    }

    override fun doOperate(activity: Activity) {
        // The Intent names only the target activity.
        startPayActivity(Intent(activity, CtripThirdPayActivity::class.java), activity)
    }
}
