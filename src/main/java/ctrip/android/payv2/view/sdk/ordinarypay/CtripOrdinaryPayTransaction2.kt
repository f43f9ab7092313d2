/*
 * Runs an ordinary payment from a raw order string and reports the outcome only through the
 * IPayCallback given to the constructor. checkArgs parses the string through PayTask and, when an
 * order id is present, initData builds a fresh PaymentCacheBean from it. doOperate then starts the
 * pay entry request and routes on its result code. A CRN payment is handed to a CRN page, and its
 * result comes back as a "sendNativePayCallback" event whose back URLs are stored in
 * H5OrdinaryPayUrl before the callback fires.
 */
package ctrip.android.payv2.view.sdk.ordinarypay

import android.app.Activity

import androidx.fragment.app.FragmentActivity

import com.alibaba.fastjson.JSON

import ctrip.android.basebusiness.eventbus.CtripEventCenter
import ctrip.android.pay.business.initpay.IPayTask
import ctrip.android.pay.business.initpay.PayTask
import ctrip.android.pay.business.openapi.IPayCallback
import ctrip.android.pay.foundation.server.sotp.CtripPaySOTPClient
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayCommonUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayUbtLogUtil
import ctrip.android.payv2.R
import ctrip.android.payv2.front.util.PayFrontUtil
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.view.PayTypeFragmentUtil
import ctrip.android.payv2.view.handle.PayEntryManager
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.foundation.util.threadUtils.ThreadUtils

/**
 * Both superclass constructor arguments are null, so the order string and callback reach this
 * class only through its own properties.
 */
class CtripOrdinaryPayTransaction2(private val mPayOrder: String?, private val onPayCallback: IPayCallback) : CtripOrdinaryPayTransaction(null,null), IPayTask {
    /**
     * Set from the order JSON key "isClosePay" in initData, and false when that key is absent.
     */
    var isClosePay = false
    init {
        // Because of the safe call, nothing is assigned when the inherited payWorker is null.
        payWorker?.mPayCallback = onPayCallback
    }

    /**
     * Returns false when PayTask rejects the order string, or when it parses but has a null or
     * blank orderId, which is first reported through paramError as "orderIdNull" with code "3";
     * only a true result means mCacheBean was rebuilt.
     */
    override fun checkArgs(): Boolean {
        val payTask = PayTask()

        val isSucc = payTask.checkArgs(mPayOrder)

        if (isSucc) {
            if (!payTask.orderId.isNullOrBlank()) {
                initData(payTask)
            } else {
                payTask.paramError("orderIdNull", "3")
                return false
            }
        }
        return isSucc
    }

    private fun initData(payTask: PayTask) {
        // caller defaults to 1; caller 2 keeps the pay page open
        val caller = payTask.payOrderJson!!.optInt("caller", 1)
        PayUbtLogUtil.payLogTraceSource(caller, payTask.orderId, payTask.requestId, payTask.merchantId)

        if (caller == 2){
            notFinishPayPage = true
        }

        // Each successful checkArgs replaces any earlier cache bean, and PayTask fills it before
        // the caller and flags below are added.
        mCacheBean = PaymentCacheBean()
        payTask.initCacheBean(mCacheBean!!)
        mCacheBean?.caller = caller
        isClosePay = payTask.payOrderJson!!.optBoolean("isClosePay",false)
        // URL checking stays on unless the order sets isH5Callback to true; for example, a missing
        // key gives isNeedCheckUrl = true.
        mCacheBean!!.isNeedCheckUrl = !payTask.payOrderJson!!.optBoolean("isH5Callback", false)
        // An explicit isNonMemberLogin in the order wins even when it is false; only a missing key
        // falls back to PayCommonUtil's login state.
        if (payTask.payOrderJson!!.has("isNonMemberLogin")) {
            mCacheBean!!.orderInfoModel?.payOrderCommModel?.setNonMemberLogin(payTask.payOrderJson!!.optBoolean("isNonMemberLogin"))
        } else {
            mCacheBean!!.orderInfoModel?.payOrderCommModel?.setNonMemberLogin(PayCommonUtil.isNonMemberLogin())
        }
    }


