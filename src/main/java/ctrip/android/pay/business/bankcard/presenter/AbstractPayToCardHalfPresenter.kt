/*
 * Builds and shows the credit-card half-screen fragment. go2PayCardHalfFragment first runs the
 * caller's action, then creates the fragment with a delegate made from the two presenters that
 * subclasses provide. It sets the window colour and height, then hands the fragment to a custom
 * navigation callback or to the default half-screen transition. Subclasses can override
 * configFragment to adjust the fragment before it is shown.
 */
package ctrip.android.pay.business.bankcard.presenter

import android.content.Context
import androidx.fragment.app.FragmentManager
import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.pay.business.bankcard.callback.RuleDescriptioinCallback
import ctrip.android.pay.business.bankcard.delegate.PayCardHalfDelegate
import ctrip.android.pay.business.bankcard.fragment.PayCardHalfFragment
import ctrip.android.pay.business.cachebean.PayBaseCacheBean
import ctrip.android.pay.business.fragment.PayBaseHalfScreenFragment
import ctrip.android.pay.business.fragment.PayHalfFragmentUtil
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.business.ViewModel
import kotlin.Unit

/**
 * 跳转信用卡半屏的公共实现
 */
abstract class AbstractPayToCardHalfPresenter(
    context: Context,
    private val cacheBean: PayBaseCacheBean?
) : PayCommonPresenter<Context>(context) {
    protected var mPaySubmitPresenter: IPaySubmitPresenter? = null
    protected var mPayCardHalfPresenter: IPayCardHalfPresenter? = null

    /**
     * 跳转信用卡半屏
     */
    fun go2PayCardHalfFragment(
        fromHeight: Int = 0,
        buttonText: CharSequence = "",
        payCallBack: CtripDialogHandleEvent? = null,
        cardExpireDateCallback: CtripDialogHandleEvent? = null,
        isFastPay: Boolean = false,
        ruleCallback: RuleDescriptioinCallback? = null,
        go2NextFragmentCallback: ((FragmentManager, PayBaseHalfScreenFragment?) -> Unit)? = null,
        isFrontCashier: Boolean = false,
        goBackCallback: CtripDialogHandleEvent? = null,
        action: Runnable? = null
    ): PayCardHalfFragment? {
        // Without a host context or cache bean nothing is built, the action is not run, and null
        // is returned.
        if (attached == null || cacheBean == null) return null
        // The caller's step (e.g. resetting the chosen card's status) runs before the sheet is built.
        action?.run()

        val cardHalfFragment = PayCardHalfFragment.newInstance(
            getPayCardHalfDelegate(),
            payCallBack,
            buttonText,
            cardExpireDateCallback,
            ruleCallback,
            isFrontCashier,
            goBackCallback
        )

        // Fast-pay flows get no white window colour; every other flow does.
        val isNeedWhiteColorDialog = !isFastPay
        cardHalfFragment.mWindowIsNeedWhiteColor = isNeedWhiteColorDialog
        // Runs before showing, so overrides of configFragment apply while the fragment is still
        // unattached.
        configFragment(cardHalfFragment, fromHeight)
        if (go2NextFragmentCallback != null) {
            // The host context must be a CtripBaseActivity here; the unchecked cast throws
            // otherwise.
            go2NextFragmentCallback((attached as CtripBaseActivity).supportFragmentManager, cardHalfFragment)
        } else {
            PayHalfFragmentUtil.go2HalfFragment((attached as CtripBaseActivity).supportFragmentManager, cardHalfFragment)
        }
        return cardHalfFragment
    }

    open fun configFragment(payCardHalfFragment: PayCardHalfFragment, fromHeight: Int = 0) {
        payCardHalfFragment.setFromHeight(fromHeight)
    }

    private fun getPayCardHalfDelegate(): PayCardHalfDelegate? {
        // If either presenter is null, the elvis return exits the whole method with null, so the
        // fragment receives a null delegate.
        return PayCardHalfDelegate(getIPayCardHalfPresenter()
            ?: return null, getIPaySubmitPresenter() ?: return null)
    }

    fun getICardSmsVerifyPresenter(): ICardSmsVerifyPresenter {
        // A new SMS presenter is created on each call, bound to the current host context.
        return PayCardSmsVerifyPresenter(this.attached)
    }

    fun getAbstractPayCardInitPresenter():AbstractPayCardInitPresenter<ViewModel>? {
         // Returns null when the stored presenter is not an AbstractPayCardInitPresenter; the
         // ViewModel type argument is erased and not checked at runtime.
         return mPayCardHalfPresenter as? AbstractPayCardInitPresenter<ViewModel>
    }

    abstract fun getIPayCardHalfPresenter(): IPayCardHalfPresenter?
    abstract fun getIPaySubmitPresenter(isHasInputItems: Boolean = true): IPaySubmitPresenter?
}
