/*
 * Shows a payment password field in which a hidden numeric edit field takes the digits and a row
 * of cells shows one filled circle for each digit typed. Construction inflates the layout,
 * attaches a text watcher, builds one cell per allowed digit and sets up the custom number
 * keyboard. Once the text length reaches the maximum of six, the whole text goes to the completion
 * callback. Callers use the delegate methods to show or hide the keyboard, show errors and set the
 * description, title and bottom text. Title-row visibility is recomputed whenever the full-page
 * title or the description changes visibility.
 */
package ctrip.android.pay.verifycomponent.widget

import android.content.Context
import android.content.res.Configuration
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.component.PayEditText
import ctrip.android.pay.business.component.keyboard.PayNumberKeyboardEditText
import ctrip.android.pay.business.risk.verify.pwd.IPayContentCallback
import ctrip.android.pay.business.risk.verify.pwd.delegate.IPayPasswordViewDelegate
import ctrip.android.pay.foundation.listener.LoadingProgressListener
import ctrip.android.pay.foundation.util.PayButterKnife
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayViewUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.verifycomponent.R
import ctrip.android.pay.verifycomponent.util.PayPasswordUtil
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.foundation.util.threadUtils.ThreadUtils

/**
 * With isFullPage set, full-page styling is applied on top of the half-page cell row, not in place
 * of it.
 */
