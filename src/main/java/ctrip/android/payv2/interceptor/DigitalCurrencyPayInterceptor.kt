/*
 * Handles a click on a digital-currency pay type. It logs a trace event and opens a half-screen
 * fragment built from the payment cache. The rest of the flow is deferred until that fragment
 * calls back.
 */
package ctrip.android.payv2.interceptor

import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.payv2.view.fragment.PayDigitalCurrencyHalfFragment
import ctrip.android.payv2.view.utils.OrdinaryPayThirdUtils
import ctrip.android.payv2.view.utils.go2HalfFragment

/**
 * ecny的点击拦截
 */
class DigitalCurrencyPayInterceptor: IPayInterceptor {
    override fun intercept(data: IPayInterceptor.Data?): Boolean {
        // A missing cache, selection or type becomes 0, which then goes through the same
        // isDigitalCurrency check.
        val payType = data?.paymentCacheBean?.selectPayInfo?.selectPayType ?: 0
        //数字货币支付
        if(OrdinaryPayThirdUtils.isDigitalCurrency(payType)){
            val traceExt = PayLogUtil.getTraceExt(data?.paymentCacheBean?.orderInfoModel?.payOrderCommModel)
            PayLogUtil.logTrace("c_pay_ecny_click",traceExt as HashMap<String, Any>)
            // proceed() runs only when the fragment invokes this callback, not when intercept
            // returns.
            val fragment = PayDigitalCurrencyHalfFragment.newInstance(data?.paymentCacheBean){
                data?.proceed()
            }
            go2HalfFragment(data?.fragmentActivity?.supportFragmentManager, fragment)
            return true
        }
        // Other pay types open nothing and return false.
        return false
    }
}