    /**
     * The CRN case is tested first whatever the resultCode; otherwise codes 1, 2, 4, 5 and 6 each
     * take a branch, and any other code does nothing here.
     */
    override fun doOperate(activity: Activity) {
        startPayEntryActivity(activity,object : PayEntryManager.PayEntryRequestResultHandler {
            override fun onPayEntryRequestResultHandler(resultCode: Int, errorCode: Int, errorMsg: String?) {
                if (mCacheBean?.isCRNPay!!) {
                    // wait for the CRN page to send the pay result back
                    CtripEventCenter.getInstance().register(this, "sendNativePayCallback") { eventName, data ->
                        ThreadUtils.runOnUiThread {
                            if (eventName == "sendNativePayCallback") {
                                PayLogUtil.payLogDevTrace("o_pay_receive_crn_callback", data?.toString() ?: "")
                                CtripEventCenter.getInstance().unregister(this, "sendNativePayCallback")
                                // The same "result" string is parsed for the back URLs and
                                // forwarded unchanged to onPayCallback; missing keys become empty
                                // strings.
                                val json = data.optString("result")
                                val map = JSON.parseObject(json, HashMap::class.java)
                                H5OrdinaryPayUrl.sback = map.get("sback") as String? ?: ""
                                H5OrdinaryPayUrl.eback = map.get("eback") as String? ?: ""
                                H5OrdinaryPayUrl.from = map.get("fromUrl") as String? ?: ""
                                H5OrdinaryPayUrl.rback = map.get("rback") as String? ?: ""
                                H5OrdinaryPayUrl.finish = true
                                onPayCallback.onCallback(json)
                            }
                        }
                    }
                    // The listener is registered before the CRN page opens, so it is already in
                    // place when that page sends its result.
                    PayTypeFragmentUtil.go2CRNPage(activity, mPayOrder, mCacheBean)
                } else if (resultCode == 1){
                    // The entry request's error code and message are put on payResultModel before
                    // its JSON is built for the callback.
                    mCacheBean!!.payResultModel.errorCode = errorCode
                    mCacheBean!!.payResultModel.errorMessage = errorMsg
                    // -2: network failed
                    onPayCallback.onCallback(mCacheBean!!.payResultModel.getJsonObject(-2).toString())
                }else if (resultCode == 2){
                    // Code 2 opens the page shown when no pay type is available, passing the
                    // callback on.
                    PayHandle.goToNoPayTypeFragment(activity, mCacheBean, onPayCallback)
                }else if (resultCode == 6){
                    // Code 6 shows the not-supported alert; the activity must be a
                    // FragmentActivity for this cast.
                    PayFrontUtil.showDoubleAlert(PayResourcesUtil.getString(R.string.payV2_front_not_supported), mCacheBean, activity as FragmentActivity)
                } else if (resultCode == 5){
                    // Code 5 requires a non-null errorMsg because of the !!.
                    needForceUpdate(activity, errorMsg!!)
                } else if (resultCode == 4){
                    // Code 4 continues to the pay type page in CtripOrdinaryPayActivity.
                    startPayTypeActivity(activity, CtripOrdinaryPayActivity::class.java)
                }
            }
        },true)
    }

    /**
     * Shows errorInfo in a single-button dialog; tapping the button ends the payment by sending
     * the -3 result JSON to onPayCallback.
     */
    protected fun needAPPForceUpdate(activity: Activity, errorInfo: String) {
        AlertUtils.showSingleButtonExcute(activity as FragmentActivity, errorInfo,
            "知道了",
            object : CtripDialogHandleEvent() {
                override fun callBack() {
                    // -3: pay cancelled
                    onPayCallback.onCallback(mCacheBean!!.payResultModel.getJsonObject(-3).toString())
                }
            })
    }

    /**
     * Returns at once when no cache bean exists; otherwise it swaps in a new PaymentCacheBean that
     * keeps only the caller, the payOrderCommModel, the payResultModel and the requestId, so all
     * other cached data is dropped.
     */
    override fun initPaymentEntryModel() {
        mCacheBean ?: return
        val paymentEntryModel = PaymentCacheBean()
        paymentEntryModel.caller = mCacheBean!!.caller
        paymentEntryModel.orderInfoModel?.payOrderCommModel = mCacheBean!!.orderInfoModel?.payOrderCommModel
        // The same payOrderCommModel is also registered on CtripPaySOTPClient for later requests.
        CtripPaySOTPClient.setPayOrderCommModel(mCacheBean!!.orderInfoModel?.payOrderCommModel)
        paymentEntryModel.payResultModel = mCacheBean!!.payResultModel
        // An absent requestId is stored as an empty string.
        paymentEntryModel.orderInfoModel.payOrderCommModel.setRequestId(mCacheBean?.orderInfoModel?.payOrderCommModel?.requestId ?: "")
        mCacheBean = paymentEntryModel
    }


}
