/*
 * Builds the verification view holder for a front payment screen from a numeric validation policy,
 * then attaches a submit interceptor that checks whether installment info has loaded and a
 * callback that runs PayFrontSubmit, which reports back through the holder's resultCallBack.
 */
package ctrip.android.payv2.front.factory

import androidx.fragment.app.FragmentActivity
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.payv2.R
import ctrip.android.payv2.front.submit.PayFrontSubmit
import ctrip.android.payv2.front.util.PayFrontUtil
import ctrip.android.payv2.front.viewholder.AbstractPayViewHolder
import ctrip.android.payv2.front.viewholder.PayFingerOrPasswordViewHolder
import ctrip.android.payv2.front.viewholder.PayFrontFaceViewHolder
import ctrip.android.payv2.front.viewholder.PayFrontNoVerifyViewHolder
import ctrip.android.payv2.front.viewholder.PayFrontSmsViewHolder
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean

object PayFrontFactory {

    fun create(
        validatePolicy: Int?,
        fragmentActivity: FragmentActivity?,
        cacheBean: PaymentCacheBean?
    ): AbstractPayViewHolder? {
        // If any argument is null, the result is null, so callers must handle a missing holder.
        if (validatePolicy == null || cacheBean == null || fragmentActivity == null) return null
        // Policy 0 builds its holder from selected cache fields, and 1 to 3 pass the whole cache
        // bean. Any other value, such as 4, gives null, and the safe calls below then skip both
        // hooks.
        val holder: AbstractPayViewHolder? = when (validatePolicy) {
            0 -> PayFrontNoVerifyViewHolder(
                fragmentActivity,
                cacheBean.takeSpendViewModel?.canActivate,
                cacheBean.getTextFromTips("122"),
                cacheBean.orderInfoModel?.payOrderCommModel
            )
            1 -> PayFingerOrPasswordViewHolder(fragmentActivity, cacheBean)
            2 -> PayFrontSmsViewHolder(fragmentActivity, cacheBean)
            3 -> PayFrontFaceViewHolder(fragmentActivity, cacheBean)
            else -> null
        }
        // Returns true (blocks submission) unless the installment info has finished loading
        holder?.frontSubmitInterceptor = { viewHolder ->
            if (cacheBean.frontInstallmentInfoModel?.isLoadComplete() == false) {
                // This branch runs only when the installment model exists and is not loaded. A
                // null model skips the toast, but the lambda still returns true because the elvis
                // operator turns null into false before the negation.
                PayLogUtil.logDevTrace("o_pay_front_installment_info_load_uncomplete",
                    PayLogUtil.getTraceExt(cacheBean.orderInfoModel.payOrderCommModel))
                viewHolder?.clearViewData()
                PayFrontUtil.showToast(PayResourcesUtil.getString(R.string.pay_data_loading_try_again_later))
            }
            !(cacheBean.frontInstallmentInfoModel?.isLoadComplete() ?: false)
        }
        holder?.setCallback {
            // Each time the callback runs, it creates a new PayFrontSubmit bound to this holder's
            // resultCallBack.
            PayFrontSubmit(cacheBean, fragmentActivity, holder::resultCallBack).submit()
        }
        return holder
    }

}
