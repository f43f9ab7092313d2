/*
 * Drives a confirm screen where the user agrees and a feature is then switched on through the
 * delegate's open request. Context, protocol link data, trace fields and the network call all come
 * from a FingerOpenDelegate through Kotlin class delegation. Construction starts copying device
 * details into mDeviceInfo. setIView then fills the view's texts, an optional clickable protocol
 * line and the agree button. Tapping agree sends the request with whatever device details have
 * been copied by then. Success reports through the view's operationCallback, while failure offers
 * a retry of the same request or a cancel.
 */
package ctrip.android.pay.business.presenter

import android.view.View
import androidx.fragment.app.FragmentActivity
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.R
import ctrip.android.pay.business.common.model.CtripPaymentDeviceInfosModel
import ctrip.android.pay.business.common.util.DeviceInfos
import ctrip.android.pay.business.h5.PayJumpUtil
import ctrip.android.pay.business.iview.IPayForChoiceView
import ctrip.android.pay.business.verify.VerifyUtils
import ctrip.android.pay.foundation.server.model.PayDeviceInformationModel
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.CharsHelper
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.getColor
import ctrip.android.pay.foundation.util.getString
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.business.CtripBusinessBean
import ctrip.business.comm.SOTPClient

/**
 * Every FingerOpenDelegate member not overridden here is forwarded to fingerOpenDelegate, and that
 * includes the logTraceModel which PayForChoicePresenter also requires.
 */
class PayFingerForChoicePresenter(val fingerOpenDelegate: FingerOpenDelegate) :
    PayForChoicePresenter,
    FingerOpenDelegate by fingerOpenDelegate {
    /**
     * Stays null until setIView runs, so the view calls below do nothing before then.
     */
    private var iView: IPayForChoiceView? = null

    /**
     * Only the init listener fills this, and it changes fields on this one instance. Every open
     * request and every retry passes this same object.
     */
    private val mDeviceInfo: PayDeviceInformationModel = PayDeviceInformationModel()

    init {
        DeviceInfos.getInstance()
            .handlerGetDeviceInfos(object : DeviceInfos.GetDeviceInfosListener {
                override
                fun onGetDeviceInfos(
                    deviceInfos: CtripPaymentDeviceInfosModel?,
                    isReadSuccess: Boolean
                ) {
                    // Fields stay unset when no device model arrives; only device model, Wi-Fi MAC
                    // and IMEI are copied.
                    if (deviceInfos?.mPayDeviceInformationModel == null) return
                    mDeviceInfo.deviceModel = deviceInfos.mPayDeviceInformationModel.deviceModel
                    mDeviceInfo.wiFiMac = deviceInfos.mPayDeviceInformationModel.wiFiMac
                    mDeviceInfo.iMEI = deviceInfos.mPayDeviceInformationModel.iMEI
                }
            })
    }

    override fun setIView(view: IPayForChoiceView) {
        iView = view
        iView?.setDescription(getString(R.string.pay_open_password_for_payment_remind))

        // The protocol line is added only when the title has non-blank text.
        if (fingerOpenDelegate.protocalTitle.isNullOrBlank().not()) {
            val string = String.format(getString(R.string.pay_password_finger_open_protocal),
                fingerOpenDelegate.protocalTitle ?: ""
            )
            val ss = CharsHelper.SpanBuilder(string)
                .clickableSpanFrom(2, string.count(), object : View.OnClickListener {
                    override
                    fun onClick(v: View?) {
                        PayLogUtil.logTrace("c_pay_facefingerpay_protocol", fingerOpenDelegate.logTraceModel)
                        // A context that is not a FragmentActivity is passed as null here, because
                        // the as? cast yields null.
                        PayJumpUtil.openUrl(
                            context as? FragmentActivity,
                            fingerOpenDelegate.protocalUrl,
                            "",
                            true,
                            true
                        )
                    }
                }, getColor(R.color.pay_color_0086f6))
                .build()
            iView?.setSubDescription(ss, 0)
        }
        iView?.setPositiveButton(getString(R.string.pay_open_fingerprint_to_payment_agree),
            object : View.OnClickListener {
                override
                fun onClick(v: View?) {
                    // Each tap sends a fresh open request, after clearing skip time and logging
                    // the confirm.
                    VerifyUtils.skipTimeClear()
                    log("c_pay_bioinformatics_guide_confirm")
                    PayLogUtil.logTrace("c_pay_facefingerpay_upgrade", fingerOpenDelegate.logTraceModel)
                    enableFingerprint()
                }
            })
    }

    override fun logOnShow() {
        VerifyUtils.showGuideFingerPay()
    }

    override fun logOnClose() {

    }

    private fun enableFingerprint() {
        sendOpenRequest(mDeviceInfo, object : PaySOTPCallback<CtripBusinessBean> {

            override fun onSucceed(response: CtripBusinessBean) {
                CommonUtil.showToast(getString(R.string.pay_finger_open_success_remind))
                log("o_pay_bioinformatics_guide_success")
                // The delegate's context goes to the view's success callback only if a view and
                // its callback are present.
                iView?.operationCallback?.onSuccess(context)
            }

            override fun onFailed(error: SOTPClient.SOTPError?) {
                log("o_pay_bioinformatics_guide_failure")
                // The retry button calls enableFingerprint again with the same mDeviceInfo, and
                // the cancel button reports onCancel. A toast with the same error text is shown
                // alongside the dialog.
                AlertUtils.showCustomDialog(context as? FragmentActivity,
                    error?.errorInfo,
                    getString(R.string.pay_foundation_retry),
                    getString(R.string.pay_cancel),
                    object :
                        CtripDialogHandleEvent { override
                        fun callBack() {
                            enableFingerprint()
                        }
                    },
                    object :
                        CtripDialogHandleEvent { override
                        fun callBack() {
                            iView?.operationCallback?.onCancel(context)
                        }
                    },
                    "")
                CommonUtil.showToast(error?.errorInfo)
            }
        })
    }

    fun log(code: String) {
        // Codes starting with "pay" go to the page log and the rest go to logAction. Every code
        // this class passes starts with c_ or o_; for example,
        // "c_pay_bioinformatics_guide_confirm" goes to logAction.
        if (code.startsWith("pay"))
            PayLogUtil.logPage(code, logTraceModel, null)
        else
            PayLogTraceUtil.logAction(code, logTraceModel)
    }
}
