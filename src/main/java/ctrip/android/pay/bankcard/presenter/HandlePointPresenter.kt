/*
 * Decides whether a point-paying credit card must first be re-bound, and if so asks the user to
 * confirm through an alert. A PayPointPresenter is built once, with a view role whose methods do
 * nothing except report the fragment's activity and forward a bind success to bindCardCallback.
 * The half-screen home fragment is hidden while the alert shows, and the alert's two buttons
 * either open the bind-card page or restore that fragment.
 */
package ctrip.android.pay.bankcard.presenter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import ctrip.android.pay.R
import ctrip.android.pay.bankcard.callback.IBindCardCallback
import ctrip.android.pay.business.bankcard.presenter.PayCommonPresenter
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.presenter.PayPointPresenter
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.iview.IPointView
import ctrip.android.pay.view.utils.hideHalfHomeFragment
import ctrip.android.pay.view.utils.removeHalfScreenAllFragment
import ctrip.android.pay.view.utils.showHalfHomeFragment
import ctrip.android.pay.view.viewmodel.BankCardItemModel
import ctrip.common.view.dialog.CtripDialogHandleEvent

class HandlePointPresenter(val fragment: Fragment?, private val cancelCallback: CtripDialogHandleEvent?,
                           private val bindCardCallback: IBindCardCallback?) : PayCommonPresenter<Fragment?>(fragment) {

    /**
     * Built on the first handlePoint call that passes every check, using that call's cacheBean;
     * later calls reuse it and only change its card.
     */
    private var mPointPresenter: PayPointPresenter? = null

    private var mPointViewRole: IPointView? = null

    /**
     * Returns true only when the alert was shown; false means that nothing was changed and the
     * caller goes on as usual.
     */
    fun handlePoint(cacheBean: PaymentCacheBean?, isPointChecked: Boolean?, selectCreditCard: BankCardItemModel?): Boolean {
        if (fragment == null || cacheBean == null || selectCreditCard == null) {
            return false
        }
        if (isPointChecked != true) {
            return false
        }

        // A null pointInfo counts as not requiring a bind, so the method returns false.
        if (selectCreditCard.pointInfo?.bindIdRequired != true) {
            return false
        }
        if (mPointPresenter == null) {
            mPointPresenter = PayPointPresenter(cacheBean).apply {
                attachView(getPointViewRole())
            }
        }
        mPointPresenter?.setCardModel(selectCreditCard)
        hideHalfHomeFragment(fragment.fragmentManager)

        AlertUtils.showExcute(fragment, "",
                PayResourcesUtil.getString(R.string.payV2_verify_phone_number_point_bind_card),
                PayResourcesUtil.getString(R.string.pay_phone_modify),
                PayResourcesUtil.getString(R.string.pay_cancel), "sms.change.phone.dialog.point", false, false, false, {
            // Confirming opens the bind-card page and then removes every half-screen fragment
            // instead of showing the home fragment again.
            mPointPresenter?.go2BindCardPage()
            removeHalfScreenAllFragment(this@HandlePointPresenter.fragment?.fragmentManager)
        }, {
            // Cancelling restores the half-screen home fragment hidden above, then tells the
            // caller.
            showHalfHomeFragment(this@HandlePointPresenter.fragment?.fragmentManager)
            cancelCallback?.callBack()
        })
        return true
    }

    private fun getPointViewRole(): IPointView {
        if (mPointViewRole == null) {
            mPointViewRole = object : IPointView {
                override fun startLoading() {

                }

                override fun stopLoading() {

                }

                override fun showError(errorRemind: CharSequence?) {

                }

                // Always reports points as unchecked to the point presenter.
                override fun getIsPointChecked(): Boolean {
                    return false
                }

                override fun setPointInfo() {

                }

                override fun onBindCardSuccess(cardModel: BankCardItemModel?) {
                    bindCardCallback?.onBindCardSuccess(cardModel)
                }

                override fun getFragmentActivity(): FragmentActivity? {
                    return fragment?.activity
                }
            }
        }
        // The cast cannot fail because the field was set just above when it was null.
        return mPointViewRole as IPointView
    }
}
