/*
 * Builds a card row whose tap puts the selected card into update mode and opens the card half
 * screen. onClick saves the current operation and writes UPDATE, or CardUtil's replacement for it,
 * into the cached selection and the card page model. refreshView later restores the saved
 * operation if the card's status marks it restricted. All steps read and write the shared
 * paymentCacheBean.
 */
package ctrip.android.pay.view.viewholder

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import ctrip.android.pay.R
import ctrip.android.pay.business.bankcard.utils.BusinessCardUtil
import ctrip.android.pay.business.bankcard.viewholder.IPayBaseViewHolder
import ctrip.android.pay.bankcard.util.CardUtil
import ctrip.android.pay.foundation.viewmodel.PayCardOperateEnum
import ctrip.android.pay.interceptor.IPayInterceptor
import ctrip.foundation.FoundationContextHolder

class PayTypeCardOverdueViewHolder(val data: IPayInterceptor.Data?) : IPayBaseViewHolder, View.OnClickListener {
    var rootView: View? = null
    /**
     * Starts as CHECK; onClick moves it to UPDATE or to whatever
     * CardUtil.updateFirstOrderOperateEnum returns.
     */
    var operateEnum: PayCardOperateEnum? = PayCardOperateEnum.CHECK
    /**
     * Holds the operation in force before the last click, so refreshView can restore it; it is
     * null until the first click.
     */
    var oldOperateEnum: PayCardOperateEnum? = null
    /**
     * Set by a click and never cleared here, it gates the rollback in refreshView.
     */
    var isCardExpireDateOperate = false

    override fun initView(): View? {
        val mInflater = LayoutInflater.from(FoundationContextHolder.context)
        // A null cache or bean yields null, not false, so that case gets the front-cashier layout.
        val isBookingCashier = data?.paymentCacheBean?.isFrontCashier == false
        val layout = if (isBookingCashier) R.layout.payv2_type_card_overdue else R.layout.payv2_front_type_card_overdue
        this.rootView = mInflater.inflate(layout, null)
        rootView?.findViewById<TextView>(R.id.payv2_type_overdue_tv)?.setOnClickListener(this)
        val lParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        this.rootView?.layoutParams = lParams
        return rootView
    }

    override fun getView(): View? = rootView

    private fun updateOperateEnum(operateEnum: PayCardOperateEnum?) {
        this.operateEnum = operateEnum
        // Keeps the card info's isNewCard flag in step with each operation change, as judged by
        // BusinessCardUtil.
        data?.paymentCacheBean?.cardViewPageModel?.bankCardPageModel?.cardInfoModel?.isNewCard =
            BusinessCardUtil.isNewCard(this.operateEnum)
    }

    override fun onClick(view: View?) {
        isCardExpireDateOperate = true
        oldOperateEnum = operateEnum
        updateOperateEnum(PayCardOperateEnum.UPDATE)
        data?.paymentCacheBean?.selectPayInfo?.selectCardModel?.operateEnum = operateEnum
        // The !! calls need a non-null paymentCacheBean and throw otherwise.
        data?.paymentCacheBean!!.cardViewPageModel.operateEnum =
            data.paymentCacheBean!!.selectPayInfo.selectCardModel.operateEnum
        // The clone is taken after the selection already holds the new operation, so the copy
        // starts in step; as a separate object it must be updated on its own, as the block below
        // does.
        data?.paymentCacheBean!!.cardViewPageModel.selectCreditCard =
            data?.paymentCacheBean!!.selectPayInfo.selectCardModel.clone()
        // A non-null result that differs from the current operation replaces it on the copy, the
        // selection and this holder; a null or equal result keeps UPDATE.
        CardUtil.updateFirstOrderOperateEnum(data.paymentCacheBean, operateEnum)?.let {
            if (it != operateEnum) {
                data.paymentCacheBean?.cardViewPageModel?.selectCreditCard?.operateEnum = it
                data.paymentCacheBean?.selectPayInfo?.selectCardModel?.operateEnum = it
                operateEnum = it
            }
        }

        // Navigation comes last so the half screen sees the final operation.
        data.ordinaryPayCardInterceptor?.go2CardHalfFragment(data, isUpdateCardInfos = true)
    }

    override fun refreshView() {
        // Any status string containing "2" triggers the rollback once onClick has saved the old
        // enum. A null status never does.
        val restrictStatus = data?.paymentCacheBean?.selectPayInfo?.selectCardModel?.bankCardInfo?.status?.contains("2") == true
        if (restrictStatus && isCardExpireDateOperate) {
            updateOperateEnum(oldOperateEnum)
            data?.paymentCacheBean?.selectPayInfo?.selectCardModel?.operateEnum = oldOperateEnum
            data?.paymentCacheBean?.cardViewPageModel?.selectCreditCard?.operateEnum = oldOperateEnum
        }
    }
}
