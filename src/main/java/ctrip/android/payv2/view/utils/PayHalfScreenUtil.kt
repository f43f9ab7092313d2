/*
 * Top-level helpers that place payment fragments into the half-screen container, run a chain of
 * risk-control verifications, and query or toggle the half-screen home fragment and the fragment
 * on top of it. Navigation first checks for the home fragment, found by a tag equal to its class
 * name. If it is there, the new fragment is added or replaced into pay_halfscreen_content_fl; if
 * not, a new home fragment wrapping it is shown. Risk verification works through the
 * RiskAndPwdInfo list one entry at a time. A shared list gathers the results, and a single
 * callback decides whether to run the next step, go back, or resume the blocked process.
 */
package ctrip.android.payv2.view.utils

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import ctrip.android.basebusiness.pagedata.CacheBean
import ctrip.android.pay.business.bankcard.fragment.PayCardHalfFragment
import ctrip.android.pay.business.fragment.PayBaseHalfScreenFragment
import ctrip.android.pay.business.fragment.PayHomeHalfScreenFragment
import ctrip.android.pay.business.fragment.view.PayOverlayInit
import ctrip.android.pay.business.risk.IExcuteBlockProcess
import ctrip.android.pay.business.utils.LogTraceUtil
import ctrip.android.pay.business.utils.PayBusinessUtil
import ctrip.android.pay.business.verify.ICtripPayVerifyResultCallback
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.PayAnimationUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.viewmodel.PayOrderCommModel
import ctrip.android.payv2.R
import ctrip.android.payv2.http.model.RiskAndPwdInfo
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.verify.PayFaceVerify
import ctrip.android.payv2.view.fragment.PayDigitalCurrencyHalfFragment
import ctrip.android.payv2.view.viewmodel.RiskVerifyViewModel
import ctrip.common.view.CtripServiceFragment
import ctrip.common.view.dialog.CtripDialogHandleEvent
import org.json.JSONObject

fun go2NextFragment(fragmentManager: FragmentManager, fragment: PayBaseHalfScreenFragment, @IdRes contentResId: Int = R.id.pay_halfscreen_content_fl,targetViewData:CacheBean? = null) {
    PayLogUtil.payLogDevTrace("o_pay_goto_next_fragment", "fragment ${fragment.javaClass.simpleName}")
    // The manager must already hold at least one fragment, because last() throws on an empty list.
    val prevFragment = fragmentManager.fragments.last()
    // When the current top fragment uses the overlay style, its close animation plays first and
    // the new fragment is added only in the animation's end callback, after its views are hidden.
    if(prevFragment is PayBaseHalfScreenFragment && prevFragment.getPayUIInit() is PayOverlayInit){
        val animation = PayAnimationUtil.buildOverlayCloseAnimation(depth = 160L) {
            prevFragment.getPayRootView()?.let { ViewUtil.hideAllViews(it) }
            addFragment(fragmentManager, fragment, contentResId,targetViewData)
        }
        prevFragment.getPayRootView()?.startAnimation(animation)
    } else {
        addFragment(fragmentManager, fragment, contentResId,targetViewData)
    }
}

fun isHalfHomeShowing(fragmentManager: FragmentManager?):Boolean{
    val fragment = getHalfHomeFragment(fragmentManager) ?: return false
    // A hidden home fragment that is not being removed still counts as showing (isVisible false,
    // isRemoving false gives true). The result is false only when the fragment is both not visible
    // and being removed.
    return fragment.isVisible || !fragment.isRemoving
}

fun getHalfHomeFragment(fragmentManager: FragmentManager?):Fragment?{
    fragmentManager ?: return null
    return fragmentManager.findFragmentByTag(PayHomeHalfScreenFragment::class.java.name)
}

/**
 * 跳转支付首页Fragment，在Half容器中
 * @param fragmentManager 片段管理器
 * @param fragment 需要展示的下一级页面
 * @param dialogEvent 弹窗回调事件
 */
