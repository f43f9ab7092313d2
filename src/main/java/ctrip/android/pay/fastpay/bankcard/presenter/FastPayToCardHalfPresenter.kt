/*
 * Opens the fast-pay bank card half-screen page and supplies the fast-pay pieces the shared
 * half-page flow needs. go2FastPayCardHalfFragment shows the half home fragment, then calls
 * go2PayCardHalfFragment with a fast-pay flag and a Runnable that may reset the selected card's
 * status. The overrides set a custom content height, create a FastPayCardHalfPresenter for the
 * selected card, and build a FastPayCardInputSubmitPresenter. getIPaySubmitPresenter reads
 * mPayCardHalfPresenter, so the submit presenter gets an SMS-clearing callback only after
 * getIPayCardHalfPresenter has stored a FastPayCardHalfPresenter.
 */
package ctrip.android.pay.fastpay.bankcard.presenter

import android.content.Context

import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.pay.business.bankcard.fragment.PayCardHalfFragment
import ctrip.android.pay.business.bankcard.presenter.AbstractPayToCardHalfPresenter
import ctrip.android.pay.business.bankcard.presenter.IPayCardHalfPresenter
import ctrip.android.pay.business.bankcard.presenter.IPaySubmitPresenter
import ctrip.android.pay.business.fragment.PayHalfFragmentUtil
import ctrip.android.pay.business.utils.PayUIUtils
import ctrip.android.pay.fastpay.FastPayConstant
import ctrip.android.pay.fastpay.dialog.FastPayDialogManager
import ctrip.android.pay.fastpay.listener.FastPayCallBacktoBU
import ctrip.android.pay.fastpay.sdk.cachebean.FastPayCacheBean
import ctrip.android.pay.foundation.init.CtripPayInit

/**
 * fastPay 特有 Presenter
 */
class FastPayToCardHalfPresenter(context: Context?,
                                 private val cacheBean: FastPayCacheBean?,
                                 private val fastPayDialogManager: FastPayDialogManager?,
                                 private val callBack: FastPayCallBacktoBU?) : AbstractPayToCardHalfPresenter(context!!, cacheBean) {

    /**
     * 打开快捷支付银行卡半屏页
     */
    fun go2FastPayCardHalfFragment() {
        // Returns without showing anything when no context is attached.
        if (!isAttached) {
            return
        }
        val fragmentActivity = attached!! as CtripBaseActivity
        PayHalfFragmentUtil.showHalfHomeFragment(fragmentActivity.supportFragmentManager)
        // The base method decides when this runs. cardStatus becomes 0 only if it is not already 0
        // and isNeedClearVChainToken is true. For example, status 2 with the flag true becomes 0,
        // and status 2 with the flag false stays 2. A missing card passes the check, but the
        // safe-call assignment then does nothing.
        val checkedAction = Runnable {
            val selectedBank = cacheBean?.selectedPayInfo?.wrapSelectedCardModel
            // 卡片状态非 0 且需要清除 VChainToken 时，将卡片状态重置为 0
            if (selectedBank?.cardStatus != 0) {
                if (cacheBean?.isNeedClearVChainToken == true) {
                    cacheBean.selectedPayInfo?.wrapSelectedCardModel?.cardStatus = 0
                }
            }
        }
        go2PayCardHalfFragment(isFastPay = true, action = checkedAction)
    }

    /**
     * 配置 fragment content height
     */
    override fun configFragment(
        payCardHalfFragment: PayCardHalfFragment,
        fromHeight: Int
    ) {
        super.configFragment(payCardHalfFragment, fromHeight)
        // fastpay 设置自定义的高度
        val maxHeight = PayUIUtils.getHalfScreenContentViewMaxHeight(CtripPayInit.getCurrentActivity())
        // Set after super.configFragment, so this height is the last one applied to the fragment.
        val contentHeight: Int = PayUIUtils.calculateHalfScreenFragmentHeight(maxHeight, FastPayConstant.FRAGMENT_HEIGHT)
        payCardHalfFragment.setContentHeight(contentHeight)
    }

    /**
     * 获取半屏页面对应的 Presenter
     */
    override fun getIPayCardHalfPresenter(): IPayCardHalfPresenter? {
        // Each call creates a new presenter and stores it in the inherited field, replacing any
        // earlier one.
        mPayCardHalfPresenter = FastPayCardHalfPresenter(attached, cacheBean)
        val mPresenter = mPayCardHalfPresenter as? FastPayCardHalfPresenter
        // Requires a non-null cacheBean and selectedPayInfo; the selected card wrapper is passed
        // as returned.
        mPresenter!!.setSelectCreditCard(cacheBean!!.selectedPayInfo.wrapSelectedCardModel)
        return mPayCardHalfPresenter
    }

    /**
     * 获取 半屏页面的提交按钮 Presenter
     */
    override fun getIPaySubmitPresenter(isHasInputItems: Boolean): IPaySubmitPresenter?{
        // If this is null, the submit presenter gets no verify callback and its submit returns
        // without doing anything.
        val abstractPayCardInitPresenter = getAbstractPayCardInitPresenter()
        // Null when the field is unset or holds another type; the submit flow then skips clearing
        // the SMS code.
        val cardHalfPresenter = mPayCardHalfPresenter as? FastPayCardHalfPresenter
        return FastPayCardInputSubmitPresenter(attached,
                                               cacheBean,
                                               fastPayDialogManager,
                                               callBack,
                                               getICardSmsVerifyPresenter(),
                                               abstractPayCardInitPresenter?.getVerifyCardInfoCallbcak(),
                                               cardHalfPresenter?.clearSmsCodeCallback())
    }
}
