/*
 * Drives the fingerprint-enabling guide dialog. It fills an IPayForChoiceView with text from the
 * wrapped FingerOpenDelegate, and when the agree button is tapped it sends the enable request
 * through that same delegate. The class also implements FingerOpenDelegate by forwarding to the
 * instance it receives, so unqualified calls such as sendOpenRequest reach that instance, and so
 * does the getLogTraceModel that PayForChoicePresenter requires. Device information is requested
 * in init and kept for the request. setIView must be called before anything else, because result
 * callbacks reach the view's operationCallback only through the stored iView.
 */
package ctrip.android.pay.verifycomponent.guide

import android.content.Context
import android.view.View

import androidx.fragment.app.FragmentActivity

import ctrip.android.pay.business.common.model.CtripPaymentDeviceInfosModel
import ctrip.android.pay.business.common.util.DeviceInfos
import ctrip.android.pay.business.dialog.util.PayCustomDialogUtil
import ctrip.android.pay.business.h5.PayJumpUtil
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.provider.PayHttpAdapterCallback
import ctrip.android.pay.foundation.server.model.PayDeviceInformationModel
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.CharsHelper
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.verifycomponent.R
import ctrip.android.pay.verifycomponent.http.model.FingerPrintOperationResponseType
import ctrip.common.view.dialog.CtripDialogHandleEvent

/**
 * 指纹开通引导弹窗的 Presenter，开通请求交给 [FingerOpenDelegate] 发送
 * */
class PayFingerForChoicePresenter(val fingerOpenDelegate: FingerOpenDelegate): PayForChoicePresenter, FingerOpenDelegate by fingerOpenDelegate {

    /**
     * Set by setIView; while it is null, success and cancel results reach no operationCallback.
     */
    private var iView : IPayForChoiceView? = null
    /**
     * 硬件信息模型
     */
    private var localDeviceInfo : CtripPaymentDeviceInfosModel?= null

    /**
     * mDeviceInfo 设备信息
     */
    private val mDeviceInfo = PayDeviceInformationModel()

    /**
     * Asks DeviceInfos for hardware info once per presenter. The listener stores the whole model
     * for the open request and copies device model, Wi-Fi MAC and IMEI into mDeviceInfo.
     */
    init {
        DeviceInfos.getInstance().handlerGetDeviceInfos(object : DeviceInfos.GetDeviceInfosListener{
            override fun onGetDeviceInfos(ctripPaymentDeviceInfosModel: CtripPaymentDeviceInfosModel?, isReadSuccess: Boolean) {
                // Stored even when it is null or when isReadSuccess is false. enableFingerprint
                // sends whatever is held at tap time, which is still null if this listener has not
                // run yet.
                localDeviceInfo = ctripPaymentDeviceInfosModel
                ctripPaymentDeviceInfosModel?.run {
                    // If the nested model is null, mDeviceInfo keeps its default field values.
                    mPayDeviceInformationModel?.let {
                        mDeviceInfo.deviceModel = it.deviceModel
                        mDeviceInfo.wiFiMac = it.wiFiMac
                        mDeviceInfo.iMEI = it.iMEI
                    }
                }
            }
        })
    }