fun go2HomeFragment(fragmentManager: FragmentManager, targetViewData: CacheBean?, fragment: PayBaseHalfScreenFragment, dialogEvent: CtripDialogHandleEvent? = null) {
    // The target fragment is passed to the home fragment's factory instead of being added
    // directly.
    val homeFragment = PayHomeHalfScreenFragment.newInstance(fragment)
    dialogEvent?.let { homeFragment.mCallBack = it }
    go2FragmentWithoutAnimation(fragmentManager, homeFragment as CtripServiceFragment, targetViewData)
    PayLogUtil.payLogDevTrace("o_pay_goto_home_fragment", "fragment ${fragment.javaClass.simpleName}")
}

/**
 * Java callers get overloads that can leave out targetViewData.
 */
@JvmOverloads
fun go2HalfFragment(
    fragmentManager: FragmentManager?,
    fragment: PayBaseHalfScreenFragment,
    targetViewData: CacheBean? = null
) {
    PayLogUtil.payLogDevTrace("o_pay_goto_half_fragment", "fragment ${fragment.javaClass.simpleName}")
    // The trace is logged even when the manager is null; after that nothing happens.
    fragmentManager ?: return
    if(isHalfHomeShowing(fragmentManager)){
        go2NextFragment(fragmentManager, fragment,targetViewData = targetViewData)
    }else{
        go2HomeFragment(fragmentManager, targetViewData, fragment)
    }
}

fun replaceWithHalfFragment(
    fragmentManager: FragmentManager,
    fragment: PayBaseHalfScreenFragment,
    targetViewData: CacheBean? = null
) {
    // Unlike go2HalfFragment, this swaps the current content fragment instead of stacking a new
    // one on top.
    if(isHalfHomeShowing(fragmentManager)){
        replaceFragment(fragmentManager, fragment, R.id.pay_halfscreen_content_fl, targetViewData)
    }else{
        go2HomeFragment(fragmentManager, targetViewData, fragment)
    }
}

/**
 * 跳转到风控页
 */
fun go2RiskPage(manager: FragmentManager?, cacheBean: PaymentCacheBean?,  callback: IExcuteBlockProcess, isHome: Boolean = false) {
    manager ?: return
    val pair = RiskManageHelper.buildHalfRiskData(cacheBean)
    val requestInfo = pair.first
    val riskSubType = pair.second
    // A full animation is chosen when no home fragment is showing, so the risk fragment arrives
    // inside a new home, or when the caller sets isHome. This is computed before go2HalfFragment
    // checks again.
    val isFullAnimator = !isHalfHomeShowing(manager) || isHome
    go2HalfFragment(manager, RichVerificationHelper.buildRiskFragment(requestInfo, riskSubType, callback, isFullAnimator))
}

fun go2RiskPage(activity: FragmentActivity?, cacheBean: PaymentCacheBean?, blockCallback: IExcuteBlockProcess?){
    var realSource = ""
    val stageInfoModel = cacheBean?.stageInfoModel
    // realSource stays an empty string unless the selected pay type includes flag 512 and stage
    // info exists.
    if (PaymentType.containPayType(cacheBean?.selectPayInfo?.selectPayType ?: 0, 512)&&stageInfoModel!=null) {
        realSource = stageInfoModel?.realSource ?: ""
    }
    val riskVerifyViewModel = cacheBean?.riskVerifyViewModel
    // A missing text entry falls back to an empty string.
    val faceVerificationFailText = cacheBean?.getStringFromTextList("31003601-FaceVerification-Fail") ?: ""
    val logTraceViewModel = LogTraceUtil.getLogTraceViewModel(cacheBean)

    go2RiskPage(
        activity,
        blockCallback,
        riskVerifyViewModel,
        realSource,
        faceVerificationFailText,
        logTraceViewModel,
        cacheBean?.orderInfoModel?.payOrderCommModel
    )
}

