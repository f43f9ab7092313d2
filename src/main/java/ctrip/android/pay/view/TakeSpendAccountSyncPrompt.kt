/*
 * Shows a modal card with a name and an ID number and lets the user agree or cancel. newInstance
 * packs the name, ID, title and callback (as a binder) into the arguments and keeps the
 * FragmentManager in a field. onCreate reads the arguments back, onViewCreated finds the views,
 * and setupViews fills them and wires the buttons. Cancel dismisses the dialog, while agree only
 * hands this dialog to Callback.onAgree, leaving dismissal to the callback. The class implements
 * DialogInterface so it can be passed to that callback.
 */
package ctrip.android.pay.view

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import ctrip.android.basebusiness.utils.CtripStatusBarUtil
import ctrip.android.pay.R
import ctrip.android.pay.foundation.binder.TransferableObject
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayViewUtil
import ctrip.android.pay.foundation.view.ShapeBuilder

class TakeSpendAccountSyncPrompt : DialogFragment(), DialogInterface {

    private var mViewMessage: TextView? = null
    private var mViewName: TextView? = null
    private var mViewIdNo: TextView? = null
    private var mOkButton: TextView? = null
    private var mCancelButton: TextView? = null

    private var title: String? = null
    private var mName: String? = null
    private var mIdNumber: String? = null
    private var mCallback: Callback? = null

    /**
     * Set only by newInstance and not stored in the arguments, so show() needs an instance built
     * there with a non-null manager.
     */
    private var mFragmentManager: FragmentManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses and outside touches do not close the dialog; only the buttons decide how it
        // ends.
        isCancelable = false
        if (showsDialog) {
            setStyle(STYLE_NO_FRAME, R.style.ThemeHolo)
        }
        mName = arguments?.getString(PARAMS_NAME)
        title = arguments?.getString(PARAMS_TITLE)
        mIdNumber = arguments?.getString(PARAMS_ID_NUMBER)
        // The callback arrives as a binder and is cast back; anything else yields null, and
        // tapping agree then does nothing.
        mCallback = arguments?.getBinder(PARAMS_CALLBACK) as? Callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.payv2_take_spend_account_sync_layout, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This is the view just inflated; it gets its own white rounded background because the
        // dialog style has no frame when showsDialog is set.
        val root = getView()!!
        CtripStatusBarUtil.setTranslucentStatusForDialog(this.dialog)
        root.background = ShapeBuilder()
                .setShape(android.graphics.drawable.GradientDrawable.RECTANGLE)
                .setColor(Color.WHITE)
                .setCornerRadius(PayViewUtil.dip2Pixel(5))
                .build()

        mViewMessage = root.findViewById(R.id.payv2_take_spend_account_sync_message)
        mViewName = root.findViewById(R.id.payv2_take_spend_account_sync_value_name)
        mViewIdNo = root.findViewById(R.id.payv2_take_spend_account_sync_value_id)
        mOkButton = root.findViewById(R.id.payv2_take_spend_account_sync_agree)
        mCancelButton = root.findViewById(R.id.payv2_take_spend_account_sync_cancel)
        setupViews()
    }

    private fun setupViews() {
        // A missing or blank title falls back to a string resource; the chosen title fills both
        // placeholders of the prompt text.
        val title: String = if (title.isNullOrBlank()) {
            PayResourcesUtil.getString(R.string.payV2_take_spend)
        } else {
            this.title!!
        }
        mViewMessage?.let {
            val message = String.format(
                    PayResourcesUtil.getString(R.string.payV2_take_spend_account_sync_prompt),
                    title,
                    title)
            it.text = message
        }
        mOkButton?.let {
            it.background = ShapeBuilder()
                    .setCornerRadius(PayViewUtil.dip2Pixel(6))
                    .setShape(android.graphics.drawable.GradientDrawable.RECTANGLE)
                    .setColor(PayResourcesUtil.getColor(R.color.pay_color_0086f6))
                    .build()
        }
        mCancelButton?.let {
            it.background = ShapeBuilder()
                    .setCornerRadius(PayViewUtil.dip2Pixel(4))
                    .setStroke(1, PayResourcesUtil.getColor(R.color.pay_color_0086f6))
                    .setColor(Color.WHITE)
                    .build()
        }
        mCancelButton?.setOnClickListener {
            dismiss()
        }
        mOkButton?.setOnClickListener {
            // Does not dismiss here; the callback receives this fragment as a DialogInterface and
            // can call dismiss or cancel on it.
            mCallback?.onAgree(this)
        }
        mViewName?.text = mName
        mViewIdNo?.text = mIdNumber
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The dialog's setContentView is overridden so the content spans the width (MATCH_PARENT,
        // -1) less 38 dp on each side, wraps its height (WRAP_CONTENT, -2) and is centered. If the
        // window is null, the view is not attached.
        return object : Dialog(activity!!, theme) {
            override fun setContentView(view: View) {
                val window = this.window
                if (window != null) {
                    val params = FrameLayout.LayoutParams(-1, -2)
                    params.gravity = Gravity.CENTER
                    params.leftMargin = PayViewUtil.dip2Pixel(38)
                    params.rightMargin = params.leftMargin
                    window.setContentView(view, params)
                }
            }
        }
    }

    fun show() {
        show(mFragmentManager!!, TAG)
    }

    /**
     * Cancels the underlying Dialog when one exists; before the dialog is created, nothing
     * happens.
     */
    override fun cancel() {
        getDialog()?.let {
            it.cancel()
        }
    }

    /**
     * Extends TransferableObject so newInstance can store it with putBinder and onCreate can read
     * it back with getBinder.
     */
    abstract class Callback : TransferableObject() {
        abstract fun onAgree(dlg: DialogInterface)
    }

    companion object {
        const val PARAMS_NAME = "params_name"

        const val PARAMS_ID_NUMBER = "params_number"

        const val PARAMS_TITLE = "params_title"

        const val PARAMS_CALLBACK = "params_callback"

        /**
         * Tag under which show() adds the fragment to the stored manager.
         */
        val TAG = TakeSpendAccountSyncPrompt::class.java.canonicalName

        @JvmStatic
        fun newInstance(
                manager: FragmentManager?,
                name: String?,
                id: String,
                title: String?,
                callback: Callback?
        ): TakeSpendAccountSyncPrompt {
            val dlg = TakeSpendAccountSyncPrompt()
            dlg.mFragmentManager = manager
            val args = Bundle()
            args.putString(PARAMS_NAME, name)
            args.putString(PARAMS_TITLE, title)
            args.putString(PARAMS_ID_NUMBER, id)
            args.putBinder(PARAMS_CALLBACK, callback)
            dlg.arguments = args
            return dlg
        }
    }
}
