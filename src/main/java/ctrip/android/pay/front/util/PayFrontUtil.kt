/*
 * Helpers for the front and rapid cashier. They show alerts that offer a switch to the ordinary
 * cashier, and they make that switch by resetting the shared PaymentCacheBean. They also build
 * relative CRN routing paths for the installment, zero-amount and order summary pages, and choose
 * submit button text. Four of the alert helpers send the "change pay type" button to
 * go2OrdinaryPay. That method removes half-screen fragments and clears the isPayFront/isPayRapid
 * flags, then either reloads or clears cached data and opens the pay type fragment. The cache bean
 * passed in is mutated in place, so callers see the reset state afterwards.
 */
package ctrip.android.pay.front.util

import android.app.Activity
import androidx.fragment.app.FragmentActivity

import com.alibaba.fastjson.JSON

import ctrip.android.pay.business.fragment.PayHalfFragmentUtil
import ctrip.android.pay.business.fragment.view.PayBottomView
import ctrip.android.pay.business.takespand.TakeSpendStageViewPageModel
import ctrip.android.pay.business.verify.fingeridentify.FingerInfoControl
import ctrip.android.pay.foundation.server.enumModel.BasicPayTypeEnum
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.CodeBasedThemeHelper
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayToastUtil
import ctrip.android.pay.R
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.sdk.base.CtripPayBaseActivity
import ctrip.android.pay.view.sdk.ordinarypay.CtripOrdinaryPayActivity
import ctrip.android.pay.view.utils.removeHalfScreenAllFragment
import ctrip.android.pay.view.utils.PayReSubmitUtil
import ctrip.android.pay.view.viewmodel.PayInfoModel
import ctrip.foundation.FoundationContextHolder

import java.net.URLEncoder
import java.util.HashMap
import ctrip.android.pay.business.viewmodel.PayTypeModel
import ctrip.common.view.dialog.CtripDialogHandleEvent

/**
 *  PayFrontUtil
 *  Description: the util function used for front cashier
 */
object PayFrontUtil {
    /**
     * Show double alert，跳转常规支付
     * @param dialogContext alert 内容
     */
    fun showDoubleAlert(dialogContext: String? = "", cacheBean: PaymentCacheBean?, fragmentActivity: FragmentActivity?) {
        // Nothing is shown when either argument is null or the activity is finishing or destroyed,
        // so no dialog is attached to a dead window.
        if (cacheBean == null || fragmentActivity == null
            || fragmentActivity.isFinishing || fragmentActivity.isDestroyed) {
            return
        }
        // The positive button calls go2OrdinaryPay with the default isRefreshServer=false, so
        // cached data is cleared locally instead of being fetched again.
        AlertUtils.showExcute(fragmentActivity,
            dialogContext,
            PayResourcesUtil.getString(R.string.pay_change_paytype),
            PayResourcesUtil.getString(R.string.pay_cancel),
            "TAG_RATE_ALERT",
            {
                go2OrdinaryPay(fragmentActivity, cacheBean)
            },
            {
                // FragmentActivity is a subclass of Activity, so this cast always succeeds.
                PayReSubmitUtil.goBack(fragmentActivity as Activity)
            }
        )
    }

    /**
     * Change front/rapid cashier to ordinary cashier
     *  false: clear data + go to pay type page
     *  true: reload from server
     */
    @Suppress("FunctionName")
    fun go2OrdinaryPay(fragmentActivity: FragmentActivity?, cacheBean: PaymentCacheBean?, isRefreshServer:Boolean = false) {
        // The same guard as showDoubleAlert: if the activity is gone, neither the fragments nor
        // the bean are touched.
        if (cacheBean==null || fragmentActivity == null || fragmentActivity.isDestroyed || fragmentActivity.isFinishing) return
        //切一定要替换成常规
        removeHalfScreenAllFragment(fragmentActivity.supportFragmentManager)
        // The flags are reset before either branch runs, so the bean is marked ordinary even when
        // the activity turns out not to be CtripOrdinaryPayActivity.
        cacheBean.isPayFront = false
        cacheBean.isPayRapid = false
        // The as? cast yields null for any other activity type; then only the fragment removal and
        // the flag reset take effect, with no reload or navigation.
        val ctripBase = fragmentActivity as? CtripOrdinaryPayActivity
        if (isRefreshServer) {
            //请求服务端后重新启动
            ctripBase?.reloadOrdinaryPayActivity()
        }else {
            // clearData runs before navigation so the pay type page does not start from leftover
            // front/rapid selections.
            clearData(cacheBean)
            ctripBase?.go2PayTypeFragmentWithTakeSpend(cacheBean)
        }
    }

