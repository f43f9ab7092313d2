/*
 * Half-screen fragment that asks the user to pass a face-liveness check before continuing a
 * payment. It is built through newInstance, which fills payToken, the log model and the callback
 * view. initPresenter then creates a PayFaceAuthPresenter, passing this fragment as its
 * IPayFaceAuthView, but only when a log model exists. Tapping the continue button asks the
 * presenter to start liveness. faceAuthSuccess and faceAuthFailedOrCancel relay outcomes to
 * targetFaceView. showProgress and dismissProgress drive a rotating loader on the button's parent.
 */
package ctrip.android.pay.business.risk.verify.face

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ctrip.android.pay.business.R
import ctrip.android.pay.business.anim.RotateActor
import ctrip.android.pay.business.anim.ViewActor
import ctrip.android.pay.business.fragment.PayBaseHalfScreenFragment
import ctrip.android.pay.foundation.listener.LoadingProgressListener
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil
import ctrip.android.pay.foundation.util.CodeBasedThemeHelper
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.foundation.util.threadUtils.ThreadUtils

/**
 *  补登回局-刷脸方案-Fragment
 */
open class PayFaceAuthFragment : PayBaseHalfScreenFragment(), LoadingProgressListener,
    IPayFaceAuthView {

    var continueBtn: View? = null
    var payToken: String? = null
    var realSource: String? = null
    private val actor: ViewActor = RotateActor()
    var logModel: LogTraceViewModel? = null
    var payFaceAuthPresenter: PayFaceAuthPresenter? = null
    var targetFaceView: IPayFaceAuthView? = null
    /**
     * Zero keeps the layout's own background; any other value is applied as the root view color.
     */
    var bgColor = 0//背景色
    var traceTag = ""
    /**
     * Set from failedCloseAll; closeAll uses it to decide whether every half screen closes or only
     * this one steps back.
     */
    var isCloseAll = true

    override fun faceAuthFailedOrCancel(isViewClose: Boolean, code: String?) {
        // The code argument is not forwarded to the target.
        targetFaceView?.faceAuthFailedOrCancel(isViewClose)
    }

    override fun faceAuthSuccess(authToken: String) {//刷脸成功-关闭半屏弹窗和刷脸页面
        // The screens close first, and the callback is posted so it runs later rather than inside
        // this call.
        closeAll()
        ThreadUtils.post {
            targetFaceView?.faceAuthSuccess(authToken)
        }
    }

    open fun pageID(): String {
        return traceTag
    }

    override fun initContentView(): View? {
        val rootView = LayoutInflater.from(context)
            .inflate(R.layout.pay_layout_face_auth, null)
        continueBtn = rootView?.findViewById(R.id.pay_for_face_positive_btn)
        continueBtn?.setBackgroundResource(CodeBasedThemeHelper.getButtonBackgroundId())
        continueBtn?.setOnClickListener(callClick)
        if (bgColor != 0) {//设置背景色
            rootView.setBackgroundColor(bgColor)
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //埋点触发-只有半屏展示页面
        PayLogTraceUtil.logPage(logModel, pageID(), ViewUtil.findPageviewIdentify(this))
    }

    override fun initParams() {
        super.initParams()
        // No bottom area is shown for this half screen.
        mIsHaveBottom = false
    }

    override fun initPresenter() {
        // Without a log model no presenter is created, so taps on the continue button do nothing.
        logModel?.let {
            payFaceAuthPresenter = PayFaceAuthPresenter(payToken, it, this)
        }
    }

    override fun initView() {
        mRootView?.titleView?.setCloseSvgVisibility(View.VISIBLE)
        //控制半屏title
        mRootView?.titleView?.setBackSvgShow(View.INVISIBLE)
        //控制半屏分割线
        mRootView?.titleView?.setLineVisibility(View.GONE)
    }

    override fun showProgress() {//显示刷脸按钮的loading视图
        if (!actor.isAttached) {
            // The loader is attached once to the button's parent and reused on later calls.
            actor.attach(continueBtn?.parent as ViewGroup)
        }
        actor.start()
        mRootView?.setLoading(true)
    }

    override fun dismissProgress() {
        actor.end()
        mRootView?.setLoading(false)
    }

    override fun clickCloseIcon() {//关闭刷脸半屏协议回调，其他半屏按照原逻辑执行。
        // The target hears of the cancel before the screens are closed.
        targetFaceView?.faceAuthFailedOrCancel(true)
        closeAll()
    }

    /**
     * 关闭所有半屏
     */
    private fun closeAll() {
        //isCloseAll为false时，仅当栈中恰有两个fragment才全部关闭，否则返回上一层
        val isNeedCallCloseIcon = if (isCloseAll) true else fragmentManager?.fragments?.size == 2

        // Example: with isCloseAll false and three fragments the size is 3, so only this layer
        // goes back through clickKeyBack; with exactly two, both close.
        if (isNeedCallCloseIcon) {
            super.clickCloseIcon()
        } else {
            super.clickKeyBack()
        }
    }

    private val callClick = View.OnClickListener {
        // realSource is copied onto the presenter just before each liveness call, so later changes
        // to the field still apply.
        if (logModel != null) {
            payFaceAuthPresenter?.payRealSource = realSource
            payFaceAuthPresenter?.callLiveness()
        }
    }

    /**
     * 创建一个实例,必须使用此方法创建,不要使用构造方法
     *
     * @param payToken 组件crn侧传值
     * @param authResultView callback，通知当前支付是否取消和刷脸成功
     * @param failedCloseAll 是否支持多层半屏关闭
     */
    companion object {
        /**
         * JvmOverloads lets Java callers omit the trailing parameters that have defaults.
         */
        @JvmOverloads
        fun newInstance(
            payToken: String?,
            logtraceModel: LogTraceViewModel,
            authResultView: IPayFaceAuthView,
            failedCloseAll: Boolean = true,
            traceTag: String? = null,
            bgColor: Int = 0
        ): PayFaceAuthFragment {
            val fragment = PayFaceAuthFragment()
            fragment.payToken = payToken
            fragment.logModel = logtraceModel
            fragment.targetFaceView = authResultView
            // A null traceTag falls back to the default page id that pageID returns.
            fragment.traceTag = traceTag ?: "o_pay_face_regonizer"
            fragment.bgColor = bgColor
            fragment.isCloseAll = failedCloseAll
            return fragment
        }
    }
}
