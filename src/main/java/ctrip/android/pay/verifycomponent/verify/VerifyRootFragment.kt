/*
 * Shows a caller-built VerifyRootView inside a half-screen sheet, or a full page when requested,
 * and loads it with a JSON string. It also logs the page show and close/back events. The view,
 * JSON and cancel callback are set only by newInstance as plain fields. A fragment built any other
 * way has a null view and an empty JSON, and closes itself.
 */
package ctrip.android.pay.verifycomponent.verify

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import ctrip.android.pay.business.fragment.PayBaseHalfScreenFragment
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.verifycomponent.widget.VerifyRootView

class VerifyRootFragment : PayBaseHalfScreenFragment() {
    private var isFullScreen = false
    private var mVerifyRootView: VerifyRootView? = null
    private var verifyCancelCllback: (() -> Unit)? = null
    /**
     * Computed once when the fragment is created: 72% of the screen height, so a 2000 px screen
     * gives 1440.
     */
    private val contentHeight: Int = (ViewUtil.getScreenHeight() * 0.72).toInt() //写死72%
    private var json: String? = ""

    companion object {
        @JvmStatic // 注解作用：@JvmStatic伴生对象的成员会像Java的静态成员一样使用
        fun newInstance(isFullScreen: Boolean,
                        mVerifyRootView: VerifyRootView, json: String?,
                        verifyCancelCllback: (() -> Unit)?): VerifyRootFragment {
            val fragment = VerifyRootFragment()
            fragment.isFullScreen = isFullScreen
            fragment.mVerifyRootView = mVerifyRootView
            fragment.json = json
            fragment.verifyCancelCllback = verifyCancelCllback
            return fragment
        }
    }

    override fun initContentView(): View {
        // Without a view the fragment dismisses itself but still returns an empty placeholder
        // View, because a non-null view must be returned.
        if (mVerifyRootView == null) {
            dismissSelf()
        }
        return mVerifyRootView ?: View(context)
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // uiType is set to "FULL_PAGE" only for full screen; otherwise the base class value stays.
        mIsHaveBottom = false
        if (isFullScreen) {
            uiType = "FULL_PAGE"
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val paramHash = hashMapOf<String, Any>()
        paramHash["desc"] = "密码降级半浮层页面"
        PayLogUtil.logPage("pwddegrade", paramHash, ViewUtil.findPageviewIdentify(this))
        PayLogUtil.logTrace("c_pay_prepaymid_pwddegrade_show", hashMapOf("desc" to "密码降级半浮层展示"))

    }

    override fun initView() {
        // 屏蔽titleView的titleLine
        mRootView?.titleView?.setLineVisibility(View.GONE)

        // A null or empty json dismisses the sheet; otherwise the isEmpty check guarantees json!!
        // is non-null.
        if (TextUtils.isEmpty(json)) {
            dismissSelf()
        } else {
            mVerifyRootView?.setNewData(json!!)
        }

    }

    override fun clickCloseIcon() {
        // The cancel callback runs before the base close handling; the close trace is logged last.
        verifyCancelCllback?.invoke()
        super.clickCloseIcon()
        PayLogUtil.logTrace("c_pay_prepaymid_pwddegrade_back", hashMapOf("type" to "close", "desc" to "密码降级半浮层回退"))
    }

    override fun clickKeyBack() {
        // Key back does not invoke verifyCancelCllback; it only differs from the close icon in the
        // logged type "back".
        super.clickKeyBack()
        PayLogUtil.logTrace("c_pay_prepaymid_pwddegrade_back", hashMapOf("type" to "back", "desc" to "密码降级半浮层回退"))
    }
    override fun getContentHeight(): Int {
        return contentHeight
    }
}