fun go2RiskPage(activity: FragmentActivity?, blockCallback: IExcuteBlockProcess?,
                                 riskVerifyViewModel:RiskVerifyViewModel?, realSource:String,
                                 faceVerificationFailText:String, logTraceViewModel: LogTraceViewModel, orderInfoModel: PayOrderCommModel?){
    val riskAndPwdInfos = riskVerifyViewModel?.riskAndPwdInfos
    // With nothing to verify, the method returns without calling either blockCallback method.
    if (riskAndPwdInfos == null || riskAndPwdInfos.isEmpty()) return
    // This list is shared by every step and by resultCallback. It grows by one entry per
    // successful step and is cleared on any failure, so its size is also the index of the next
    // step to run.
    val riskResultInfo = arrayListOf<RiskAndPwdInfo>()
    val resultCallback = object : CtripDialogHandleEvent {
        override fun callBack() {
            // An empty list here means a step failed or hit a null entry. With three entries, each
            // success moves the index up by one (1, then 2, then 3); when the size equals 3, the
            // final branch runs.
            if (riskResultInfo.size == 0) {
                riskVerifyViewModel?.riskAndPwdInfos?.clear()
                blockCallback?.backFromRiskCtrl()
            } else if (riskResultInfo.size < riskAndPwdInfos.size) {
                val riskInfo = riskAndPwdInfos[riskResultInfo.size]
                verify(
                    activity,
                    riskInfo,
                    riskVerifyViewModel?.riskShowPhoneNumber,
                    riskResultInfo,
                    this,
                    riskVerifyViewModel,
                    realSource,
                    faceVerificationFailText,
                    logTraceViewModel,
                    orderInfoModel
                )
            } else {
                // The original requests are replaced by the collected results, which carry each
                // step's request id and token, before the blocked process resumes.
                riskVerifyViewModel?.riskAndPwdInfos = riskResultInfo
                blockCallback?.excuteBlockProcess(null)
            }
        }
    }
    // 调用
    if (riskResultInfo.size < riskAndPwdInfos.size) {
        verify(
            activity,
            riskAndPwdInfos[riskResultInfo.size],
            riskVerifyViewModel?.riskShowPhoneNumber,
            riskResultInfo,
            resultCallback,
            riskVerifyViewModel,
            realSource,
            faceVerificationFailText,
            logTraceViewModel,
            orderInfoModel
        )
    }
}
/**
 * 风控校验
 */
private fun verify(
    activity: FragmentActivity?,
    riskInfo: RiskAndPwdInfo?,
    phone: String?,
    riskResultInfo: MutableList<RiskAndPwdInfo>,
    resultCallback: CtripDialogHandleEvent?,
    riskVerifyViewModel:RiskVerifyViewModel?,
    realSource:String,
    faceVerificationFailText:String,
    logTraceViewModel: LogTraceViewModel,
    orderInfoModel: PayOrderCommModel?
) {
    // A null entry is handled as a failed step, which leads to backFromRiskCtrl.
    if (riskInfo == null) {
        riskResultInfo.clear()
        resultCallback?.callBack()
        return
    }
    var verifyResult = object : ICtripPayVerifyResultCallback {
        override fun onVerifyResult(outJsonObject: JSONObject?) {
            // Only resultCode 1 counts as success. A missing key defaults to 2, which is a
            // failure.
            if (outJsonObject != null && outJsonObject.optInt("resultCode", 2) == 1) {
                val info = RiskAndPwdInfo()
                info.verifyCodeType = riskInfo.verifyCodeType
                info.verifyRequestId = outJsonObject.optString("requestID", "")
                info.riskVerifyToken = outJsonObject.optString("token", "")
                riskResultInfo.add(info)
                resultCallback?.callBack()
            } else {
                riskResultInfo.clear()
                resultCallback?.callBack()
            }
        }
    }
    // Type "1" runs SMS, "2" runs password and "5" runs face verification. Any other type starts
    // nothing, so the callback never fires and the chain stops at that step.
    when (riskInfo.verifyCodeType) {
        "1" -> {
            PayBusinessUtil.verifySMSCode(
                activity,
                orderInfoModel?.merchantId,
                phone,
                "",
                orderInfoModel?.payToken ?: "",
                verifyResult,
                orderInfoModel
            )
        }
        "2" -> {
            PayBusinessUtil.verifyPassWord(
                activity,
                null,
                null,
                false,
                true,
                "ctrip_pay_prepay_pwdcheck",
                orderInfoModel?.payToken ?: "",
                verifyResult,
                orderInfoModel,
                null
            )
        }
        "5" -> PayFaceVerify(
            riskVerifyViewModel,
            activity,
            orderInfoModel?.payToken,
            realSource,
            faceVerificationFailText,
            logTraceViewModel,
            false
        ).verify {
            // The face result is turned into the same JSON shape the other verifiers return.
            // Success is judged only by a non-empty faceToken on the view model.
            val callbackResult = JSONObject()
            if (!TextUtils.isEmpty(riskVerifyViewModel?.faceToken)) {
                callbackResult.put("resultCode", 1)
            } else {
                callbackResult.put("resultCode", 2)
            }
            // In org.json, putting a null value removes the key, so optString later returns the
            // empty default.
            callbackResult.put("token", riskVerifyViewModel?.faceToken)
            verifyResult.onVerifyResult(callbackResult)
        }
    }
}

