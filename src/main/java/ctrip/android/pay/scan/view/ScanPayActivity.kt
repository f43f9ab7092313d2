/*
 * Hosts the half-screen QR scan payment. It reads the payment URL from the launching intent, asks
 * PayInfoPresenter for the pay list, and then either shows the result in a ScanPayFragment or
 * finishes with failure. For error codes 5 and 6 it offers to send the user off to bind a card or
 * set a password. mJumpFailed, mShouldReload and mCardRecardID carry state across that jump, so
 * onNewIntent and onResume can decide whether to reload with a new card or give up. Every exit
 * through finishCurrentActivity reports a failed payment to ScanPayer.
 */
package ctrip.android.pay.scan.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.R
import ctrip.android.pay.foundation.activity.CtripPayBaseActivity2
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.scan.ScanPayer
import ctrip.android.pay.scan.presenter.PayInfoPresenter
import ctrip.android.pay.scan.sender.service.QRCodePayListResponse
import ctrip.android.pay.scan.utils.FunctionUtils
import ctrip.android.pay.scan.utils.GlobalDataStore
import ctrip.android.pay.scan.viewmodel.MessageData
import ctrip.android.pay.scan.viewmodel.ScanPayInfo
import ctrip.android.pay.scan.viewmodel.ScanPayRequest
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.foundation.util.StringUtil