    /**
     * Make the front/rapid cashier data as null
     */
    private fun clearData(cacheBean: PaymentCacheBean?){
        // With a null bean the whole block is skipped.
        cacheBean?.run {
            //默认值
            isFrontCashier = false
            isRapidCashier = false
            //faceToken
            riskVerifyViewModel?.faceToken = ""
            //模型清理
            selectPayInfo = PayInfoModel()
            takeSpendStageViewPageModel = TakeSpendStageViewPageModel()
            stageInfoModel.coupons = java.util.ArrayList()
            stageInfoModel?.stageInformationList = java.util.ArrayList()
            //0元支付
            riskCtrlInfo?.riskTypeInfoMap?.remove(BasicPayTypeEnum.OtherFncExPayway)
            //风控展示手机号字段
            riskVerifyViewModel?.riskShowPhoneNumber = ""
            //0元支付密码
            payUserVerifyInfoModel?.payUserVerifyModel?.passportInformationModel?.password = ""
            // Fingerprint pay info on the verify model is cleared last, after the password field
            // is emptied.
            FingerInfoControl.cleanFingerPayInfo(payUserVerifyInfoModel, 1)
        }
    }

    /**
     * 前置分期/0元获取跳转url
     */
    @Suppress("HttpUrlsUsage")
    fun getFrontTakeSpendUrl(cacheBean: PaymentCacheBean):String {
        // A null requestId is appended as the text "null". For example, requestId "abc" gives
        // "...initialPage=entry&requestId=abc&loanAmt=" followed by the main order amount from
        // PayAmountUtils.toDecimalString.
        return StringBuffer("/rn_finance_cashier/_crn_config?CRNModuleName=finance_cashier&CRNType=1&initialPage=entry")
            .append("&requestId=")
            .append(cacheBean.orderInfoModel?.payOrderCommModel?.requestId)
            .append("&loanAmt=")
            .append(PayAmountUtils.toDecimalString(cacheBean.orderInfoModel.mainOrderAmount.priceValue)).toString()
    }

    /**
     * 获取分期页的url
     */
    fun getFrontInstallmentUrl(url: String?, requestId: String?):String{
        // A null url falls back to the default installment path. The requestId is always joined
        // with "&", so a custom url must already carry a query string: "/x?a=1" with "r" becomes
        // "/x?a=1&requestId=r".
        return StringBuffer(
            url ?: "/rn_finance_cashier/_crn_config?CRNModuleName=finance_cashier&CRNType=1&initialPage=installment")
            .append("&requestId=").append(requestId).toString()
    }

    /**
     * 跳转订单详情页
     */
    @Suppress("HttpUrlsUsage")
    fun getFrontOrderDetailUrl(requestId: String?, orderId: String?): String {
        // The combined id is wrapped in a JSON object and URL-encoded. For example, requestId "r1"
        // and orderId "9" give cusparams=%7B%22requestId%22%3A%22r1_9%22%7D.
        val cusparams = HashMap<String, String?>().apply {
            put("requestId", getCRNOrderRequestId(requestId, orderId))
        }.let { JSON.toJSONString(it) }
        return String.format("%s&cusparams=%s",
            "/rn_payment/index.android.bundle?CRNModuleName=rnpayment&CRNType=1&initialPage=FloatingOrderSummary",
            URLEncoder.encode(cusparams)
        )
    }

    /**
     * 多订单支付，详情页的requestId规则
     */
    private fun getCRNOrderRequestId(requestId: String?, orderId: String?): String {
        // The string template renders null parts as "null", so a missing orderId gives "r1_null".
        return "${requestId}_${orderId}"
    }
    /**
     * 获取提交按钮
     */
    fun getPayBottomView(fragmentActivity: FragmentActivity?, content: String? = "", type: Int = 0):PayBottomView{
        // The button uses the theme's background, the 43dp dimension and the white text style;
        // content and type are passed through unchanged.
        return PayBottomView(
            fragmentActivity,
            CodeBasedThemeHelper.getButtonBackgroundId(),
            content,
            R.dimen.pay_dimen_43dp,
            R.style.pay_34_ffffff, type
        )
    }

    /**
     * 判断是否为前置埋点 && 不支持前置支付
     */
    fun isPayFrontNotSupported(prestatus: Int?, defaultPayInfo: PayInfoModel?, validatePolicy: Int?): Boolean {
        // Returns true only when all three inputs are non-null, bit 0 of prestatus is set, and
        // either the selected pay type is not 512 or the policy is outside 0..3. For example,
        // prestatus 3, type 512 and policy 2 give false; prestatus 2 gives false because bit 0 is
        // clear.
        return prestatus != null && defaultPayInfo != null &&  validatePolicy != null
            && (prestatus and 1) == 1
            && (defaultPayInfo.selectPayType != 512
                || !validatePolicyEffective(validatePolicy))
    }

