/*
 * Shows a frameless, non-cancelable prompt with a message and three buttons: contact the bank,
 * switch to another payment method, or cancel. newInstance stores the message, bank phone info and
 * listener in fields. onViewCreated binds the views and routes each click to the listener. The
 * switch and cancel buttons dismiss the prompt before calling back, while the contact-bank button
 * leaves it open, and isLoading toggles the root layout's loading state together with a custom
 * loading dialog.
 */
package ctrip.android.pay.business.call.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import ctrip.android.basebusiness.utils.CtripStatusBarUtil
import ctrip.android.pay.business.R
import ctrip.android.pay.business.dialog.util.PayCustomDialogUtil
import ctrip.android.pay.business.http.model.CallBankPhoneInfo
import ctrip.android.pay.business.view.PayPromptConstraintLayout
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayViewUtil
import ctrip.android.pay.foundation.util.Views

class AssociateWithBankPrompt : DialogFragment() {

    companion object {

        val TAG: String = javaClass.name

        /**
         * Values go into fields rather than fragment arguments; msg may be left out and then stays
         * null.
         */
        fun newInstance(
            msg: String? = null, callBankPhoneInfo: CallBankPhoneInfo?,
            l: AssociateWithBankPrompt.ActionListener?
        ): AssociateWithBankPrompt {
            val instance = AssociateWithBankPrompt()
            instance.mActionListener = l
            instance.mCallBankPhoneInfo = callBankPhoneInfo
            instance.mMessage = msg
            return instance
        }
    }

    private var tvMessage: TextView? = null
    private var tvAssociateBank: TextView? = null
    private var tvChangePayType: TextView? = null
    private var tvCancel: TextView? = null

    private var mMessage: String? = null
    private var mActionListener: ActionListener? = null
    private var mCallBankPhoneInfo: CallBankPhoneInfo? = null

    private var mRootView: PayPromptConstraintLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retaining the instance keeps these fields across configuration changes, since they are
        // not saved in any Bundle.
        retainInstance = true
        // Back press and outside touches do not close the prompt, so it closes through the
        // buttons' own dismiss calls.
        isCancelable = false
        if (showsDialog) {
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ThemeHolo)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with no parent, so the root's size and margins come from the params added in
        // the dialog's setContentView override.
        return inflater.inflate(R.layout.pay_associate_with_bank_prompt_layout, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        CtripStatusBarUtil.setTranslucentStatusForDialog(dialog)

        tvMessage = Views.findViewById(view, R.id.pay_associate_with_bank_message) as TextView?
        tvAssociateBank =
            Views.findViewById(view, R.id.pay_associate_with_bank_jump) as TextView?
        tvChangePayType =
            Views.findViewById(view, R.id.pay_associate_with_bank_change_pay_type) as TextView?
        tvCancel = Views.findViewById(view, R.id.pay_associate_with_bank_cancel) as TextView?
        mRootView =
            Views.findViewById(view, R.id.pay_associate_with_bank_root) as PayPromptConstraintLayout?

        tvMessage?.setText(mMessage)
        tvAssociateBank?.setText(PayResourcesUtil.getString(R.string.pay_associate_with_bank))
        tvChangePayType?.setText(PayResourcesUtil.getString(R.string.pay_change_pay_type))

        tvAssociateBank?.run {
            setOnClickListener {
                // Calls back without dismissing, so the prompt stays visible and its loading state
                // can be shown through isLoading; with no listener the click does nothing.
                mActionListener?.run {
                    onChooseBank(mCallBankPhoneInfo)
                }
            }
        }

        tvChangePayType?.run {
            setOnClickListener {
                // Dismisses first, allowing state loss so it does not throw after the state is
                // saved, then notifies the listener.
                dismissAllowingStateLoss()
                mActionListener?.onChooseOtherPayType()
            }
        }

        tvCancel?.run {
            setOnClickListener {
                dismissAllowingStateLoss()
                mActionListener?.onCancel()
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // activity!! throws if the fragment is not attached. The override takes the view
        // DialogFragment passes in and adds it to the window at full width minus a 40 dp margin on
        // each side, with wrapped height and centered; with no window the view is not added.
        return object : Dialog(activity!!, theme) {
            override fun setContentView(view: View) {
                window?.apply {
                    val params =
                        FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT
                        )
                    params.gravity = Gravity.CENTER
                    params.leftMargin = PayViewUtil.dip2Pixel(40)
                    params.rightMargin = params.leftMargin
                    // Inside apply this resolves to the Window's two-argument setContentView, so
                    // it does not re-enter the override.
                    setContentView(view, params)
                }
            }
        }
    }

    interface ActionListener {

        /**
         * 从其他银行卡发起
         */
        fun onChooseOtherPayType()

        /**
         * 点击联系银行
         */
        fun onChooseBank(callBankPhoneInfo: CallBankPhoneInfo?)

        /**
         * 点击取消
         */
        fun onCancel()
    }

    /**
     * 唤起打电话 loading 中
     */
    fun isLoading(isLoading: Boolean = false) {
        // true marks the root as loading and shows the custom loading dialog; false, the default,
        // clears both.
        mRootView?.setLoading(isLoading)
        if (isLoading) {
            PayCustomDialogUtil.showCustomLoading(fragmentManager, "")
        } else {
            PayCustomDialogUtil.dismissCustomLoading(fragmentManager)
        }
    }

}
