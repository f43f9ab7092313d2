/*
 * Shows a half-screen choice page built from a PayForChioceView, driven by an optional
 * PayForChoicePresenter and reporting the user's choice through an OperationCallback. newInstance
 * sets the type, callback, presenter and full-screen flag on the new instance, and the lifecycle
 * methods read them later when building the content and title. onStart hands the built view to the
 * presenter and passes the callback on to it, so the view must already exist by then. Loading is
 * shown with a rotating actor placed beside the positive button, and onResume logs the show and
 * then closes any keyboard.
 */
package ctrip.android.pay.business.fragment

import ctrip.android.pay.foundation.ubt.PayLogTraceUtil
import ctrip.android.pay.foundation.util.ViewUtil
import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.TextAppearanceSpan
import android.view.View
import android.view.ViewGroup

import ctrip.android.pay.business.R
import ctrip.android.pay.business.anim.RotateActor
import ctrip.android.pay.business.anim.ViewActor
import ctrip.android.pay.business.component.keyboard.PayNumberKeyboardEditText
import ctrip.android.pay.business.component.keyboard.PayNumberKeyboardUtil
import ctrip.android.pay.business.presenter.PayForChoicePresenter
import ctrip.android.pay.business.view.PayForChioceView
import ctrip.android.pay.foundation.listener.LoadingProgressListener
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.foundation.imm.CtripInputMethodManager

class PayForChoiceFragment : PayBaseHalfScreenFragment(), LoadingProgressListener {

    private var mPresenter: PayForChoicePresenter? = null
    private var mType = 0
    private var operationCallback: OperationCallback? = null
    private var rootView: PayForChioceView? = null
    /**
     * Created once per fragment and reused; showProgress attaches it lazily the first time it is
     * needed.
     */
    private val actor: ViewActor = RotateActor()
    private var isFullScreen = false

    interface OperationCallback {
        fun onSuccess(context: Context?)
        fun onCancel(context: Context?)
    }

    fun setPresenter(presenter: PayForChoicePresenter) {
        this.mPresenter = presenter
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The full-screen flag only takes effect here, by switching the base UI type to
        // "FULL_PAGE".
        if (isFullScreen) {
            setUiType("FULL_PAGE")
        }
    }

    override fun initParams() {
        PayLogUtil.logPage("FACEFINGERPAY", mPresenter?.logTraceModel, ViewUtil.findPageviewIdentify(this))
        setMIsHaveBottom(false)
    }

    override fun initView() {
        val title = getString(R.string.pay_open_fingerprint_to_payment)
        this.mRootView?.apply {
            this.titleView?.apply {
                setTitle(title)
                setBackSvgShow(View.INVISIBLE)
                setCloseSvgVisibility(View.INVISIBLE)
                // The skip action is only offered when this is not the password guide
                if (mType != OPEN_PASSWORD_GUIDE) {
                    val rightText: String = this@PayForChoiceFragment.getString(R.string.pay_password_set_skip)
                    val spannableString = SpannableString(rightText)
                    spannableString.setSpan(TextAppearanceSpan(context, R.style.pay_text_15_0086F6), 0, rightText.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    this.rightText = spannableString
                    // Logs the skip trace and then reports a cancel; with no callback set, only
                    // the trace is logged.
                    setCustomViewClickListener(View.OnClickListener {
                        PayLogUtil.logTrace("c_pay_facefingerpay_skip", mPresenter?.logTraceModel)
                        operationCallback?.onCancel(this@PayForChoiceFragment.context)
                    })
                }
            }
        }
    }

    companion object {
        /**
         * Compared against mType in initView; the setter is private, so outside code can only read
         * it.
         */
        var OPEN_PASSWORD_GUIDE = 1
            private set

        /**
         * With the default type 0, mType differs from OPEN_PASSWORD_GUIDE (1), so the title shows
         * the skip action.
         */
        fun newInstance(type: Int = 0, operationCallback: OperationCallback, presenter: PayForChoicePresenter? = null, isFullScreen: Boolean = false): PayForChoiceFragment {
            return PayForChoiceFragment().apply {
                mType = type
                this.operationCallback = operationCallback
                mPresenter = presenter
                this.isFullScreen = isFullScreen
            }
        }
    }

    override fun initContentView(): View {
        rootView = context?.let {
            PayForChioceView(it, isFullPage = isFullScreen)
        }
        rootView?.setDsecriptionImg(mType)
        // Needs an attached context; if context is null, rootView stays null and this non-null
        // cast throws.
        return rootView as PayForChioceView
    }

    override fun clickCloseIcon() {
        super.clickCloseIcon()
        mPresenter?.logOnClose()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the presenter is pointed at this view again after each stop and
        // start.
        rootView?.let {
            mPresenter?.setIView(it)
            it.operationCallback = operationCallback
        }
    }

    override fun dismissProgress() {
        // Clears the loading state on mRootView, the base-class root, while the actor spins inside
        // rootView.
        actor.end()
        this.mRootView?.setLoading(false)
    }

    override fun showProgress() {
        // Attaches only once, to the positive button's parent, so repeated calls just restart the
        // same animation.
        if (!actor.isAttached()) {
            val parent = rootView?.getPositiveButton()?.parent
            actor.attach(parent as ViewGroup)
        }
        actor.start()
        this.mRootView?.setLoading(true)
    }

    override fun onResume() {
        super.onResume()
        mPresenter?.logOnShow()
        // The keyboard cleanup is skipped when the fragment is resumed but not shown.
        if (isVisible) {
            // Delayed so that any keyboard still open is hidden after the view has settled
            this.mRootView?.postDelayed({
                this.mRootView?.requestFocus()
                activity?.let {
                    CtripInputMethodManager.hideSoftInput(it)
                    // Only the custom number keyboard tied to a PayNumberKeyboardEditText is
                    // closed; the system keyboard was hidden just before.
                    PayNumberKeyboardUtil.getInstance().mEditText.let {
                        if (it is PayNumberKeyboardEditText) {
                            it.hideCustomerKeyboard()
                        }
                    }
                }
            }, 300)
        }
    }
}