    /**
     * 校验validatePolicy是否有效
     */
    private fun validatePolicyEffective(validatePolicy: Int?):Boolean{
        if(validatePolicy == null) return false
        // Exactly 0, 1, 2 and 3 count as effective; negative values and values of 4 or more do
        // not.
        return validatePolicy == 0 || validatePolicy == 1 || validatePolicy == 2 || validatePolicy == 3
    }
    /**
     * 0 event prepose_error
     * 0 单独提出弹窗及点击，埋点不同
     */
    fun showChangePayAlert(activity: FragmentActivity?, mPaymentCacheBean: PaymentCacheBean?) {
        // The trace is logged before the dialog shows, so it is recorded even if the dialog cannot
        // be displayed.
        PayLogUtil.logTrace("c_pay_prepose_error", PayLogUtil.getTraceExt(mPaymentCacheBean?.orderInfoModel?.payOrderCommModel))
        // The let is called on a nullable result, so it also runs for a null bean; a null or empty
        // tip then falls back to the default take-spend name in the formatted title.
        val title = String.format(PayResourcesUtil.getString(R.string.pay_take_spend_no_available), mPaymentCacheBean?.getTextFromTips("122") . let {
            if (it.isNullOrEmpty()) PayResourcesUtil.getString(R.string.pay_take_spend) else it
        })
        // Cancel calls leavePay(0) only when the activity is a CtripPayBaseActivity; for any other
        // activity the close button only logs the trace.
        AlertUtils.showExcute(activity,
            title,
            PayResourcesUtil.getString(R.string.pay_change_paytype),
            PayResourcesUtil.getString(R.string.pay_cancel),
            {
                //0 event prepose_error_change_click
                PayLogUtil.logTrace("c_pay_prepose_error_change_click", PayLogUtil.getTraceExt(mPaymentCacheBean?.orderInfoModel?.payOrderCommModel))
                go2OrdinaryPay(activity, mPaymentCacheBean)
            },
            {
                //0 point prepose_error_close
                PayLogUtil.logTrace("c_pay_prepose_error_close", PayLogUtil.getTraceExt(mPaymentCacheBean?.orderInfoModel?.payOrderCommModel))
                if(activity!=null && activity is CtripPayBaseActivity){
                    activity.leavePay(0)
                }
            }
            , false, "")
    }
    /**
     * 0 event prepose_error
     */
    fun showChangePayAlert2(activity: FragmentActivity?, mPaymentCacheBean: PaymentCacheBean?, content:String? = "") {
        // Same trace key as showChangePayAlert; this version takes its message from the caller,
        // and its cancel button goes back instead of leaving pay.
        PayLogUtil.logTrace("c_pay_prepose_error", PayLogUtil.getTraceExt(mPaymentCacheBean?.orderInfoModel?.payOrderCommModel))
        // Null, blank or empty content falls back to getContentDesc.
        AlertUtils.showExcute(activity,
            if (content.isNullOrBlank()) getContentDesc(mPaymentCacheBean) else content,
            PayResourcesUtil.getString(R.string.pay_change_paytype),
            PayResourcesUtil.getString(R.string.pay_cancel),
            {
                //0 event prepose_error_change_click
                PayLogUtil.logTrace("c_pay_prepose_error_change_click", PayLogUtil.getTraceExt(mPaymentCacheBean?.orderInfoModel?.payOrderCommModel))
                go2OrdinaryPay(activity, mPaymentCacheBean)
            },
            {
                //0 point prepose_error_close
                PayLogUtil.logTrace("c_pay_prepose_error_close", PayLogUtil.getTraceExt(mPaymentCacheBean?.orderInfoModel?.payOrderCommModel))
                // A null activity skips the back navigation, so only the close trace is logged.
                if(activity != null) {
                    PayReSubmitUtil.goBack(activity as Activity)
                }
            }
            , false, "")
    }
    /**
     * 优先获取自定义文案，否则使用默认文案
     */
    private fun getContentDesc(cacheBean: PaymentCacheBean?): String {
        // The tip "124" wins when it is not blank. Otherwise the dialog text is formatted with tip
        // "122". That fallback uses isNullOrEmpty, so a whitespace-only "122" tip is still used as
        // the name.
        val desc = cacheBean?.getTextFromTips("124")
        return if(!desc.isNullOrBlank()) desc
                else String.format(
                    PayResourcesUtil.getString(R.string.pay_take_spend_unuse_dialog_chenge_paytype),
                    cacheBean?.getTextFromTips("122").let {
                        if (it.isNullOrEmpty()) PayResourcesUtil.getString(R.string.pay_take_spend) else it
                    }
                )
    }

