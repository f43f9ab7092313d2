/*
 * Opens the payment half-screen sheet and moves between its pages, and runs the chain of risk
 * checks that a payment may need. Each page is a PayBaseHalfScreenFragment. Every page after the
 * first is shown inside a PayHomeHalfScreenFragment host, found by its class-name tag, and goes
 * into the pay_halfscreen_content_fl container. If no host is present, the requested page becomes
 * the host's first content. The risk flow runs the verifications one at a time through a shared
 * result list and a single callback, then reports to an IExcuteBlockProcess.
 */
package ctrip.android.pay.view.utils

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import ctrip.android.basebusiness.pagedata.CacheBean
import ctrip.android.basebusiness.pagedata.CtripPageExchangeModel
import ctrip.android.pay.R
import ctrip.android.pay.business.bankcard.fragment.PayCardHalfFragment
import ctrip.android.pay.business.fragment.PayBaseHalfScreenFragment
import ctrip.android.pay.business.fragment.PayHalfFragmentUtil
import ctrip.android.pay.business.fragment.PayHomeHalfScreenFragment
import ctrip.android.pay.business.fragment.view.PayOverlayInit
import ctrip.android.pay.business.risk.IExcuteBlockProcess
import ctrip.android.pay.business.risk.RiskSubmitRequestInfo
import ctrip.android.pay.business.utils.LogTraceUtil
import ctrip.android.pay.business.utils.PayBusinessUtil
import ctrip.android.pay.business.verify.ICtripPayVerifyResultCallback
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.business.viewmodel.RiskSubtypeInfo
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.PayAnimationUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.viewmodel.PayOrderCommModel
import ctrip.android.pay.front.fragment.PayFrontHomeFragment
import ctrip.android.pay.http.model.RiskAndPwdInfo
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.verify.PayFaceVerify
import ctrip.android.pay.view.fragment.PayDigitalCurrencyHalfFragment
import ctrip.android.pay.view.viewmodel.RiskVerifyViewModel
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.foundation.FoundationContextHolder
import org.json.JSONObject

/**
 * Wraps the target page in a new home host and adds the host with no animation, so the page
 * becomes the sheet's first content. The event, if given, becomes the host's callback.
 */
fun go2HomeFragment(fragmentManager: FragmentManager, cacheBean: CacheBean?, fragment:PayBaseHalfScreenFragment, event: CtripDialogHandleEvent? = null){
    val payHomeHalfScreenFragment = PayHomeHalfScreenFragment.newInstance(fragment)
    event?.let { payHomeHalfScreenFragment.mCallBack = it }
    go2FragmentWithoutAnimation(fragmentManager,payHomeHalfScreenFragment,cacheBean)
    PayLogUtil.payLogDevTrace("o_pay_goto_home_fragment","fragment ${fragment.javaClass.simpleName}")
}


@JvmOverloads
fun go2HalfFragment(fragmentManager: FragmentManager?, fragment: PayBaseHalfScreenFragment, targetViewData: CacheBean? = null){
    PayLogUtil.payLogDevTrace("o_pay_goto_half_fragment","fragment ${fragment.javaClass.simpleName}")
    if (fragmentManager == null) {
        return
    }
    if (isHalfHomeShowing(fragmentManager)){
        go2NextFragment(fragmentManager,fragment,targetViewData=targetViewData)
    } else {
        go2HomeFragment(fragmentManager, targetViewData, fragment)
    }
}

/**
 * Same choice as go2HalfFragment, but an existing host has its content container's page replaced
 * rather than stacked. Without a host, the page becomes the first page of a new one.
 */
fun replaceWithHalfFragment(fragmentManager: FragmentManager, fragment: PayBaseHalfScreenFragment, targetViewData: CacheBean? = null){
    if (isHalfHomeShowing(fragmentManager)){
        replaceFragment(
                fragmentManager,
                fragment,
                R.id.pay_halfscreen_content_fl,
                targetViewData
        )
    } else {
        go2HomeFragment(fragmentManager, targetViewData, fragment)
    }
}

