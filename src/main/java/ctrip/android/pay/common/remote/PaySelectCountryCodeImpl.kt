/*
 * Opens the login module's country code picker through the bus and reports the picked code to
 * block. A null code starts the picker at 0. block runs only when an item is clicked, and gets
 * null if no model comes back.
 */
package ctrip.android.pay.common.remote

import android.content.Context
import ctrip.android.bus.Bus
import ctrip.android.pay.foundation.provider.IAdapterCountryCodeProvider
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.login.CtripLoginManager
import ctrip.android.login.network.serverapi.GetCountryCode

class PaySelectCountryCodeImpl : IAdapterCountryCodeProvider {
    override fun selectCountryCodeFun(context: Context?, code: Int?, block: (Int?) -> Unit) {
        val countryCodeInfoModel = GetCountryCode.CountryCodeInfoModel()
        countryCodeInfoModel.code = code ?: 0
        Bus.callData(context, "login/selectCountryCode", countryCodeInfoModel, object : CtripLoginManager.CountryCodeSelCallBack {
            override fun onItemClick(infoModel: GetCountryCode.CountryCodeInfoModel?) {
                PayLogUtil.payLogDevTrace("o_pay_setpassword_select_countrycode", "countrycode=${infoModel?.code}")
                block(infoModel?.code)
            }
        })
    }
}
