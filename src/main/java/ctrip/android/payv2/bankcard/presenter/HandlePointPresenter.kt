/*
 * Checks whether the selected credit card must rebind its points before paying and, if so, asks
 * the user for confirmation before opening the bind-card page. handlePoint returns false without
 * showing anything unless a cache bean and a card are given, points are checked, and the card's
 * pointInfo requires a bind id. Otherwise it creates a PayPointPresenter attached to a minimal
 * IPointView, hides the half-screen home fragment and shows the alert. Confirming opens the
 * bind-card page and removes all half-screen fragments. Cancelling restores the home fragment and
 * calls cancelCallback. A bind success reaches bindCardCallback through the view role.
 */
package ctrip.android.payv2.bankcard.presenter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import ctrip.android.pay.business.bankcard.presenter.PayCommonPresenter
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.payv2.R
import ctrip.android.payv2.bankcard.callback.IBindCardCallback
import ctrip.android.payv2.presenter.PayPointPresenter
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.view.iview.IPointView
import ctrip.android.payv2.view.utils.hideHalfHomeFragment
import ctrip.android.payv2.view.utils.removeHalfScreenAllFragment
import ctrip.android.payv2.view.utils.showHalfHomeFragment
import ctrip.android.payv2.view.viewmodel.BankCardItemModel
import ctrip.common.view.dialog.CtripDialogHandleEvent

/**
 * 银行卡发起验证点卡短信弹窗的presenter
 *
 */
class HandlePointPresenter(val fragment: Fragment, private val cancelCallback: CtripDialogHandleEvent?,
                                  private val bindCardCallback: IBindCardCallback?) : PayCommonPresenter<Fragment?>(fragment) {

    /**
     * Created on the first qualifying call with that call's cacheBean. Later calls reuse it even
     * when a different cacheBean is passed.
     */
    private var mPointPresenter: PayPointPresenter? = null
    private var mPointViewRole: IPointView? = null

    /**
     * 弹出验证点卡的弹窗，弹窗文案指定
     */
    fun handlePoint(cacheBean: PaymentCacheBean?, isPointChecked: Boolean?, selectCreditCard: BankCardItemModel?): Boolean {
        // A false return tells the caller that no dialog was shown.
        if (fragment == null || cacheBean == null || selectCreditCard == null) return false
        // A null isPointChecked counts as unchecked.
        if (isPointChecked != true) return false
        val pointInfo = selectCreditCard.pointInfo
        // A card without pointInfo also returns false here.
        if (pointInfo?.bindIdRequired != true) {
            return false
        }
        if (mPointPresenter == null) {
            mPointPresenter = PayPointPresenter(cacheBean)
            mPointPresenter?.attachView(getPointViewRole())
        }
        // The card is set on every call, so the bind page works with the card from the latest
        // call.
        mPointPresenter?.setCardModel(selectCreditCard)

        // The home fragment stays hidden while the alert is up. Each button undoes this: confirm
        // removes all half-screen fragments, and cancel shows the home fragment again.
        hideHalfHomeFragment(fragment.fragmentManager)
        AlertUtils.showExcute(fragment, "", PayResourcesUtil.getString(R.string.payV2_verify_phone_number_point_bind_card),
                PayResourcesUtil.getString(R.string.pay_phone_modify), PayResourcesUtil.getString(R.string.pay_cancel), "sms.change.phone.dialog.point", false, false, false,
                {
                    mPointPresenter?.go2BindCardPage()
                    removeHalfScreenAllFragment(fragment.fragmentManager)
                },
                {
                    showHalfHomeFragment(fragment.fragmentManager)
                    cancelCallback?.callBack()
                }
        )
        return true
    }

    /**
     * Built once and kept. getIsPointChecked always reports false, and the loading, error and
     * point-info hooks do nothing, so none of these are shown through this role.
     */
    private fun getPointViewRole(): IPointView {
        if (mPointViewRole == null) {
            mPointViewRole = object : IPointView {
                override fun getFragmentActivity(): FragmentActivity? {
                    // Read on each call, so it follows the fragment's current activity, which is
                    // null while the fragment is not attached.
                    return fragment.activity
                }

                override fun onBindCardSuccess(cardModel: BankCardItemModel?) {
                    bindCardCallback?.onBindCardSuccess(cardModel)
                }

                override fun getIsPointChecked(): Boolean {
                    return false
                }

                override fun setPointInfo() {}
                override fun showError(errorRemind: CharSequence) {}
                override fun startLoading() {}
                override fun stopLoading() {}
            }
        }
        return mPointViewRole!!
    }
}
