/*
 * Builds the front-payment UI pieces. `create` picks a verification view holder by policy code and
 * wires two hooks into it. `createPayFrontPresenter` picks a presenter from the selected pay type.
 * The submit interceptor stops submission while installment data is still loading for a pay type
 * that matches 512. The callback hands submission to a PayFrontInvocation and passes its result
 * back to the holder.
 */
package ctrip.android.pay.front.factory

import androidx.fragment.app.FragmentActivity
import ctrip.android.pay.R
import ctrip.android.pay.front.constant.PayFrontConstant
import ctrip.android.pay.business.view.PayMaxHeightLinearLayout
import ctrip.android.pay.business.viewmodel.PayTypeModel
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.front.presenter.IPayFrontPresenter
import ctrip.android.pay.front.presenter.PayFrontCardPresenter
import ctrip.android.pay.front.presenter.PayFrontTakeSpendPresenter
import ctrip.android.pay.front.submit.PayFrontInvocation
import ctrip.android.pay.front.util.IPayFrontSwitch
import ctrip.android.pay.front.util.PayFrontUtil
import ctrip.android.pay.front.viewholder.AbstractPayViewHolder
import ctrip.android.pay.front.viewholder.PayFingerOrPasswordViewHolder
import ctrip.android.pay.front.viewholder.PayFrontFaceViewHolder
import ctrip.android.pay.front.viewholder.PayFrontNoVerifyViewHolder
import ctrip.android.pay.front.viewholder.PayFrontSmsViewHolder
import ctrip.android.pay.interceptor.IPayInterceptor
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.utils.TakeSpendUtilsV2

object PayFrontFactory {

    fun create(validatePolicy: Int?, fragmentActivity: FragmentActivity?, cacheBean: PaymentCacheBean?, payFrontInvocation: IPayInterceptor.Data?, isStartFace: Boolean = false, isDegrade: Boolean? = false, oldVerifyType: String? = "") : AbstractPayViewHolder? {

        // Returns null when the policy, cache bean or activity is missing. A null
        // payFrontInvocation is allowed and only makes the submit callback do nothing.
        if(validatePolicy == null || cacheBean == null || fragmentActivity == null) {
            return null
        }
        // An unknown policy code yields null, so the `?.` calls below install no hooks. For
        // example, validatePolicy 2 builds the SMS holder.
        var payViewHolder: AbstractPayViewHolder? = when(validatePolicy) {
            // Unlike the other holders, the no-verify holder receives separate values instead of
            // the whole cache bean: the activation flag, the take-spend name and the order model.
            PayFrontConstant.NO_VERIFY -> PayFrontNoVerifyViewHolder(fragmentActivity, cacheBean.takeSpendViewModel?.canActivate, TakeSpendUtilsV2.getTakeSpendName(cacheBean), cacheBean.orderInfoModel?.payOrderCommModel ?: null, payFrontInvocation)
            PayFrontConstant.VERIFY_PASSWORD -> PayFingerOrPasswordViewHolder(fragmentActivity, cacheBean, payFrontInvocation, isDegrade)
            PayFrontConstant.VERIFY_SMS -> PayFrontSmsViewHolder(fragmentActivity, cacheBean, payFrontInvocation, isDegrade)
            PayFrontConstant.VERIFY_FACE -> PayFrontFaceViewHolder(fragmentActivity, cacheBean, payFrontInvocation, isStartFace, isDegrade, oldVerifyType)
            else -> null
        }

        // The lambda returns true only when the selected pay type matches 512 and installment info
        // has not finished loading. In that case it also clears the holder's entered data and
        // shows a try-again toast. A null pay type is read as 0.
        payViewHolder?.setFrontSubmitInterceptor { clearAllViewCallBack ->
            if(PaymentType.containPayType(cacheBean?.selectPayInfo?.selectPayType ?: 0, 512)) {

                if (cacheBean?.frontInstallmentInfoModel?.isLoadComplete != true) {
                    PayLogUtil.logDevTrace("o_pay_front_installment_info_load_uncomplete", PayLogUtil.getTraceExt(cacheBean.orderInfoModel.payOrderCommModel))
                    clearAllViewCallBack?.clearViewData()
                    PayFrontUtil.showToast(PayResourcesUtil.getString(R.string.pay_data_loading_try_again_later))

                }
                // A null installment model also counts as not loaded, so it returns true as well.
                cacheBean.frontInstallmentInfoModel?.isLoadComplete != true
            }
            else {
                false
            }
        }

        // Only a PayFrontInvocation starts submission. With any other IPayInterceptor.Data, the
        // callback does nothing.
        payViewHolder?.setCallback {
            if (payFrontInvocation != null && payFrontInvocation is PayFrontInvocation) {
                // The result listener is registered before invoke, so it is already in place when
                // submission runs.
                payFrontInvocation.submitCallBack { payResult, payResultMsg-> payViewHolder?.resultCallBack(payResult, payResultMsg ) }
                payFrontInvocation.invoke()
            }
        }
        return payViewHolder
    }

    fun createPayFrontPresenter(paymentCacheBean: PaymentCacheBean?, fragmentActivity: FragmentActivity?, switchPayType: IPayFrontSwitch?, container: PayMaxHeightLinearLayout?, payFrontInvocation: IPayInterceptor.Data?, useCardList: List<PayTypeModel>?): IPayFrontPresenter? {
        // The check for 2 runs before the check for 512, so a pay type matching both gets the card
        // presenter. A type matching neither gives null.
        return if (PaymentType.containPayType(paymentCacheBean?.selectPayInfo?.selectPayType ?: 0, 2)) {
            // Only the card presenter gets a mutable copy of the card list. The take-spend
            // presenter receives the list as passed.
            PayFrontCardPresenter(paymentCacheBean, fragmentActivity, switchPayType, container, payFrontInvocation, useCardList?.toMutableList())
        }
        else if (PaymentType.containPayType(paymentCacheBean?.selectPayInfo?.selectPayType ?: 0, 512)) {

            PayFrontTakeSpendPresenter(paymentCacheBean, fragmentActivity, switchPayType, container, payFrontInvocation, useCardList)
        }
        else {
            null
        }

    }
}
