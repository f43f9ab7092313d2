package ctrip.android.pay.business.h5

import android.app.Activity
import android.content.Context
import android.net.Uri
import ctrip.android.pay.business.utils.PayBusinessUtil
import ctrip.android.pay.business.verify.ICtripPayVerifyResultCallback
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.server.model.PayRestrictEntityModel
import ctrip.android.pay.paybase.utils.password.IPayPasswordCallback
import ctrip.android.pay.paybase.utils.uri.PayUriInterceptor
import ctrip.android.pay.presenter.PayPointPresenter
import ctrip.foundation.crouter.CTRouter
import org.json.JSONObject

/**
 * Opens the pages pay jumps to: H5 links and agreements, RN pages, and the set-password flow
 * (through the paymentVerify Bus that PayBusinessUtil calls).
 */
object PayJumpUtil {
    private val AGREEMENT_PAGE = "${PayPointPresenter.URL_PREFIX}/webapp/payment6/agreement"
    private val WECHAT_REAL_NAME_PAGE = "${PayPointPresenter.URL_PREFIX}/webapp/payment6/wechatrealname"
    private val WITHHOLD_AGREEMENT_PAGE = "${PayPointPresenter.URL_PREFIX}/webapp/payment6/withholdagreement"
    private val CARD_AGREEMENT_PAGE = "${PayPointPresenter.URL_PREFIX}/webapp/payment6/cardagreement"
    private const val BIND_CARD_PAGE = "/rn_payment/index.android.bundle?CRNModuleName=rnpayment&CRNType=1&initialPage=BindCardPage"

    /** Opens an H5 or app link with the given title; false when nothing opened it. */
    @JvmStatic
    @JvmOverloads
    fun openUrl(context: Context?, url: String?, title: String?, isShowLoading: Boolean = true, isHideNavBar: Boolean = false): Boolean {
        if (context == null || url.isNullOrEmpty()) return false
        val manager = CtripPayInit.getUriManager()
        return manager?.openUri(context, url, title, "", isHideNavBar, isShowLoading, "")
            ?: CTRouter.openUri(context, url, title)
    }

    /** An RN page url, with the caller's parameters appended as "param". */
    @JvmStatic
    @JvmOverloads
    fun jumpToRNPage(context: Context?, url: String?, param: String? = null): Boolean {
        if (context == null || url.isNullOrEmpty()) return false
        val target = if (param.isNullOrEmpty()) url else url + (if (url.contains("?")) "&" else "?") + "param=" + Uri.encode(param)
        return CtripPayInit.getUriManager()?.openUri(context, target) ?: CTRouter.openUri(context, target)
    }

    @JvmStatic
    fun buildAgreementUrl(busType: Int, orderId: Long, title: String?, type: Long, agreementId: String?): String {
        return Uri.parse(AGREEMENT_PAGE).buildUpon()
            .appendQueryParameter("bustype", busType.toString())
            .appendQueryParameter("oid", orderId.toString())
            .appendQueryParameter("title", title ?: "")
            .appendQueryParameter("type", type.toString())
            .appendQueryParameter("agid", agreementId ?: "")
            .build().toString()
    }

    @JvmStatic
    fun buildWechatRealNameUrl(): String = WECHAT_REAL_NAME_PAGE

    @JvmStatic
    fun jumpAgreeWithHoldPage(activity: Activity?) {
        openUrl(activity, WITHHOLD_AGREEMENT_PAGE, "")
    }

    @JvmStatic
    fun jumpCardAgreementPage(activity: Activity?) {
        openUrl(activity, CARD_AGREEMENT_PAGE, "")
    }

    /** The bind-card RN page; the interceptor handles the page's answer. */
    @JvmStatic
    fun jumpToFastPayBindCardPage(activity: Activity?, merchantId: String?, source: Int, restrict: PayRestrictEntityModel?,
                                  amount: Long, secondaryParameter: String?, interceptor: PayUriInterceptor?) {
        CtripPayInit.getUriManager()?.addUriEvent(interceptor)
        val param = JSONObject()
        param.put("merchantId", merchantId ?: "")
        param.put("source", source)
        param.put("amount", amount)
        param.put("restrict", restrict?.toString() ?: "")
        param.put("secondaryParameter", secondaryParameter ?: "")
        jumpToRNPage(activity, BIND_CARD_PAGE, param.toString())
    }

    /** Set-password for fast pay; the verify result JSON goes back as a string. */
    @JvmStatic
    fun fastPaySetPassword(activity: Activity?, callback: IPayPasswordCallback?) {
        PayBusinessUtil.setPassword(activity, "fastPay", "", "", ICtripPayVerifyResultCallback { result ->
            callback?.callback(result?.toString() ?: "")
        }, orderInfo = null)
    }

    @JvmStatic
    fun jumpToSetTradingPasswordPage(context: Context?) {
        PayBusinessUtil.setPassword(context as? Activity, "setTradingPassword", "", "", null, orderInfo = null)
    }

    @JvmStatic
    fun jumpToSetTradingPasswordPageFromPwdComponent(context: Context?) {
        PayBusinessUtil.setPassword(context as? Activity, "pwdComponent", "", "", null, orderInfo = null)
    }
}