fun getHalfHomeFragment(fragmentManager: FragmentManager?): Fragment?{
     // The host is always looked up by its fully qualified class name, so it must have been added
     // under that tag.
     val payHomeHalfScreenFragmentTag = PayHomeHalfScreenFragment::class.java.name
    return fragmentManager?.findFragmentByTag(payHomeHalfScreenFragmentTag)
}

fun isHalfHomeShowing(fragmentManager: FragmentManager?):Boolean{
    val fragment = getHalfHomeFragment(fragmentManager)
    if (fragment == null){ return false}
    // Counts the host as showing if it is visible or is not being removed. A host hidden by
    // hideHalfHomeFragment but still attached therefore still counts, so new pages stack onto it
    // instead of creating a second host.
    return fragment.isVisible || !fragment.isRemoving
}

 fun go2NextFragment(fragmentManager: FragmentManager,
                               fragment:PayBaseHalfScreenFragment,
                               contentResId:Int = R.id.pay_halfscreen_content_fl,
                               targetViewData: CacheBean? = null){
     PayLogUtil.payLogDevTrace("o_pay_goto_next_fragment","fragment ${fragment.javaClass.simpleName}")
    // Requires the manager to hold at least one fragment; last() throws NoSuchElementException on
    // an empty list.
    val lastFragment = fragmentManager.fragments.last()
    val currentFragment = lastFragment as? PayBaseHalfScreenFragment
    // With an overlay-style top page that is still visible, the new page is added only when a 160
    // ms close animation ends, after all of the old page's views are hidden. Any other top page is
    // covered straight away.
    if (currentFragment?.getPayUIInit() is PayOverlayInit && currentFragment?.payRootView?.visibility == View.VISIBLE){
        val animation = PayAnimationUtil.buildOverlayCloseAnimation(160L) {
            currentFragment?.payRootView?.let { ViewUtil.hideAllViews(it) }
            addFragment(fragmentManager, fragment, contentResId,targetViewData)
        }
        currentFragment?.payRootView?.startAnimation(animation)
    }  else {
        addFragment(fragmentManager, fragment, contentResId,targetViewData)
    }
}

 fun go2RiskPage(manager: FragmentManager?, cacheBean: PaymentCacheBean?, callback: IExcuteBlockProcess, isHome: Boolean = false, ) {
    if (manager != null) {
        // The helper returns a pair: the submit request info first and the subtype info second.
        val halfRiskData = RiskManageHelper.buildHalfRiskData(cacheBean)
        val riskSubmitRequestInfo: RiskSubmitRequestInfo = halfRiskData.first
        val riskSubtypeInfo: RiskSubtypeInfo = halfRiskData.second
        // The last flag is true when no host is showing yet, or when the caller forces home mode.
        // In either case the risk page opens as the sheet's first page.
        val riskFragment =
            RichVerificationHelper.buildRiskFragment(riskSubmitRequestInfo,riskSubtypeInfo,callback, !isHalfHomeShowing(manager) || isHome)
        // The !! throws if the helper gives back no fragment.
        go2HalfFragment(manager,riskFragment!!)
    }
}

 fun go2RiskPage(activity: FragmentActivity?, cacheBean: PaymentCacheBean?, blockCallback: IExcuteBlockProcess?) {
    val riskVerifyViewModel = cacheBean?.riskVerifyViewModel
    // A missing cache bean or selection gives pay type 0, so neither the 512 branch below nor the
    // bank-card check (which uses -1) applies.
    val payType = cacheBean?.selectPayInfo?.selectPayType ?: 0
    var source = ""
    // realSource is passed on only for pay type 512 with stage info present; every other case
    // passes an empty string.
    if (PaymentType.containPayType(payType, 512) && null != cacheBean?.stageInfoModel) {
        source = if (null == cacheBean.stageInfoModel.realSource) {
            ""
        } else {
            cacheBean?.stageInfoModel?.realSource?: ""
        }
    }
    // payMethod is 1 for a bank-card selection and 0 otherwise, and only the SMS check uses it.
    val isBankCard = PaymentType.containPayType(cacheBean?.selectPayInfo?.selectPayType ?: -1, 2)
    val failFaceReocgnition = cacheBean?.getStringFromTextList("31003601-FaceVerification-Fail")?: ""
    val logTraceViewModel = LogTraceUtil.getLogTraceViewModel(cacheBean)
    val orderInfoModel = cacheBean?.orderInfoModel?.payOrderCommModel
    go2RiskPage(activity, blockCallback, riskVerifyViewModel, source, failFaceReocgnition, logTraceViewModel, orderInfoModel, if (isBankCard) 1 else 0)
}


