/*
 * Base presenter for the credit-card half screen, generic in the selected card type V. inits
 * stores the form view and half-screen view, then calls initDatas. It does this only when a host
 * context and cache bean both exist. Subclasses supply the form's models, the verification
 * callback and the data setup. mSelectCreditCard is set through setSelectCreditCard and read by
 * subclasses.
 */
package ctrip.android.pay.business.bankcard.presenter

import android.content.Context
import ctrip.android.pay.business.bankcard.callback.IVerifyCardInfoCallback
import ctrip.android.pay.business.bankcard.ivew.IPayCardHalfView
import ctrip.android.pay.business.bankcard.view.PayCreditCardView
import ctrip.android.pay.business.bankcard.viewmodel.CardInfoModel
import ctrip.android.pay.business.bankcard.viewmodel.CardInputItemModel
import ctrip.android.pay.business.bankcard.viewmodel.CardNameModel
import ctrip.android.pay.business.bankcard.viewmodel.CardholderModel
import ctrip.android.pay.business.cachebean.PayBaseCacheBean

/**
 * 信用卡半屏的Presenter
 */
abstract class AbstractPayCardInitPresenter<V>(
    context: Context,
    private val cacheBean: PayBaseCacheBean?
) : PayCommonPresenter<Context>(context), IPayCardHalfPresenter {
    protected var mPayCreditCardView: PayCreditCardView? = null
    protected var mPayCardHalfView: IPayCardHalfView? = null
    /**
     * Stays null until setSelectCreditCard is called; subclasses must handle that case.
     */
    protected var mSelectCreditCard: V? = null

    override fun inits(payCreditCardView: PayCreditCardView?, payCardHalfView: IPayCardHalfView) {
        // With no host context or no cache bean, nothing is stored and initDatas never runs, so
        // both view fields stay null.
        if (attached != null && cacheBean != null) {
            mPayCreditCardView = payCreditCardView
            mPayCardHalfView = payCardHalfView
            // Runs last, so subclasses can rely on mPayCreditCardView and mPayCardHalfView being
            // assigned inside initDatas.
            initDatas()
        }
    }

    /**
     * 获取我的常用卡的CardInputItemModel
     */
    abstract fun getCardInputItemModel(): CardInputItemModel?

    /**
     * 持卡人信息的CardholderModel
     */
    abstract fun getCardholderModel(): CardholderModel?

    /**
     * 信用卡号的CardInfoModel
     */
    abstract fun getCardInfoModel(): CardInfoModel?

    /**
     * 卡名
     */
    abstract fun getCardNameModel(): CardNameModel?

    /**
     * 验证信息提交的callback
     */
    abstract fun getVerifyCardInfoCallbcak(): IVerifyCardInfoCallback?

    /**
     * 初始化数据
     */
    abstract fun initDatas()

    fun setSelectCreditCard(selectCreditCard: V) {
        mSelectCreditCard = selectCreditCard
    }
}
