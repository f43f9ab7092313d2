/*
 * Half-screen fragment where the user binds a safe phone, asks for a verification code and submits
 * the password. PayVerifyViewGroup writes the entered phone into the shared model and passes code
 * requests and submission on to PayPasswordSetHelper. getSMSSuccess and getSMSFailed drive the
 * code button's countdown. The model must be supplied through newInstance, because building the
 * view, the data and the presenter all read it.
 */
package ctrip.android.pay.business.password

import android.os.Bundle
import android.view.View
import ctrip.android.pay.business.R
import ctrip.android.pay.business.fragment.PayBaseHalfScreenFragment
import ctrip.android.pay.business.password.model.PaySetPasswordModel
import ctrip.android.pay.business.password.presenter.PayPasswordSetHelper
import ctrip.android.pay.business.view.PayVerifyViewGroup
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.isPaySmallScreen
import ctrip.foundation.util.DeviceUtil

class PaySetPhoneFragment : PayBaseHalfScreenFragment(),IVerifyPasswordView{

    private var model:PaySetPasswordModel? = null
    private var presenter : PayPasswordSetHelper? = null
    /**
     * Computed once when the fragment is built: 80% of the screen height on small screens,
     * otherwise 72%, so a 2000 px screen gives 1600 or 1440.
     */
    private val contentHeight = (if(isPaySmallScreen()){
        DeviceUtil.getScreenHeight() * 0.8
    }else{
        DeviceUtil.getScreenHeight() * 0.72
    }).toInt()

    private var verifyView:PayVerifyViewGroup? = null

    override fun initContentView(): View {
        verifyView = PayVerifyViewGroup(context).apply {
            // The phone is stored on the model before the code is requested, so the presenter,
            // which holds the same model, can read it.
            this.setGetVerCodeServer {
                model?.safePhone = it
                presenter?.getVerCodeServer()
            }
            this.initContentView(model)
            this.setOnSubmit { phone, password ->
                model?.safePhone = phone
                presenter?.setPasswordWithServer(password)
            }
        }
        return verifyView as View
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        model?.initModel?.apply {
            // Only full-screen init models change the UI type; otherwise the half-screen layout is
            // kept.
            if(this.isFullScreen){
                setUiType("FULL_PAGE")
            }
        }
    }

    override fun initView() {
        mRootView?.apply {
            titleView?.apply {
                setTitle(getString(R.string.pay_bind_your_phone))
                setLineVisibility(View.GONE)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // verifyView stays null until initContentView has run, and in that case this call does
        // nothing.
        verifyView?.initSMSTimer()
    }

    override fun initParams() {
        PayLogUtil.logPage("SPHONESET",passwordExtentionLogInfo(model))
        super.initParams()
        mIsHaveBottom = false
    }

    override fun initPresenter() {
        super.initPresenter()
        presenter = PayPasswordSetHelper(activity,model,this)
    }

    override fun clickKeyBack() {
        PayLogUtil.logTrace("c_pay_sphoneset_back",passwordExtentionLogInfo(model))
        // Hides the keyboard before the base class handles back.
        verifyView?.hideKeyboard()
        super.clickKeyBack()
    }

    override fun getContentHeight(): Int {
        return contentHeight
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if(!hidden){
            // Brings the keyboard back each time the fragment becomes visible again.
            verifyView?.showKeyboard()
        }
    }

    override fun getSMSSuccess() {
        // Starts the code button countdown, and the second call sets it to 60.
        verifyView?.codeView?.startDefaultCountDown()
        verifyView?.codeView?.startCountDown(60)

    }

    override fun getSMSFailed() {
        // Resets the button so the user can ask for a code again.
        verifyView?.codeView?.resetTimeBtn()
    }

    companion object{
        /**
         * Sets the model that initContentView, initData and initPresenter read.
         */
        fun newInstance(model: PaySetPasswordModel?):PaySetPhoneFragment{
            return PaySetPhoneFragment().apply {
                this.model = model
            }
        }
    }

}
