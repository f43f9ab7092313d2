/*
 * Shares pay content to WeChat friends through CTShare. oneShare wraps a bare URL with an empty
 * title, message and image and shares it under the business code "payment".
 */
package ctrip.android.pay.common.remote

import android.content.Context
import ctrip.android.pay.paybase.utils.hybrid.view.IPayOpenShare
import ctrip.android.pay.paybase.utils.share.IPayShare
import ctrip.android.pay.paybase.utils.share.PayShareModel
import ctrip.business.share.CTShare
import ctrip.business.share.CTShareModel

class PayShareImpl : IPayShare, IPayOpenShare {
    override fun doOneShare(context: Context?, businessCode: String?, payShareModel: PayShareModel?) {
        // A null model shares nothing.
        payShareModel ?: return
        val ctShare = CTShare(context, businessCode)
        // The result listener is empty, so the caller is never told whether the share succeeded.
        ctShare.doOneShare(CTShareModel(payShareModel.shareTitle, payShareModel.shareMessage, payShareModel.shareWebpageUrl, payShareModel.shareImageUrl), CTShare.CTShareType.CTShareTypeWeixinFriend, object :CTShare.CTShareResultListener{
            override fun onShareResultBlock(result: CTShare.CTShareResult?, type: CTShare.CTShareType?, message: String?) {
            }
        })
    }

    /**
     * A pay page's link (CRN Pay.oneShare), shared the same way.
     */
    override fun oneShare(context: Context, url: String) {
        doOneShare(context, "payment", PayShareModel("", "", url, ""))
    }
}