    /**
     * Pushes the title, description and both button labels from the delegate into the view, builds
     * the clickable protocol line, then installs the agree-button listener; the dialog reads these
     * values only after this returns.
     */
    override fun setIView(view: IPayForChoiceView) {
        iView = view
        view.setDescription(fingerOpenDelegate.getMessage())
        view.setTitle(fingerOpenDelegate.getTitle())
        view.setLeftButtonText(fingerOpenDelegate.getLeftButtonText())
        view.setRightButtonText(fingerOpenDelegate.getRightButtonText())
        // A null or blank protocol title leaves the sub-description unset.
        fingerOpenDelegate.getProtocalTitle()?.let {
            if (it.isNotBlank()) {
                // Text between the first pair of ** becomes the link. For "Agree to **Fingerprint
                // Terms**" the parts are "Agree to ", "Fingerprint Terms" and "", so desc is
                // "Agree to Fingerprint Terms" and the span runs from 9 to 26; anything after a
                // second ** is dropped.
                val split = it.split("**")
                if (split.size > 1) {
                    val desc = split[0] + split[1]
                    // The trailing 0 is the visibility value View.VISIBLE.
                    view.setSubDescription(
                        CharsHelper.SpanBuilder(desc).clickableSpanFrom(
                            split[0].length,
                            desc.length,
                            listener = object : View.OnClickListener {
                                override fun onClick(p0: View?) {
                                    PayLogUtil.logTrace(
                                        "c_pay_facefingerpay_protocol",
                                        fingerOpenDelegate.getLogTraceModel()
                                    )
                                    // Opens the delegate's protocol URL from the delegate's
                                    // context. The page title is the delegate's title only when
                                    // the host-app check passes and the URL ends in .html;
                                    // otherwise it is empty.
                                    PayJumpUtil.openUrl(
                                        fingerOpenDelegate.getContext() as? FragmentActivity,
                                        fingerOpenDelegate.getProtocalUrl(),
                                        if (CtripPayInit.isQunarApp() && fingerOpenDelegate.getProtocalUrl()?.endsWith(
                                                ".html"
                                            ) == true
                                        ) fingerOpenDelegate.getTitle() else "", true, true
                                    )
                                }
                            },
                            color = PayResourcesUtil.getColor(R.color.pay_color_0086f6)
                        ).build(),
                        0
                    )
                } else {
                    // With no ** pair, a fixed resource prefix is put before the title, and only
                    // the title part after that prefix is clickable.
                    val desc = PayResourcesUtil.getString(R.string.pay_password_finger_open_protocal)+ViewUtil.checkString(
                        fingerOpenDelegate.getProtocalTitle()
                    )
                    view.setSubDescription(
                        CharsHelper.SpanBuilder(desc).clickableSpanFrom(
                            PayResourcesUtil.getString(
                                R.string.pay_password_finger_open_protocal
                            ).length,
                            desc.length,
                            listener = object : View.OnClickListener {
                                override fun onClick(p0: View?) {
                                    PayLogUtil.logTrace(
                                        "c_pay_facefingerpay_protocol",
                                        fingerOpenDelegate.getLogTraceModel()
                                    )
                                    PayJumpUtil.openUrl(
                                        fingerOpenDelegate.getContext() as? FragmentActivity,
                                        fingerOpenDelegate.getProtocalUrl(),
                                        if (CtripPayInit.isQunarApp() && fingerOpenDelegate.getProtocalUrl()?.endsWith(
                                                ".html"
                                            ) == true
                                        ) fingerOpenDelegate.getTitle() else "", true, true
                                    )
                                }
                            },
                            color = PayResourcesUtil.getColor(R.color.pay_color_0086f6)
                        ).build(),
                        0
                    )
                }
            }
        }
        // Each tap logs the confirm action and the upgrade trace, then sends a fresh open request.
        view.setPositiveButton(PayResourcesUtil.getString(R.string.pay_open_fingerprint_to_payment_agree), object : View.OnClickListener{
            override fun onClick(p0: View?) {
                log("c_pay_bioinformatics_guide_confirm")
                PayLogUtil.logTrace("c_pay_facefingerpay_upgrade", fingerOpenDelegate.getLogTraceModel())
                enableFingerprint()
            }
        })
    }

    /**
     * Sends the open request through the delegate with the stored device info. On success it shows
     * a toast and reports success. On failure it shows the error with retry and cancel, and retry
     * calls this method again, so the user can repeat until the request succeeds or they cancel.
     */
    private fun enableFingerprint() {
        sendOpenRequest(localDeviceInfo, object : PayHttpAdapterCallback<FingerPrintOperationResponseType>{
            override fun onSucceed(response: FingerPrintOperationResponseType?) {
                // If the context is not a FragmentActivity, activity is null and a null fragment
                // manager is passed to the toast helper.
                val activity = fingerOpenDelegate.getContext() as? FragmentActivity
                PayCustomDialogUtil.showPaymentSuccessToast(
                    activity?.supportFragmentManager,
                    "开启成功",
                    object : CtripDialogHandleEvent {
                        override fun callBack() {
                            log("o_pay_bioinformatics_guide_success")
                            // Success reaches the owner only when the toast callback fires, not
                            // when the response arrives.
                            iView?.operationCallback?.onSuccess(fingerOpenDelegate.getContext()!!)
                        }
                    })
            }

            // Only error is shown, as the alert body; errorCode is not used here.
            override fun onFailed(error: String?, errorCode: Int?) {
                log("o_pay_bioinformatics_guide_failure")
                val activity = fingerOpenDelegate.getContext() as? FragmentActivity
                AlertUtils.showExcute(
                    activity,
                    error,
                    PayResourcesUtil.getString(R.string.pay_foundation_retry),
                    PayResourcesUtil.getString(R.string.pay_cancel),
                    object : CtripDialogHandleEvent {
                        override fun callBack() {
                            // Reads localDeviceInfo again, so a retry picks up device info that
                            // the init listener stored after the first attempt.
                            enableFingerprint()
                        }
                    },
                    object : CtripDialogHandleEvent {
                        override fun callBack() {
                            iView?.operationCallback?.onCancel(fingerOpenDelegate.getContext()!!)
                        }
                    },
                    false,
                    "")
            }

        })
    }

    /**
     * Action log keyed by code, carrying the delegate's trace map; used for the confirm, success
     * and failure events.
     */
    fun log(code: String){
        PayLogTraceUtil.logAction(code, fingerOpenDelegate.getLogTraceModel())
    }

    /**
     * Empty, so closing records nothing from this presenter.
     */
    override fun logOnClose() {
    }

    /**
     * Empty as well, so the logOnShow call in showDialog records nothing.
     */
    override fun logOnShow() {
    }
}
