/*
 * Switches the selected card into UPDATE mode while the card half-screen page is open, then
 * restores the earlier mode. go2CardHalfFragment must run first: it saves operateEnum into
 * oldOperateEnum and passes ordinaryPayCardInterceptor a callback that calls refreshView.
 * refreshView writes the saved value back into the cache bean and clears riskAndPwdInfos.
 */
package ctrip.android.pay.utils

import ctrip.android.pay.business.bankcard.utils.BusinessCardUtil
import ctrip.android.pay.foundation.viewmodel.PayCardOperateEnum
import ctrip.android.pay.interceptor.IPayInterceptor

class PaySmsDegradeToBankCardInterceptor(val data: IPayInterceptor.Data?) {

    var oldOperateEnum: PayCardOperateEnum? = null
    /**
     * This starts as CHECK, so the first go2CardHalfFragment saves CHECK as the value to restore.
     */
    var operateEnum: PayCardOperateEnum? = PayCardOperateEnum.CHECK

    fun refreshView(){
        updateOperateEnum(oldOperateEnum)
        // The restore writes to selectCreditCard too, although go2CardHalfFragment changed only
        // selectCardModel.
        data?.paymentCacheBean?.selectPayInfo?.selectCardModel?.operateEnum = oldOperateEnum
        data?.paymentCacheBean?.cardViewPageModel?.selectCreditCard?.operateEnum = oldOperateEnum
        data?.paymentCacheBean?.riskVerifyViewModel?.riskAndPwdInfos = null
    }

    fun go2CardHalfFragment() {
        oldOperateEnum = operateEnum
        updateOperateEnum(PayCardOperateEnum.UPDATE)
        data?.paymentCacheBean?.selectPayInfo?.selectCardModel?.operateEnum = PayCardOperateEnum.UPDATE
        data?.paymentCacheBean?.cardViewPageModel?.bankCardPageModel?.cardInfoModel?.isNewCard = BusinessCardUtil.isNewCard(PayCardOperateEnum.UPDATE)
        data?.ordinaryPayCardInterceptor?.go2CardHalfFragment(data, true) {
            refreshView()
        }
    }

    /**
     * Keeps isNewCard in step with operateEnum every time the mode changes.
     */
    private fun updateOperateEnum(operate: PayCardOperateEnum?) {
        operateEnum = operate
        data?.paymentCacheBean?.cardViewPageModel?.bankCardPageModel?.cardInfoModel?.isNewCard = BusinessCardUtil.isNewCard(operateEnum)
    }

}