fun go2RiskPage(activity: FragmentActivity?,
                        blockCallback: IExcuteBlockProcess?,
                        riskVerifyViewModel: RiskVerifyViewModel?,
                        realSource: String,
                        faceVerificationFailText: String,
                        logTraceViewModel: LogTraceViewModel,
                        orderInfoModel: PayOrderCommModel?,
                        payMethod: Int) {
    // Nothing runs, and no callback fires, when there are no pending risk items.
    val riskResultInput = riskVerifyViewModel?.riskAndPwdInfos
    if (riskResultInput == null || riskResultInput.isEmpty()) {
        return
    }

    // Collects each passed check in input order. Its size is the index of the next item to verify.
    // A failure empties it.
    val riskResultInfo: ArrayList<RiskAndPwdInfo> = ArrayList()
    val resultCallback: CtripDialogHandleEvent = object : CtripDialogHandleEvent {
        // Called after every verification step, so the list size picks the outcome. Example with
        // inputs [SMS, password]: SMS passes, size 1 < 2, so the password check starts. Password
        // passes, size 2, so the chain finishes. Had the password failed, the list would have been
        // cleared to size 0, and the pending items would be dropped with backFromRiskCtrl called.
        override fun callBack() {
            if (riskResultInfo.size == 0) {
                riskVerifyViewModel?.riskAndPwdInfos?.clear()
                blockCallback?.backFromRiskCtrl()
            } else if (riskResultInfo.size < riskResultInput.size) {
                // This object is passed on as the callback, so each later step comes back here.
                val nextVerify = riskResultInput[riskResultInfo.size]
                verify(activity,
                        nextVerify,
                        riskVerifyViewModel?.riskShowPhoneNumber,
                        riskVerifyViewModel?.sendPhoneAreaCode,
                        riskVerifyViewModel?.showPhoneNo,
                        riskResultInfo,
                        this,
                        riskVerifyViewModel,
                        realSource,
                        faceVerificationFailText,
                        logTraceViewModel,
                        orderInfoModel,
                        payMethod)
            } else {
                // On success the pending items are replaced by the collected tokens. The degrade
                // flag is set by each passing step, so it reflects only the last one. It is reset
                // once used, so a later flow doesn't degrade again.
                riskVerifyViewModel?.riskAndPwdInfos = riskResultInfo
                if (riskVerifyViewModel!!.isDrgradeToBankCardVerify) {
                    blockCallback?.degradeToBankCardVerify()
                    riskVerifyViewModel.isDrgradeToBankCardVerify = false

                } else {
                    blockCallback?.excuteBlockProcess(null)
                }
            }
        }
    }
    // Starts the chain with the first item, because the result list is still empty at this point.
    if (riskResultInfo.size < riskResultInput.size) {
        val firstVerifyInfo = riskResultInput[riskResultInfo.size]
        verify(activity,
                firstVerifyInfo,
                riskVerifyViewModel?.riskShowPhoneNumber,
                riskVerifyViewModel?.sendPhoneAreaCode,
                riskVerifyViewModel?.showPhoneNo,
                riskResultInfo,
                resultCallback,
                riskVerifyViewModel,
                realSource,
                faceVerificationFailText,
                logTraceViewModel,
                orderInfoModel,
                payMethod)
    }
}

/**
 * Runs one check and reports through resultCallback. A null item is treated as a failure: the
 * results are cleared, so the caller sees size 0.
 */
