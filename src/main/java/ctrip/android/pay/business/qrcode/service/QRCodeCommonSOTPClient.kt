package ctrip.android.pay.business.qrcode.service

import androidx.fragment.app.FragmentManager
import ctrip.android.pay.foundation.listener.LoadingProgressListener
import ctrip.android.pay.foundation.server.creator.SOTPCreator
import ctrip.android.pay.foundation.server.enumModel.PaymentCardTypeCategoryEnum
import ctrip.android.pay.foundation.server.service.SendVerificationCodeResponse
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback
import ctrip.business.CtripBusinessBean

/**
 * The SOTP calls of scan-to-pay's shared steps.
 */
object QRCodeCommonSOTPClient {

    /** Sends the SMS code for the card chosen in scan-to-pay (risk verification of the order). */
    class QRCodeSendSmsRequest : CtripBusinessBean() {
        @JvmField var category: PaymentCardTypeCategoryEnum? = null
        @JvmField var cardInfoID = ""
        @JvmField var orderID = ""
        @JvmField var platform = 2
    }

    @JvmStatic
    fun sendSmsService(category: PaymentCardTypeCategoryEnum?, cardInfoID: String?, fragmentManager: FragmentManager?,
                       callback: PaySOTPCallback<SendVerificationCodeResponse>?, loadingListener: LoadingProgressListener?,
                       orderID: String?) {
        val request = QRCodeSendSmsRequest().apply {
            this.category = category
            this.cardInfoID = cardInfoID ?: ""
            this.orderID = orderID ?: ""
        }
        val creator = SOTPCreator.getInstance(SendVerificationCodeResponse::class.java).setRequestBean(request)
                .cancelOtherSession("qrcodeSendSms")
        callback?.let { creator.setMainThreadCallBack(it) }
        fragmentManager?.let { creator.setShowDefaultLoading(it) }
        loadingListener?.let { creator.setLoadingProgressListener(it) }
        creator.create().send()
    }
}
