/*
 * Collects a safe phone number and an SMS code, then sets the password, shown half-screen or as a
 * full page. newInstance assigns the model and callback to fields, and initPresenter builds a
 * PayPasswordSetHelper with this fragment as its view. The lambdas of PayVerifyViewGroup store the
 * typed phone in model.safePhone before calling the helper. The helper reports SMS results back
 * through getSMSSuccess and getSMSFailed. initModel.isFullScreen switches the UI type, the title
 * and the top padding.
 */
package ctrip.android.pay.verifycomponent.setpassword

import ctrip.android.pay.business.view.PaySMSInputView
import android.os.Bundle
import android.view.View
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.fragment.PayBaseHalfScreenFragment
import ctrip.android.pay.business.openapi.IPayCallback
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.verifycomponent.R
import ctrip.android.pay.verifycomponent.model.PaySetPasswordModel
import ctrip.android.pay.verifycomponent.util.PayPasswordUtil
import ctrip.android.pay.verifycomponent.verify.IVerifyPasswordView
import ctrip.android.pay.verifycomponent.widget.PayVerifyViewGroup

class PaySetPhoneFragment : PayBaseHalfScreenFragment(), IVerifyPasswordView {

    companion object {
        /**
         * Model and callback are set as plain fields, not in the arguments bundle.
         */
        fun newInstance(model: PaySetPasswordModel?, callback: IPayCallback?): PaySetPhoneFragment {
            val payTopupFragment = PaySetPhoneFragment()
            payTopupFragment.model = model
            payTopupFragment.callback = callback
            return payTopupFragment
        }
    }

    /**
     * Stays null until initPresenter runs; the view lambdas call it with ?. and skip the call
     * while it is null.
     */
    private var presenter: PayPasswordSetHelper? = null

    private var model: PaySetPasswordModel? = null

    private var callback: IPayCallback? = null

    private var verifyView: PayVerifyViewGroup? = null

    /**
     * 72% of the screen height, for example 1440 px on a 2000 px tall screen.
     */
    private val contentHeight = (ViewUtil.getScreenHeight() * 0.72).toInt()

    override fun getContentHeight(): Int {
        return contentHeight
    }

    override fun initContentView(): View {
        // Each lambda writes the phone into the model first, so the helper reads the current
        // number.
        verifyView = PayVerifyViewGroup(context!!).apply {
            getVerCodeServer = { phone ->
                model?.safePhone = phone
                presenter?.getVerCodeServer()
            }

            initContentView(model)

            // Submitting sends the entered SMS code with the password set request.
            onSubmit = { phone, code ->
                model?.safePhone = phone
                presenter?.setPasswordWithServer(code)
            }
            // Full screen uses a 34dp top padding instead of 15dp; both use 29dp on the sides.
            if (model?.initModel?.isFullScreen == true) {
                setPadding(ViewUtil.dp2px(29f), ViewUtil.dp2px(34f), ViewUtil.dp2px(29f), 0)
            } else {
                setPadding(ViewUtil.dp2px(29f), ViewUtil.dp2px(15f), ViewUtil.dp2px(29f), 0)
            }

        }
        return verifyView!!
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        if (model?.initModel?.isFullScreen == true) {
            // Switches the base fragment to its full-page layout.
            this.setUiType("FULL_PAGE")
        }
    }

    override fun initView() {
        mRootView?.titleView?.run {
            // Full screen shows no title text; half-screen shows the bind-phone title.
            setTitle(
                if (model?.initModel?.isFullScreen == true) "" else getString(R.string.pay_bind_your_phone))
            setLineVisibility(View.GONE)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Starts the SMS timer once the view group exists, which initContentView guarantees by
        // now.
        verifyView?.initSMSTimer()
    }

    override fun initParams() {
        PayLogUtil.logPage(
            "SPHONESET",
            PayPasswordUtil.passwordExtentionLogInfo(model),
            ViewUtil.findPageviewIdentify(this)
        )
        super.initParams()
        // Set after super.initParams so the base value is overridden and no bottom area is used.
        mIsHaveBottom = false
    }

    override fun initPresenter() {
        super.initPresenter()
        presenter = PayPasswordSetHelper(activity!!, model, this, callback)
    }

    /**
     * Logs the back action and hides the keyboard before the base class handles navigation.
     */
    override fun clickKeyBack() {
        PayLogUtil.logTrace(
            "c_pay_sphoneset_back",
            PayPasswordUtil.passwordExtentionLogInfo(model))

        verifyView?.run {
            hideKeyboard()
        }
        super.clickKeyBack()
    }

    /**
     * Brings the keyboard back when the fragment becomes visible again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            verifyView?.showKeyboard()
        }
    }

    override fun getSMSSuccess() {

        (verifyView?.codeView as? PaySMSInputView)?.startDefaultCountDown()
        (verifyView?.codeView as? PaySMSInputView)?.startCountDown(60)

        // Toast text formats the resource string with the displayed phone from
        // showCountryCodeAndPhone.
        val sentMessage = String.format(
            PayResourcesUtil.getString(R.string.pay_verify_phone_number_with_sending_sms_code_4),
            showCountryCodeAndPhone())
        CommonUtil.showToast(sentMessage)
    }

    /**
     * Resets the SMS button so the user can request a code again.
     */
    override fun getSMSFailed() {
        (verifyView?.codeView as? PaySMSInputView)?.resetTimeBtn()
    }


    /**
     * With showCountryCode true, countryCode "86" and safePhone "1234567" this gives "+86
     * 1234567". A code that already contains "+" gets no extra one. With the flag off, only the
     * phone is returned.
     */
    private fun showCountryCodeAndPhone(): String {
        if (model?.showCountryCode == true) {
            val sb = StringBuilder()
            if (!ViewUtil.checkString(model?.countryCode).contains("+")) {
                sb.append("+")
            }
            sb.append("${ViewUtil.checkString(model?.countryCode)} ")
            sb.append("${ViewUtil.checkString(model?.safePhone)}")
            return sb.toString()
        } else {
            return ViewUtil.checkString(model?.safePhone)
        }
    }
}