private fun verify(activity: FragmentActivity?,
                   riskInfo: RiskAndPwdInfo?, phone: String?,
                   countryCode: String?,
                   showPhoneNo: String?,
                   riskResultInfo: MutableList<RiskAndPwdInfo>,
                   resultCallback: CtripDialogHandleEvent?,
                   riskVerifyViewModel: RiskVerifyViewModel?,
                   realSource: String,
                   faceVerificationFailText: String,
                   logTraceViewModel: LogTraceViewModel,
                   orderInfoModel: PayOrderCommModel?,
                   payMethod: Int) {
    if (riskInfo == null) {
        riskResultInfo.clear()
        resultCallback?.callBack()
        return
    }
    val callback: ICtripPayVerifyResultCallback = object : ICtripPayVerifyResultCallback {
        // A null result object, a missing resultCode (defaulting to 2), or any code other than 1
        // or 8 counts as a failure.
        override fun onVerifyResult(outJsonObject: JSONObject?) {
            var resultCode: Int? = null
            if (outJsonObject != null) {
                resultCode = outJsonObject.optInt("resultCode", 2)
            }
            // 1: verified, 8: verified but degrade to bank card verification
            if (resultCode == null || (resultCode != 1 && resultCode != 8)) {
                riskResultInfo.clear()
                resultCallback?.callBack()
                return
            }
            // Records the item's type with the returned requestID and token, each defaulting to an
            // empty string, for the later submit.
            val verifyInfo = RiskAndPwdInfo()
            verifyInfo.verifyCodeType = riskInfo.verifyCodeType
            verifyInfo.verifyRequestId = outJsonObject!!.optString("requestID", "")
            verifyInfo.riskVerifyToken = outJsonObject.optString("token", "")
            riskResultInfo.add(verifyInfo)
            riskVerifyViewModel?.isDrgradeToBankCardVerify = resultCode == 8
            resultCallback?.callBack()
        }
    }
    // The type string picks the check: "1" SMS code, "2" password, "5" face.
    when (riskInfo.verifyCodeType) {
        "1" -> PayBusinessUtil.verifySMSCode(activity,
                orderInfoModel?.merchantId, phone, countryCode, showPhoneNo, "",
                orderInfoModel?.payToken ?: "", payMethod, callback, orderInfoModel)
        "2" -> PayBusinessUtil.verifyPassWord(activity,
                null,
                null,
                false,
                true,
                "ctrip_pay_prepay_pwdcheck",
                orderInfoModel?.payToken ?: "",
                callback, orderInfoModel)
        "5" -> {
            val payFaceVerify = PayFaceVerify(riskVerifyViewModel,
                    activity,
                    orderInfoModel?.payToken, realSource,
                    faceVerificationFailText, logTraceViewModel, false, false)
            // Turns the face result into the same JSON shape as the other checks. A non-empty
            // faceToken on the view model gives resultCode 1, and an empty one gives 2, which
            // fails.
            payFaceVerify.verify {
                val faceJson = JSONObject()
                if (!TextUtils.isEmpty(riskVerifyViewModel?.faceToken)) {
                    faceJson.put("resultCode", 1)
                } else {
                    faceJson.put("resultCode", 2)
                }
                faceJson.put("token", riskVerifyViewModel?.faceToken)
                callback.onVerifyResult(faceJson)
            }
        }
    }
}

/**
 * 判断键盘是否覆盖了组件
 *
 * @param child          待检查的view
 * @param parent         child的直接父容器
 * @param keyboardHeight 键盘高度
 * @return 键盘高度大于child底部到parent底部的距离时返回true
 */
 fun keyboardCoveredWithContent(child: View,
                                                        parent: ViewGroup,
                                                        keyboardHeight: Int): Boolean {
    // Only a direct child is measured; any other view returns false. Example: parent height 1000
    // and child bottom 700 leave a 300 px gap, so a 400 px keyboard returns true.
    if (child.parent !== parent) return false
    val containerBottom = parent.height
    val childBottom = child.bottom
    return keyboardHeight > containerBottom - childBottom
}

/**
 * Returns the top content page only when it is a bank-card page that is not being removed;
 * otherwise null.
 */
fun getPayCardHalfFragmentShowing(fragmentManager: FragmentManager?): PayCardHalfFragment? {
    val topHalfFragment = getTopHalfScreenFragment(fragmentManager)
    if (topHalfFragment is PayCardHalfFragment) return topHalfFragment
    return null
}

