/*
 * Shows a notice for an overdue card. Clicking its text switches the selected card into update
 * mode and opens the card half-screen page. The click saves the current operate enum and pushes
 * UPDATE, or whatever CardUtil.updateFirstOrderOperateEnum returns, into the selected card model
 * and the card view page model of the shared payment cache bean. A later refreshView puts the
 * saved enum back, but only if the selected card's status still marks it overdue. initView must
 * run before getView or refreshView.
 */
package ctrip.android.payv2.view.viewholder

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import ctrip.android.pay.business.bankcard.utils.BusinessCardUtil
import ctrip.android.pay.business.bankcard.viewholder.IPayBaseViewHolder
import ctrip.android.pay.foundation.viewmodel.PayCardOperateEnum
import ctrip.android.payv2.R
import ctrip.android.payv2.bankcard.util.CardUtil
import ctrip.android.payv2.interceptor.IPayInterceptor
import ctrip.foundation.FoundationContextHolder

class PayTypeCardOverdueViewHolder(val data: IPayInterceptor.Data?) : IPayBaseViewHolder, View.OnClickListener {

    /**
     * Assigned only in initView, so calling getView first throws
     * UninitializedPropertyAccessException.
     */
    lateinit var rootView: View

    var isCardExpireDateOperate: Boolean = false // 卡过期时，点击修改，之后又修改了全局变量，回退时需要改回来
    var oldOperateEnum: PayCardOperateEnum? = null // 缓存旧的operateEnum
    /**
     * Starts as CHECK; that is what the first click saves into oldOperateEnum.
     */
    var operateEnum: PayCardOperateEnum? = PayCardOperateEnum.CHECK;

    override fun initView(): View {
        rootView = LayoutInflater.from(FoundationContextHolder.context).inflate(R.layout.payv2_type_card_overdue, null)
        rootView.findViewById<TextView>(R.id.payv2_type_overdue_tv).setOnClickListener(this)
        rootView.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        )

        return rootView
    }

    override fun getView(): View {
        return rootView
    }

    override fun refreshView() {
        // This is a substring test, so a status of "12" also counts as overdue. A null anywhere in
        // the chain gives false, so nothing is restored.
        val isOverdue = data?.getPaymentCacheBean()?.selectPayInfo?.selectCardModel?.bankCardInfo?.status?.contains("2")
                ?: false
        if (isOverdue && isCardExpireDateOperate) {
            // Puts back the enum saved by onClick. Before any click nothing is restored, so
            // the existing operate mode is kept.
            updateOperateEnum(oldOperateEnum)
            data?.getPaymentCacheBean()?.selectPayInfo?.selectCardModel?.operateEnum = oldOperateEnum
        }
    }

    override fun onClick(p0: View?) {
        isCardExpireDateOperate = true
        // This must come before updateOperateEnum. In the other order the saved value would
        // already be UPDATE, and refreshView would restore UPDATE.
        oldOperateEnum = operateEnum
        updateOperateEnum(PayCardOperateEnum.UPDATE)
        data?.getPaymentCacheBean()?.selectPayInfo?.selectCardModel?.operateEnum = PayCardOperateEnum.UPDATE
        // From here on, data and its payment cache bean must be non-null; the !! operators throw
        // otherwise.
        data?.getPaymentCacheBean()!!.cardViewPageModel.operateEnum = data.getPaymentCacheBean()!!.selectPayInfo.selectCardModel.operateEnum
        // The card view page model's selectCreditCard is taken from the selected card after its
        // enum was set to UPDATE, so it starts out in UPDATE mode.
        data?.getPaymentCacheBean()!!.cardViewPageModel.selectCreditCard = data?.getPaymentCacheBean()!!.selectPayInfo.selectCardModel.clone()
        // Gets UPDATE here. A different non-null result overrides UPDATE in both models and in
        // this holder.
        var pcoe = CardUtil.updateFirstOrderOperateEnum(data.getPaymentCacheBean(), operateEnum)
        if (pcoe != null && pcoe != operateEnum) {
            data.getPaymentCacheBean()?.cardViewPageModel?.selectCreditCard?.operateEnum = pcoe
            data.getPaymentCacheBean()?.selectPayInfo?.selectCardModel?.operateEnum = pcoe
            operateEnum = pcoe
        }

        // Runs last, so the half page opens only after both models carry the final operate enum.
        data.getOrdinaryPayCardInterceptor()?.go2CardHalfFragment(data, false, true);
    }

    private fun updateOperateEnum(operate: PayCardOperateEnum?) {
        operateEnum = operate
        // The new-card flag follows operateEnum on every click and every restore.
        data?.getPaymentCacheBean()?.cardViewPageModel?.bankCardPageModel?.cardInfoModel?.setNewCard(BusinessCardUtil.isNewCard(operateEnum))
    }

}