class PasswordInputView
/**
 * @param primaryColor 主题色
 */ @JvmOverloads constructor(private val mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, val primaryColor: Int?, val isFullPage: Boolean = false) : RelativeLayout(mContext, attrs, defStyleAttr), IPayPasswordViewDelegate {
    // This hidden field receives the real input. Its inner edit text is cast to
    // PayNumberKeyboardEditText in several methods, so the layout must provide that type.
    private val mHidenEditText: PayEditText by PayButterKnife.bindView(this, R.id.pay_hiden_edit_text)
    private val mDescriptoin: TextView by PayButterKnife.bindView(this, R.id.pay_description_text)
    private val mButtomButton: TextView by PayButterKnife.bindView(this, R.id.pay_bottom_function_text)
    private val mFullPageTitle: TextView by PayButterKnife.bindView(this, R.id.tv_fullpage_title)
    private val mLinPayTitle: LinearLayout by PayButterKnife.bindView(this, R.id.lin_pay_title)
    // This container holds one cell per digit. The text watcher rebuilds each cell's children on
    // every change.
    private val pwdViews: LinearLayout by PayButterKnife.bindView(this, R.id.pay_password_views_container)
    private val mErrorDescription: TextView by PayButterKnife.bindView(this, ctrip.android.pay.business.R.id.pay_error_description)
    // One 12dp, centered params instance is shared by every circle view that circleView creates.
    private val circleLayoutParams = RelativeLayout.LayoutParams(ViewUtil.dp2px(12f), ViewUtil.dp2px(12f)).apply {
        addRule(CENTER_IN_PARENT)
    }
    /**
     * 最大输入
     */
    private var mNumberOfMax = 6
    // This is exposed as a plain Java field, and setMBackClickListener and setOnBackClickListener
    // both write to it.
    @JvmField
    var mBackClickListener: CtripDialogHandleEvent? = null
    // This is the default loading text, and setLoadingText replaces it.
    private var loadingText = "正在支付"
    private var mLoadingListener: LoadingProgressListener? = null
    override fun getLoadingListener(): LoadingProgressListener? = mLoadingListener
    private var mPasswordCompleteCallback: IPayContentCallback? = null
    fun getLoadingText(): String {
        return loadingText
    }

    fun getMBackClickListener(): CtripDialogHandleEvent? {
        return mBackClickListener
    }

    fun setLoadingListener(loadingListener: LoadingProgressListener) {
        mLoadingListener = loadingListener
    }

    override fun setLoadingText(text: String) {
        this.loadingText = text
    }

    fun setMBackClickListener(mBackClickListener: CtripDialogHandleEvent?) {
        this.mBackClickListener = mBackClickListener
    }

    override fun setOnBackClickListener(listener: CtripDialogHandleEvent?) {
        mBackClickListener = listener
    }

    fun setPasswordCompleteCallback(passwordCompleteCallback: IPayContentCallback) {
        mPasswordCompleteCallback = passwordCompleteCallback
    }

    private fun initListener() {
        // The watcher rebuilds every cell on each edit. For example, with 3 digits typed, cells 0
        // to 2 get a circle plus a divider and cells 3 to 5 get only the divider.
        mHidenEditText.getmEditText().addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val length = s?.length ?: 0
                val imageChildCount = pwdViews.childCount
                var i = 0
                while (i < imageChildCount) {
                    val frameLayout = pwdViews.getChildAt(i)
                    if (frameLayout is ViewGroup) {
                        // Clearing the cell first keeps circles from piling up when digits are
                        // deleted or retyped.
                        frameLayout.removeAllViews()
                        if (i < length) frameLayout.addView(circleView) //把原点加入到FrameLayout里面
                        frameLayout.addView(lineView) //把线加入到FrameLayout里面
                    }
                    i++
                }
                // Only non-blank text hides the error label. The blank text left by the delayed
                // clear in showErrorMessage keeps the error visible until the user types again.
                if (s?.isNotBlank() == true) {
                    mErrorDescription.visibility = View.INVISIBLE
                    mErrorDescription.text = ""
                }
                // The callback fires when the length equals mNumberOfMax exactly, so each
                // completed entry of 6 digits fires it once. Clearing the field and typing 6
                // digits again fires it again.
                if (length == mNumberOfMax) {
                    mPasswordCompleteCallback?.onCallback(s.toString())
                }
            }
        })
        // Tapping anywhere on the cell row refocuses the hidden field and brings up the keyboard.
        pwdViews.setOnClickListener { v: View? -> showKeyboard() }
        mDescriptoin.addOnLayoutChangeListener(object : OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // The description is centered on one line. When it wraps, it becomes start-aligned
                // and vertically centered, and this is rechecked after every layout pass.
                mDescriptoin.gravity = if (mDescriptoin.lineCount > 1) Gravity.CENTER_VERTICAL or Gravity.START else Gravity.CENTER
            }
        })
    }

    // Focus goes to the hidden field first, so the custom keyboard types into it.
    override fun showKeyboard() {
        mHidenEditText.getmEditText().requestFocus()
        (mHidenEditText.getmEditText() as PayNumberKeyboardEditText).showCtripKeyboard()
    }

    override fun hideKeyboard() {
        (mHidenEditText.getmEditText() as PayNumberKeyboardEditText).hideCustomerKeyboard()
    }

    //控制ui自动化的隐藏输入域，也开放多6位密码，保持功能一致，但是实际显示可能不是6个
    private fun initpwdViews() {
        // In UI-test mode the hidden field becomes 20 px tall, full width and almost transparent,
        // so automation can reach it. Its layout params are written back only when they exist.
        if (PayPasswordUtil.isUITestOpen) {
            val layoutParams = mHidenEditText.layoutParams
            layoutParams?.height = 20
            layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
            if (layoutParams != null) mHidenEditText.layoutParams = layoutParams
            mHidenEditText.alpha = 0.1f
        }
        // Full-page styling only adjusts margins and colors, and the cell row below is built in
        // both modes.
        if (isFullPage) initFullPagePwdViews()
        initHalfPagePwdViews()
        // This passes mNumberOfMax, so the field's length limit matches the number of cells and
        // the completion check.
        mHidenEditText.setInputMaxLength(mNumberOfMax)
        (mHidenEditText.getmEditText() as PayNumberKeyboardEditText).setNeedShieldFocus(true)
        (mHidenEditText.getmEditText() as PayNumberKeyboardEditText).setNeedPreventBack(true)
        mHidenEditText.setCtripKeyboard(true, 2, null)
    }

    //设置全屏密码框样式
    private fun initFullPagePwdViews() {
        // Full-page mode moves the title row down 50dp and turns the description grey.
        PayViewUtil.setTopMargin(mLinPayTitle, PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_50))
        mDescriptoin.setTextColor(PayResourcesUtil.getColor(R.color.pay_color_9E9E9E))
    }

    //设置半屏密码框样式
    private fun initHalfPagePwdViews() {
        // Zero width with weight 1 makes the cells split the row equally. One params instance is
        // shared by all cells.
        val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
        for (i in 0 until mNumberOfMax) {
            val frameLayout = RelativeLayout(mContext)
            // A new cell holds only its divider, and the watcher adds the circle later.
            frameLayout.addView(lineView)
            pwdViews.addView(frameLayout, params)
        }
    }

    // Each access builds a new View because a view can have only one parent, so every filled cell
    // needs its own circle.
    private val circleView: View
        private get() {
            val view = View(mContext)
            view.background = PayResourcesUtil.getDrawable(R.drawable.pay_circle_solid)
            view.layoutParams = circleLayoutParams
            return view
        }
    // This builds a new 1px-wide, full-height divider pinned to the end edge of its cell.
    private val lineView: View
        private get() {
            val layoutParams = RelativeLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT)
            layoutParams.addRule(ALIGN_PARENT_END)
            val view = View(mContext)
            view.setBackgroundColor(PayResourcesUtil.getColor(R.color.pay_color_cccccc))
            view.layoutParams = layoutParams
            return view
        }

    /**
     * 给外面使用
     */
    fun setKeyBoardEnabled(enable: Boolean) {
        (mHidenEditText.getmEditText() as PayNumberKeyboardEditText).setKeyBoardEnable(enable)
    }

    // After a configuration change the keyboard is hidden, then shown again 500 ms later on the UI
    // thread.
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        hideKeyboard()
        ThreadUtils.runOnUiThread({ showKeyboard() }, 500)
    }

    // A toast skips the inline label. Either way the input is cleared 400 ms later, after the 300
    // ms shake below has finished.
    override fun showErrorMessage(errorMessage: String, toast: Boolean) {
        if (toast) {
            CommonUtil.showToast(errorMessage)
        } else {
            mErrorDescription.visibility = View.VISIBLE
            mErrorDescription.text = errorMessage
            mErrorDescription.setTextColor(PayResourcesUtil.getColor(R.color.pay_color_ff231b))
            // The label moves up to 20 px horizontally over 300 ms, and CycleInterpolator(2) turns
            // this into two back-and-forth swings.
            val translateAnimation = TranslateAnimation(0f, 20f, 0f, 0f)
            translateAnimation.duration = 300
            val cycleInterpolator = CycleInterpolator(2f)
            translateAnimation.interpolator = cycleInterpolator
            mErrorDescription.startAnimation(translateAnimation)
        }
        //Animation完成之后回收输入框内容
        mHidenEditText.postDelayed({ mHidenEditText.getmEditText().setText("") }, 400)
    }

    override fun setDescription(description: String) {
        mDescriptoin.text = description
    }

    // INVISIBLE keeps the description's space in the layout, but updateTitleLine treats it as
    // hidden.
    override fun setDescriptionShow(isShow: Boolean) {
        mDescriptoin.visibility = if (isShow) View.VISIBLE else View.INVISIBLE
        updateTitleLine()
    }

    fun setOnClickBottomButton(listener: View.OnClickListener) {
        PayViewUtil.setExtendOnClickListener(this, mButtomButton, listener)
    }

    override fun setBottomText(text: CharSequence?) {
        mButtomButton.text = text
    }

    /**
     * 指纹变化后，返回的文案
     */
    fun setFingerChangeHint(hint: String? = "", isModify: Boolean = false) {
        // The hint is shown only when it is non-empty and isModify is true, otherwise the label is
        // left as it was. The grey color sets it apart from the red error text.
        if (!TextUtils.isEmpty(hint) && isModify) {
            mErrorDescription.visibility = View.VISIBLE
            mErrorDescription.text = hint
            mErrorDescription.setTextColor(PayResourcesUtil.getColor(R.color.color_666666))
        }
    }

    fun setFullPageTitle(text: CharSequence) {
        // An empty title is set to GONE, so it takes no space.
        if (TextUtils.isEmpty(text)) mFullPageTitle.visibility = View.GONE else {
            mFullPageTitle.visibility = View.VISIBLE
            mFullPageTitle.text = text
        }
        updateTitleLine()
    }

    /**
     * title和descriptoin都为invisible/gone时隐藏title line
     */
    fun updateTitleLine() {
        // The title row is shown if either the title or the description is VISIBLE. An INVISIBLE
        // description counts as hidden.
        if (mFullPageTitle.visibility == View.VISIBLE || mDescriptoin.visibility == View.VISIBLE) mLinPayTitle.visibility = View.VISIBLE else mLinPayTitle.visibility = View.GONE
    }

    fun setkeyBoardTitle(text: CharSequence?) {
        // A null or empty title falls back to the default keyboard hint string. Reaching the else
        // branch means text is non-null and non-empty.
        if (TextUtils.isEmpty(text)) (mHidenEditText.getmEditText() as PayNumberKeyboardEditText).setkeyBoardTitle(PayResourcesUtil.getString(R.string.pay_keyboard_top_hint)) else (mHidenEditText.getmEditText() as PayNumberKeyboardEditText).setkeyBoardTitle(text!!)
    }

    override fun clearPassword() {
        // Clearing the Editable triggers the watcher, which empties every cell. Null text is
        // skipped.
        mHidenEditText.getmEditText().text?.clear()
    }

    // The init block comes after all property initializers, so mNumberOfMax and circleLayoutParams
    // are set before the cells are built. Inflation must come first, because the bound views are
    // looked up in the inflated hierarchy.
    init {
        LayoutInflater.from(mContext).inflate(R.layout.pay_password_input_layout, this)
        initListener()
        initpwdViews()
    }
}
