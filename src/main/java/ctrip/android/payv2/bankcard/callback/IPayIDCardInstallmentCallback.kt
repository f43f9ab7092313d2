package ctrip.android.payv2.bankcard.callback

import ctrip.android.pay.business.personinfo.idcard.IDCardChildModel
import ctrip.android.payv2.bankcard.presenter.SecondRoutePresenter

/**
 * 普通支付，点击分期后，填写身份证后的回调
 */
interface IPayIDCardInstallmentCallback {

    /**
     * 回调方法
     * @param payTypeString
     * @param secondRouterPresenter 二级路由对象
     * @param idCard 校验返回的身份证信息
     */
    fun callback(payTypeString: String = "", secondRouterPresenter: SecondRoutePresenter?, idCard: IDCardChildModel?)
}
