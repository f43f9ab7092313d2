/*
 * Builds the argument bundles that PayCustomDialogFragment and PayCustomHalfFragment read
 * ("className", "isCancelable", and a nested "data") and adds those fragments to a
 * FragmentManager. The loading and success toasts both use PayCustomLoadingPresenter under its
 * TAG, so the success toast's callback and dismissCustomLoading remove whichever of them is
 * showing. Custom dialogs take any presenter class name plus an optional ResultCallback, which is
 * packed into the presenter data as a binder. A destroyed manager stops every entry point;
 * showPaymentSuccessToast still runs its callback in that case.
 */
package ctrip.android.pay.business.dialog.util

import android.os.Bundle
import android.os.Parcel
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController
import ctrip.android.pay.business.R
import ctrip.android.pay.business.dialog.PayCustomDialogFragment
import ctrip.android.pay.business.dialog.PayCustomHalfFragment
import ctrip.android.pay.business.fragment.PayHalfFragmentUtil
import ctrip.android.pay.business.dialog.loading.PayCustomLoadingPresenter
import ctrip.android.pay.foundation.binder.CallBackBinder
import ctrip.android.pay.foundation.callback.ResultCallback
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.common.view.dialog.CtripDialogHandleEvent

object PayCustomDialogUtil {

    fun showCustomLoading(fm: FragmentManager?, loadingText: String? = "正在支付") {
        if (fm == null || fm.isDestroyed) {
            return
        }
        // Any fragment already under TAG, loading or success toast, makes this call a no-op.
        if (fm.findFragmentByTag(PayCustomLoadingPresenter.TAG) != null) {
            return
        }
        val data = Bundle().apply {
            putString("text", loadingText)
            putInt("type", 0)
            putInt("icon", R.raw.pay_take_spend_stage_loading)
        }
        val bundle = Bundle().apply {
            putString("className", PayCustomLoadingPresenter::class.java.name)
            putBoolean("isCancelable", false)
            putBundle("data", data)
        }
        // false selects the LoadingProcessDialog style.
        val dialogFragment = PayCustomDialogFragment.getInstance(bundle, false)
        val beginTransaction: FragmentTransaction? = fm.beginTransaction()
        beginTransaction?.add(dialogFragment, PayCustomLoadingPresenter.TAG)
        beginTransaction?.commitAllowingStateLoss()
        // Runs the add at once, so a following findFragmentByTag or dismissCustomLoading already
        // sees the dialog.
        fm.executePendingTransactions()
    }

    fun dismissCustomLoading(fm: FragmentManager?) {
        if (fm == null || fm.isDestroyed) {
            return
        }
        // Removes whatever fragment holds TAG, which can also be a success toast.
        CtripFragmentExchangeController.removeFragment(fm, PayCustomLoadingPresenter.TAG)
    }

    fun showPaymentSuccessToast(fm: FragmentManager?, successText: String?, callback: CtripDialogHandleEvent?,smallTip:String? = "") {
        // A destroyed manager skips the toast but runs callback at once, so the caller goes on as
        // if the toast had ended.
        if (fm != null && fm.isDestroyed) {
            callback?.callBack()
            return
        }
        val data = Bundle().apply {
            putString("text", successText)
            putString("smallTip", ViewUtil.checkString(smallTip, ""))
            putInt("type", 1)
            putInt("icon", R.raw.pay_idcard_select)
            // PayCustomLoadingPresenter transacts on this binder 750 ms after the toast starts;
            // the wrapped code removes the TAG fragment first and only then runs callback.
            putBinder("callback", CallBackBinder(ResultCallback<Parcel?, Void?> {
                CtripFragmentExchangeController.removeFragment(fm, PayCustomLoadingPresenter.TAG)

                callback?.callBack();
                return@ResultCallback null
            }))
        }
        val bundle = Bundle().apply {
            putString("className", PayCustomLoadingPresenter::class.java.name)
            putBoolean("isCancelable", false)
            putBundle("data", data)
        }
        val dialogFragment = PayCustomDialogFragment.getInstance(bundle, false)
        val beginTransaction: FragmentTransaction? = fm?.beginTransaction()
        beginTransaction?.add(dialogFragment, PayCustomLoadingPresenter.TAG)
        beginTransaction?.commitAllowingStateLoss()
        fm?.executePendingTransactions()
    }

    /**
     * Shows the presenter named className (an ICustomDialogPresenter) in a dialog, with data as
     * its bundle; the presenter reports through the callback, handed on as its "callback" binder.
     */
    @JvmOverloads
    fun addCustomDialog(fm: FragmentManager?, data: Bundle?, className: String, isCancelable: Boolean, callback: ResultCallback<*, *>? = null) {
        if (fm == null || fm.isDestroyed) {
            return
        }
        // true picks the ThemeHolo style, unlike the loading dialogs.
        val dialogFragment = PayCustomDialogFragment.getInstance(customBundle(data, className, isCancelable, callback), true)
        // Tagged TAG_DIALOG_PAY_CUSTOM rather than the loading TAG, so dismissCustomLoading leaves
        // it alone; without executePendingTransactions, the add completes asynchronously.
        fm.beginTransaction().add(dialogFragment, PayCustomHalfFragment.TAG_DIALOG_PAY_CUSTOM).commitAllowingStateLoss()
    }

    /** The same as addCustomDialog, as a pay page over the content (tag TAG_DIALOG_PAY_CUSTOM). */
    @JvmOverloads
    fun addCustomHalfFragment(fm: FragmentManager?, data: Bundle?, className: String, isCancelable: Boolean, callback: ResultCallback<*, *>? = null) {
        if (fm == null || fm.isDestroyed) {
            return
        }
        val fragment = PayCustomHalfFragment.getInstance(customBundle(data, className, isCancelable, callback))
        PayHalfFragmentUtil.addFragment(fm, fragment, android.R.id.content, null, PayCustomHalfFragment.TAG_DIALOG_PAY_CUSTOM)
    }

    @Suppress("UNCHECKED_CAST")
    private fun customBundle(data: Bundle?, className: String, isCancelable: Boolean, callback: ResultCallback<*, *>?): Bundle {
        // A null data bundle is replaced by an empty one so the callback still has a place to go;
        // a bundle passed in is modified in place.
        val presenterData = data ?: Bundle()
        if (callback != null) {
            // The unchecked cast hands the callback to CallBackBinder as ResultCallback<Parcel?,
            // Void?>, whatever its actual type parameters are.
            presenterData.putBinder("callback", CallBackBinder(callback as ResultCallback<Parcel?, Void?>))
        }
        // Uses the same keys that PayCustomDialogFragment.onCreate and initPresenter read.
        return Bundle().apply {
            putString("className", className)
            putBoolean("isCancelable", isCancelable)
            putBundle("data", presenterData)
        }
    }
}
