/*
 * Takes over payment when the selected pay type is digital currency: it logs a click trace, shows
 * a half-screen fragment and returns true. Any other pay type returns false and has no side
 * effects.
 */
package ctrip.android.pay.interceptor

import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.view.fragment.PayDigitalCurrencyHalfFragment
import ctrip.android.pay.view.utils.OrdinaryPayThirdUtils
import ctrip.android.pay.view.utils.go2HalfFragment

class DigitalCurrencyPayInterceptor : IPayInterceptor {
    override fun intercept(data: IPayInterceptor.Data?): Boolean {
        // A null cache bean, pay info or pay type is checked as type 0.
        if (OrdinaryPayThirdUtils.isDigitalCurrency(data?.paymentCacheBean?.selectPayInfo?.selectPayType ?: 0)) {
            val payOrderCommModel = data?.paymentCacheBean?.orderInfoModel?.payOrderCommModel
            val traceExt = PayLogUtil.getTraceExt(payOrderCommModel) as HashMap<String, Any>
            PayLogUtil.logTrace("c_pay_ecny_click", traceExt)

            // The half screen continues the interceptor chain once the user confirms
            val fragment = PayDigitalCurrencyHalfFragment.newInstance(data?.paymentCacheBean) {
                data?.proceed()
            }

            // A null activity passes a null fragment manager here.
            go2HalfFragment(data?.fragmentActivity?.supportFragmentManager, fragment)

            return true
        }

        return false
    }
}
