/*
 * Single callback taking a message that defaults to empty, plus a nullable second-route presenter
 * and ID card.
 */
package ctrip.android.pay.bankcard.callback

import ctrip.android.pay.bankcard.presenter.SecondRoutePresenter
import ctrip.android.pay.business.personinfo.idcard.IDCardChildModel

interface IPayIDCardInstallmentCallback {
    fun callback(message:String = "", secondRouterPresenter: SecondRoutePresenter?, iDCard: IDCardChildModel?)
}
