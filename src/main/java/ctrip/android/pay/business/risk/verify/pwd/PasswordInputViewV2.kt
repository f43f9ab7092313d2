/*
 * A password entry view: a row of circle indicators stands in front of a hidden edit text that
 * takes input from a custom keyboard. Each text change refills the circles, and when the text
 * reaches mNumberOfMax characters it is passed to the completion callback. On an error the circle
 * row shakes and the input is cleared after a delay, which the same text watcher turns back into
 * hollow circles. A loading container is shown or hidden by visibility, while its spinner animator
 * is stopped on window detach and started again on attach.
 */
package ctrip.android.pay.business.risk.verify.pwd

import android.annotation.SuppressLint
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.CycleInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.R
import ctrip.android.pay.business.component.PayEditText
import ctrip.android.pay.business.risk.verify.pwd.delegate.IPayPasswordViewDelegate
import ctrip.android.pay.foundation.listener.LoadingProgressListener
import ctrip.android.pay.foundation.util.PayButterKnife
import ctrip.android.pay.foundation.util.PayViewUtil
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.foundation.util.threadUtils.ThreadUtils

@SuppressLint("CtripSelectorChecker")
class PasswordInputViewV2 @JvmOverloads constructor(
    private val mContext: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    RelativeLayout(mContext, attrs, defStyleAttr), IPayPasswordViewDelegate {

    // 虚拟密码输入框
    private val mHidenEditText by PayButterKnife.bindView<PayEditText>(this, R.id.pay_hiden_edit_text)
    // 密码输入提示
    private val mDescriptoin by PayButterKnife.bindView<TextView>(this, R.id.pay_description_text)
    // 异常提示
    private val mErrorDescription by PayButterKnife.bindView<TextView>(this, R.id.pay_error_description)
    // 底部按钮
    private val mButtomButton by PayButterKnife.bindView<TextView>(this, R.id.pay_bottom_function_text)
    // 装载密码输入的容器，点击后弹起键盘
    private val pwdViews by PayButterKnife.bindView<LinearLayout>(this, R.id.pay_password_views_container)
    // loading布局与图标
    private val mLoadingContent by PayButterKnife.bindView<LinearLayout>(this, R.id.pay_loading_layout)
    private val mLoadingIcon by PayButterKnife.bindView<SVGImageView>(this, R.id.pay_loading_progress_bar)

    /**
     * Only stored here and returned by getLoadingListener; this class never invokes it.
     */
    private var mLoadingListener: LoadingProgressListener? = null
    // 密码位数
    private var mNumberOfMax = 6
    // 密码输入完成改变，通知给其他
    private var mPasswordCompleteCallback: IPayContentCallback? = null
    /**
     * Only stored and returned here; this class never puts it into a view.
     */
    private var loadingText: String = "正在支付"
    private var mLoadingAnimator: ObjectAnimator? = null

    /**
     * Public and written by setOnBackClickListener; this class does not call it itself.
     */
    var mBackClickListener: CtripDialogHandleEvent? = null

    init {
        // Inflation must come before the init calls below, because the bound views are children of
        // this layout.
        LayoutInflater.from(mContext).inflate(R.layout.pay_password_input_layout_2, this)
        initListener()
        initpwdViews()
        initLoadingAnim()
    }

    /**
     * 设置虚拟密码输入相关监听
     */
    private fun initListener() {
        mHidenEditText.getmEditText().addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                // Example: with 6 circles and 4 characters, indices 0 to 3 get the solid circle
                // and 4 and 5 get the hollow one; deleting a character turns its circle hollow
                // again.
                val childCount = pwdViews.childCount
                if (childCount > 0) {
                    for (i in 0 until childCount) {
                        // 单个密码框，通过改变背景实现空心和实心
                        pwdViews.getChildAt(i).setBackgroundResource(if (i < s.length) R.drawable.pay_circle_solid else R.drawable.pay_circle_hollow)
                    }
                }
                // Empty text, such as the delayed clear in showErrorMessage, leaves the error
                // message visible; only typing again clears it.
                if (s.isNotEmpty()) {
                    mErrorDescription.text = ""
                }
                // The callback fires each time the length returns to mNumberOfMax, for example
                // when the last digit is deleted and typed again.
                if (s.length == mNumberOfMax && mPasswordCompleteCallback != null) {
                    mPasswordCompleteCallback?.onCallback(s.toString())
                }
            }
        })

        pwdViews.setOnClickListener {
            showKeyboard()
        }

        // Gravity is chosen after layout, because lineCount is known only once the text has been
        // laid out: several lines are start-aligned and a single line is centered.
        mDescriptoin.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (mDescriptoin.lineCount > 1) {
                mDescriptoin.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            } else {
                mDescriptoin.gravity = Gravity.CENTER
            }
        }
    }

    /**
     * showKeyboard
     */
    override fun showKeyboard() {
        // Focus comes first so that the keyboard shown next serves the hidden field.
        mHidenEditText.getmEditText().requestFocus()
        mHidenEditText.getmEditText().let {
            it.setHapticFeedback(true)
            it.showCtripKeyboard()
        }
    }

    /**
     * 隐藏键盘
     */
    override fun hideKeyboard() {
        mHidenEditText.getmEditText().let {
            it.hideCustomerKeyboard()
        }
    }

    /**
     * 密码框初始化
     */
    private fun initpwdViews() {
        // Each circle is an 18dp square with 12dp on each side, so 6 circles take 6 × (18 + 24) =
        // 252dp of width.
        val params = LinearLayout.LayoutParams(
            mContext.resources.getDimension(R.dimen.DP_18).toInt(),
            mContext.resources.getDimension(R.dimen.DP_18).toInt()
        )
        params.setMargins(mContext.resources.getDimension(R.dimen.DP_12).toInt(), 0, mContext.resources.getDimension(R.dimen.DP_12).toInt(), 0)
        // A zero or negative count adds no circles.
        if (mNumberOfMax > 0) {
            for (i in 0 until mNumberOfMax) {
                val view = View(mContext)
                // setBg
                view.setBackgroundResource(R.drawable.pay_circle_hollow)
                pwdViews.addView(view, params)
            }
        }

        // The input limit equals the circle count, so the index check in afterTextChanged maps one
        // character to each circle.
        mHidenEditText.setInputMaxLength(mNumberOfMax)
        mHidenEditText.getmEditText().needShieldFocus = true
        mHidenEditText.getmEditText().needPreventBack = true
        mHidenEditText.setCtripKeyboard(true, 1, null)
    }

    /**
     * set KeyBoardEnabled
     */
    fun setKeyBoardEnabled(enable: Boolean) {
        mHidenEditText.getmEditText().setKeyBoardEnable(enable)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // The keyboard is hidden now and shown again on the UI thread 500 ms later.
        hideKeyboard()
        ThreadUtils.runOnUiThread({ showKeyboard() }, 500)
    }

    /**
     * 设置错误提示信息
     */
    override fun showErrorMessage(errorMessage: String, toast: Boolean) {
        // A toast leaves the inline error text as it was; the shake and clear below happen in both
        // cases.
        if (toast) {
            CommonUtil.showToast(errorMessage)
        } else {
            mErrorDescription.text = errorMessage
        }
        // The row moves up to 20px to the right. CycleInterpolator(2) runs two sine cycles in 300
        // ms, so it swings back and forth twice and ends where it started.
        val translateAnimation = TranslateAnimation(0F, 20F, 0F, 0F).apply {
            duration = 300
            interpolator = CycleInterpolator(2F)
        }
        pwdViews.startAnimation(translateAnimation)
        // A 400 ms delay lets the 300 ms shake finish while the circles are still filled. Clearing
        // then hollows every circle through the text watcher.
        mHidenEditText.postDelayed({ mHidenEditText.getmEditText().setText("") }, 400)
    }

    /**
     * 清除错误提示信息
     */
    fun clearErrorMsg() {
        mErrorDescription.text = ""
    }

    override fun setDescription(description: String) {
        mDescriptoin.text = description
    }

    override fun setDescriptionShow(isShow: Boolean) {
        // INVISIBLE keeps the space the description takes, so the views below it do not move.
        mDescriptoin.visibility = if (isShow) View.VISIBLE else View.INVISIBLE
    }

    fun setOnClickBottomButton(listener: OnClickListener) {
        PayViewUtil.setExtendOnClickListener(this, mButtomButton, listener)
    }

    override fun setBottomText(text: CharSequence?) {
        mButtomButton.text = text
    }

    /**
     * Only one callback is kept; a second call replaces the first.
     */
    fun setPasswordCompleteCallback(passwordCompleteCallback: IPayContentCallback) {
        mPasswordCompleteCallback = passwordCompleteCallback
    }

    override fun clearPassword() {
        // Clearing the text goes through the text watcher, which hollows all circles; a null text
        // leaves everything unchanged.
        val editable = mHidenEditText.getmEditText().text
        editable?.clear()
    }

    fun setLoadingListener(loadingListener: LoadingProgressListener) {
        mLoadingListener = loadingListener
    }

    override fun setLoadingText(text: String) {
        loadingText = text
    }

    fun getLoadingText(): String {
        return loadingText
    }

    override fun getLoadingListener(): LoadingProgressListener? {
        return mLoadingListener
    }

    override fun setOnBackClickListener(listener: CtripDialogHandleEvent?) {
        mBackClickListener = listener
    }

    /**
     * 开始loading图标动画
     */
    @SuppressLint("ObjectAnimatorBinding")
    private fun initLoadingAnim() {
        // The spinner starts at construction and turns once per second while the view is attached.
        // startLoading and stopLoading change only the visibility of its container.
        mLoadingAnimator = ObjectAnimator.ofFloat(mLoadingIcon, "rotation", 0f, 360f).apply {
            duration = 1000
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
            start()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Because onDetachedFromWindow cancels the animator and leaves it not started, reattaching
        // starts it again. On the first attach it is already running from init, so this is
        // skipped.
        if (mLoadingAnimator?.isStarted == false) {
            mLoadingAnimator?.start()
        }
    }

    override fun onDetachedFromWindow() {
        // The infinite animator is cancelled so it does not keep running on a detached view.
        mLoadingAnimator?.cancel()
        super.onDetachedFromWindow()
    }

    /**
     * 开始loading
     */
    fun startLoading() {
        // This changes only visibility; the loading text and listener are not used here.
        mLoadingContent.visibility = View.VISIBLE
    }

    /**
     * 结束loading
     */
    fun stopLoading() {
        // GONE also removes the container from the layout, unlike the INVISIBLE used for the
        // description.
        mLoadingContent.visibility = View.GONE
    }
}