/**
 * Same check as for the bank-card page, for the digital-currency page.
 */
fun getPayDigitalCurrencyHalfFragmentShowing(fragmentManager: FragmentManager?): PayDigitalCurrencyHalfFragment? {
    val topHalfFragment = getTopHalfScreenFragment(fragmentManager)
    if (topHalfFragment is PayDigitalCurrencyHalfFragment) return topHalfFragment
    return null
}


fun getTopHalfScreenFragment(fragmentManager: FragmentManager?):Fragment?{
    if (fragmentManager == null) { return null }
    // The top page is whatever fragment currently occupies the half-screen content container.
    val topFragment = fragmentManager.findFragmentById(R.id.pay_halfscreen_content_fl)
    // A page that is being removed is reported as absent, so callers don't act on a page that is
    // leaving.
    if (topFragment != null && topFragment.isRemoving) { return null }
    return topFragment
}

 fun removeHalfScreenAllFragment(fragmentManager: FragmentManager?) {
    val fragment = getHalfHomeFragment(fragmentManager)
    if (fragment is PayHomeHalfScreenFragment) {
        fragment.removeAllFragment()
    }
}

/**
 * Gives half the height of the activity's content view. Example: 1920 px gives 960. A null
 * activity, no content view, or a view not yet laid out gives 0.
 */
fun getHalfFragmentContentHeight(activity: Activity?): Int {
    var viewHeight = 0
    if (activity != null) {
        val contentView = activity.findViewById<View>(android.R.id.content)
        if (contentView != null) {
            viewHeight = contentView.height
        }
    }
    return (viewHeight * 0.5f).toInt()
}

/**
 * Shows the host and its top page together in one transaction. commitAllowingStateLoss lets this
 * run after the activity's state is saved, at the cost of the change being lost if that state is
 * restored.
 */
fun showHalfHomeFragment(manager: FragmentManager?) {
    if (manager != null) {
        val fragment = manager.findFragmentByTag(PayHomeHalfScreenFragment::class.java.name)
        val topHalfScreenFragment = getTopHalfScreenFragment(manager)
        manager.beginTransaction().apply {
            if (fragment != null) {
                show(fragment)
            }
            if (topHalfScreenFragment != null) {
                show(topHalfScreenFragment)
            }
            commitAllowingStateLoss()
        }
    }
}

/**
 * Hides both the host and its top page in one transaction. The host stays attached, so
 * isHalfHomeShowing still returns true afterwards.
 */
fun hideHalfHomeFragment(manager: FragmentManager?) {
    if (manager != null) {
        val fragment = manager.findFragmentByTag(PayHomeHalfScreenFragment::class.java.name)
        val topHalfScreenFragment = getTopHalfScreenFragment(manager)
        manager.beginTransaction().apply {
            if (fragment != null) {
                hide(fragment)
            }
            if (topHalfScreenFragment != null) {
                hide(topHalfScreenFragment)
            }
            commitAllowingStateLoss()
        }
    }
}

/**
 * Passes the cache bean to the page inside a CtripPageExchangeModel under the
 * "CtripBaseExchangeModel" key. With no bean, the bundle is empty.
 */
fun go2FrontPay(cacheBean: PaymentCacheBean?, fragmentManager: FragmentManager?) {
    val argument = Bundle()
    if (cacheBean != null) {
        val model = CtripPageExchangeModel()
        model.viewData = cacheBean
        argument.putParcelable("CtripBaseExchangeModel", model)
    }
    try {
        // Creates the front-pay page from its class name. If instantiation fails with
        // IllegalArgumentException, the trace is printed and nothing opens.
        val halfScreenFragment: PayBaseHalfScreenFragment = Fragment.instantiate(FoundationContextHolder.context, PayFrontHomeFragment::class.java.name) as PayBaseHalfScreenFragment
        halfScreenFragment.arguments = argument
        // Navigation goes through PayHalfFragmentUtil's go2HalfFragment, not the one in this file.
        PayHalfFragmentUtil.go2HalfFragment(fragmentManager, halfScreenFragment)
    }catch (e:IllegalArgumentException){
        e.printStackTrace()
    }
}