/**
 * 判断键盘是否被内容覆盖(即判断键盘与content之间是否有空隙)
 *
 * @param child  内容视图
 * @param parent child的父容器，必须是直接父容器
 * @param keyboardHeight 键盘高度
 * @return true - 键盘遮挡住底部可滚动视图，false - 键盘在底部可滚动视图之下
 */
fun keyboardCoveredWithContent(child: View, parent: ViewGroup, keyboardHeight: Int): Boolean {
    // The measurement is only meaningful when parent is the direct parent; otherwise the method
    // returns false.
    if (child.parent !== parent) {
        return false
    }

    val childBottom = child.bottom
    val parentBottom = parent.height

    // With parent height 1000 and child bottom 700 the gap is 300, so a 400 keyboard gives true
    // and a 300 keyboard gives false.
    return keyboardHeight > parentBottom - childBottom
}

/**
 * The safe cast returns null when the top fragment is some other type or is missing.
 */
fun getPayCardHalfFragmentShowing(fragmentManager: FragmentManager?): PayCardHalfFragment? {
    val fragment = getTopHalfScreenFragment(fragmentManager)
    return fragment as? PayCardHalfFragment
}

fun getPayDigitalCurrencyHalfFragmentShowing(fragmentManager: FragmentManager?): PayDigitalCurrencyHalfFragment? {
    val fragment = getTopHalfScreenFragment(fragmentManager)
    return fragment as? PayDigitalCurrencyHalfFragment
}

fun getTopHalfScreenFragment(fragmentManager: FragmentManager?): Fragment? {
    fragmentManager ?: return null
    // The top fragment is whatever currently sits in the content container; one that is being
    // removed is reported as null.
    val fragment = fragmentManager.findFragmentById(R.id.pay_halfscreen_content_fl)
    if(fragment?.isRemoving == true) return null
    return fragment
}

/**
 * Removal is handed to the home fragment; when there is none, nothing happens.
 */
fun removeHalfScreenAllFragment(fragmentManager: FragmentManager?){
    (getHalfHomeFragment(fragmentManager) as? PayHomeHalfScreenFragment)?.removeAllFragment()
}

fun getHalfFragmentContentHeight(activity: Activity?): Int{
    // A null activity or content view gives a height of 0. For example, a 1920 px content view
    // gives 960.
    val height = activity?.findViewById<View>(android.R.id.content).let { it?.height ?: 0 }
    return (height * 0.5f).toInt()
}

fun showHalfHomeFragment(manager: FragmentManager?){
    manager ?: return
    val homeFragment = manager.findFragmentByTag(PayHomeHalfScreenFragment::class.java.name)
    val contentFragment = getTopHalfScreenFragment(manager)
    // Both fragments are shown in one transaction. commitAllowingStateLoss lets this run after
    // state is saved, though the change may then be lost on restore.
    manager.beginTransaction().also {
        homeFragment?.let(it::show)
        contentFragment?.let(it::show)
    }.commitAllowingStateLoss()
}

fun hideHalfHomeFragment(manager: FragmentManager?){
    manager ?: return
    val homeFragment = manager.findFragmentByTag(PayHomeHalfScreenFragment::class.java.name)
    val contentFragment = getTopHalfScreenFragment(manager)
    // This mirrors showHalfHomeFragment, hiding the home fragment and the top content fragment
    // together.
    manager.beginTransaction().also {
        homeFragment?.let(it::hide)
        contentFragment?.let(it::hide)
    }.commitAllowingStateLoss()
}