    fun showToast(msg: String?, activity: FragmentActivity? = null) {
        // Without an explicit activity, the current activity is used; if that is not a
        // FragmentActivity, the toast gets a null anchor view.
        val fragmentActivity = activity ?: FoundationContextHolder.getCurrentActivity() as? FragmentActivity
        // The toast is centred on the half-screen home fragment's view; the view is null when no
        // such fragment exists.
        PayToastUtil.payShowToastCenter(msg, PayHalfFragmentUtil.getHalfHomeFragment(fragmentActivity?.supportFragmentManager)?.view)
    }

    /**
     * The rapid cashier failed: the same alert as showChangePayAlert2, offering the ordinary cashier.
     */
    fun showRapidFailedAlert2(activity: FragmentActivity?, mPaymentCacheBean: PaymentCacheBean?, content: String? = "") {
        showChangePayAlert2(activity, mPaymentCacheBean, content)
    }

    /**
     * The take-spend view failed to load: offer another pay type; [changePayTypeCallback] runs on change.
     */
    fun showTakeSpendChangePayTypeAlert(activity: FragmentActivity?, mPaymentCacheBean: PaymentCacheBean?, changePayTypeCallback: CtripDialogHandleEvent?) {
        // Unlike showChangePayAlert2, this method shows nothing at all when the activity is null,
        // finishing or destroyed.
        if (activity == null || activity.isFinishing || activity.isDestroyed) return
        AlertUtils.showExcute(activity,
            getContentDesc(mPaymentCacheBean),
            PayResourcesUtil.getString(R.string.pay_change_paytype),
            PayResourcesUtil.getString(R.string.pay_cancel),
            { changePayTypeCallback?.callBack() },
            { PayReSubmitUtil.goBack(activity as Activity) }
            , false, "")
    }

    /**
     * Change the pay type: the rapid cashier has no pay type page and goes to the ordinary
     * cashier; the front cashier runs [go2SelectPayType].
     */
    fun changePayType(activity: FragmentActivity?, cacheBean: PaymentCacheBean?, go2SelectPayType: () -> Unit) {
        // A null bean fails the == true check and takes the else branch, so go2SelectPayType runs.
        if (cacheBean?.isPayRapid == true) {
            go2OrdinaryPay(activity, cacheBean)
        } else {
            go2SelectPayType()
        }
    }

    /**
     * Submit button text: with take-spend that can be activated, the activate text (for face,
     * with the take-spend name); else the default.
     */
    fun getTakeSpendButtonTitle(cacheBean: PaymentCacheBean?, isFace: Boolean = false): String {
        // A null bean, a null view model or canActivate false or null all return the default text.
        if (cacheBean?.takeSpendViewModel?.canActivate != true) {
            return PayResourcesUtil.getString(R.string.payV2_front_default_button)
        }
        if (!isFace) return PayResourcesUtil.getString(R.string.payV2_front_default_can_active_button)
        // An empty or null "122" tip falls back to the default take-spend name in the face
        // variant's placeholder.
        return String.format(PayResourcesUtil.getString(R.string.payV2_front_face_can_active_button),
            cacheBean.getTextFromTips("122")?.takeIf { it.isNotEmpty() } ?: PayResourcesUtil.getString(R.string.pay_take_spend))
    }

    /**
     * After the discounts changed: a card whose discount the server marks unusable (status other
     * than "000000") keeps it only if it is the current discount.
     */
    fun reSetCardDiscount(payCardList: List<PayTypeModel>?, cacheBean: PaymentCacheBean) {
        // This may be null; the comparison below uses equals, so every card with an unusable
        // status then loses its discount.
        val currentDiscount = cacheBean.discountCacheModel?.currentDiscountModel
        payCardList?.forEach { card ->
            val key = card.discountInformationModel?.discountKey ?: return@forEach
            val statusList = card.payInfoModel?.selectCardModel?.bankCardInfo?.discountStatusInfoList ?: return@forEach
            // For example, key "K1" with status entry (K1, "000001") and a different current
            // discount has its discount removed; status "000000" keeps it. The cards are mutated
            // in place, and the list itself is not changed.
            if (statusList.any { it.key == key && it.status != "000000" } && card.discountInformationModel != currentDiscount) {
                card.discountInformationModel = null
            }
        }
    }
}