class ScanPayActivity: CtripPayBaseActivity2(), IScanPayView<QRCodePayListResponse, MessageData> {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a request URL nothing can be loaded, so the activity finishes and reports
        // failure before any layout is set.
        if(!initParams()) {
            makeFailedCallBack()
            return
        }
        setContentView(R.layout.pay_qrcode_scan_pay_half_fragment_layout)
        initViews()
        initPresenter()
    }

    private fun initParams(): Boolean {
        var requestURL = intent.getStringExtra("PAYMENT_REQUEST_URL")
        if (StringUtil.emptyOrNull(requestURL)) {
            return false
        }
        paymentURL = requestURL
        return true
    }

    private fun initViews() {
        halfFragmentContainer = findViewById(R.id.scan_pay_view_container)
    }

    private fun initPresenter() {
        // The view is attached before the first request so that the presenter can call
        // handleResult or handleError on this activity.
        mPayInfoPresenter.attachView(this)
        startPresent(FunctionUtils.getDefaultCardReCardID())
    }

    private fun startPresent(cardRecordID: String? = null) {
        var req = ScanPayRequest(paymentURL, cardRecordID)
        mPayInfoPresenter.startPresent(req)
    }

    override fun handleResult(result: QRCodePayListResponse) {
        var viewData = ScanPayInfo(paymentURL, result)
        // An invalid response takes the same path as an error: a toast, then finish with the
        // failure callback.
        if (!viewData.isValidate()) {
            var msg = MessageData(0, "系统异常，请重试（ScanPay-1）")
            errorCallback(msg)
            return
        }
        halfFragmentContainer?.visibility = View.VISIBLE
        var fragmentManager = supportFragmentManager
        var fragment = fragmentManager?.findFragmentByTag(ScanPayFragment.TAG)
        // If the fragment is already present, for example on a reload after binding a card, it is
        // refreshed in place instead of being added a second time.
        if (fragment is ScanPayFragment) {
            fragment?.initPresenter(viewData)
            fragment?.updateView()
        } else {
            var scanFragment = ScanPayFragment()
            var bundle = Bundle()
            bundle.putSerializable("VIEW_DATA", viewData)
            scanFragment.arguments = bundle
            CtripFragmentExchangeController.addFragment(supportFragmentManager, scanFragment,
                    R.id.scan_pay_view_container,
                    ScanPayFragment.TAG,
                    R.anim.pay_anim_fragment_bottom_in,
                    R.anim.pay_fragment_out,
                    R.anim.pay_fragment_close_in,
                    R.anim.pay_fragment_close_out)
        }
    }

    // 5: no bound card, 6: no payment password; every other code just fails
    override fun handleError(error: MessageData) {
        // Code 1 and all unlisted codes both take the toast-and-finish path.
        when(error.errorCode) {
            1 -> errorCallback(error)
            5 -> {
                PayLogUtil.payLogAction("pay_activescan_alert_bindcard", GlobalDataStore.logTraceViewModel)
                alertResultMessageWithCallBack(error.errorMessage, "现在就去", CtripDialogHandleEvent {
                    PayLogUtil.payLogAction("c_pay_activescan_alert_bindcard_comfirm", GlobalDataStore.logTraceViewModel)
                    goWallet()
        }, CtripDialogHandleEvent { })}
            6 -> {
                PayLogUtil.payLogAction("pay_activescan_alert_setpassword", GlobalDataStore.logTraceViewModel)
                alertResultMessageWithCallBack(error.errorMessage, "现在就去", CtripDialogHandleEvent {
                    PayLogUtil.payLogAction("c_pay_activescan_alert_setpassword_comfirm", GlobalDataStore.logTraceViewModel)
                    goSetPWD()
                }, CtripDialogHandleEvent { })}
            else -> {
            errorCallback(error)}
        }
    }

    override fun getContextActivity(): FragmentActivity {
        return this
    }

    private fun errorCallback(error: MessageData) {
        CommonUtil.showToast(error.errorMessage)
        makeFailedCallBack()
    }

    private fun makeFailedCallBack() {
        finishCurrentActivity()
    }

    override fun finishCurrentActivity() {
        super<CtripPayBaseActivity2>.finishCurrentActivity()
        // Passing 0, 0 removes the closing animation, and every finish through this method reports
        // failure to ScanPayer.
        overridePendingTransition(0, 0)
        ScanPayer.callbackPaymentFailed()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        mCardRecardID = intent?.getStringExtra("cardId")
        // A returned card id, or a return after goWallet or goSetPWD, marks the page for reload on
        // the next onResume.
        if (!StringUtil.emptyOrNull(mCardRecardID) || mJumpFailed) {
            mShouldReload = true
        }
    }

    override fun onResume() {
        super.onResume()

        // Example: goWallet sets mJumpFailed, then a new intent arrives with cardId X and sets
        // mShouldReload. Here the pop to the home fragment is skipped and the request restarts
        // with X saved as the default card. If the user comes back with no new intent, only
        // mJumpFailed is set and the else branch finishes with failure.
        if (mShouldReload) {
            if (!mJumpFailed) {
                FunctionUtils.pop2HomeFragment(this)
            }
            startPresent(FunctionUtils.saveDefaultCardReCardID(mCardRecardID))
            mCardRecardID = ""
            mShouldReload = false
            mJumpFailed = false
        } else if (mJumpFailed) {
            makeFailedCallBack()
        }
    }

    private fun goWallet() {
        // Set before leaving so that coming back to this activity is handled by onNewIntent and
        // onResume.
        mJumpFailed = true
        FunctionUtils.goBindCard(this)
    }

    private fun goSetPWD() {
        mJumpFailed = true
        FunctionUtils.goSetPWD(this)
    }

    private fun alertResultMessageWithCallBack(resultMessage: String?, positiveText: String,
                                               positiveEvent: CtripDialogHandleEvent,
                                               negativeEvent: CtripDialogHandleEvent) {
        // The close button always finishes with failure before it runs the caller's negative
        // event.
        AlertUtils.showExcute(this, resultMessage, positiveText, "关闭", "ErrorAlert", positiveEvent, CtripDialogHandleEvent {
            makeFailedCallBack()
            negativeEvent.callBack()
        })
    }

    private var mPayInfoPresenter: PayInfoPresenter = PayInfoPresenter()
    private var mJumpFailed: Boolean = false
    private var mShouldReload: Boolean = false
    private var mCardRecardID: String? = ""
    private var paymentURL: String = ""

    private var halfFragmentContainer: LinearLayout? = null
}
