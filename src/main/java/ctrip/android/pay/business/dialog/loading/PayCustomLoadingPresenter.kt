/*
 * Drives a toast-style loading or result view inside a custom dialog. setBundleData replaces the
 * field defaults with values from the "data" bundle. buildView adds a PayCustomToastStyleView to
 * the root, fills it, and calls startPresent. startPresent runs the animation for type and, when
 * type is 1, fires the callback binder 750 ms later.
 */
package ctrip.android.pay.business.dialog.loading

import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Parcel
import android.widget.RelativeLayout
import ctrip.android.pay.business.R
import ctrip.android.pay.business.dialog.ipresenter.ICustomDialogPresenter
import ctrip.android.pay.foundation.dialog.loading.PayCustomToastStyleView

class PayCustomLoadingPresenter: ICustomDialogPresenter {

    var loadingView: PayCustomToastStyleView? = null
    /**
     * Set by the caller; in showPaymentSuccessToast it wraps the code that removes this dialog.
     */
    var callback: IBinder? = null
    var text: String = "正在支付"
    var type: Int = 0
    var smallTip: String = ""
    var icon = R.raw.pay_take_spend_stage_loading

    override fun setBundleData(data: Bundle) {
        callback = data.getBinder("callback")
        // A missing key gives "" here, which replaces the field default rather than keeping it.
        text = data.getString("text", "")
        smallTip = data.getString("smallTip", "")
        // A missing "type" reads as 0, the same value showCustomLoading passes.
        type = data.getInt("type")
        icon = data.getInt("icon", R.raw.pay_take_spend_stage_loading)
    }

    override fun buildView(rootView: RelativeLayout) {
        loadingView = PayCustomToastStyleView(rootView.context)
        rootView.addView(loadingView)
        loadingView?.setSVGImageView(icon); //设置image
        loadingView?.setText(text); //设置提示文案


        loadingView?.setSmallTipText(smallTip)
        startPresent()
    }

    override fun startPresent() {
        // Success type notifies the callback after a short delay
        if (type == 1) {
            // Handler() binds to the current thread's Looper; buildView is reached from
            // onCreateView on the main thread.
            val handler = Handler()
            handler.postDelayed({
                // Sends an empty one-way transaction with code 0, so the binder reacts to the call
                // itself and not to the parcel contents.
                callback?.transact(0, Parcel.obtain(), null, IBinder.FLAG_ONEWAY)
            }, 750)
        }
        loadingView?.startAnimationByType(type)
    }

    companion object {
        /**
         * PayCustomDialogUtil uses this tag for both the loading and the success dialogs, so
         * either one blocks a new loading dialog and either one can be removed by tag.
         */
        val TAG = "CUSTOM_LOADING"
    }
}
