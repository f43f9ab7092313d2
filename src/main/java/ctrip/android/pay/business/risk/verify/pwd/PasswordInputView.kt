/*
 * A six-cell payment password entry view in which digits typed on a custom number keyboard go into
 * a hidden PayEditText, and a TextWatcher redraws the row of cells to match. Each cell holding a
 * typed digit gets a dot, and when the text reaches mNumberOfMax characters the completion
 * callback receives the whole string. Construction inflates the layout, wires listeners, builds
 * either the full-page or half-page cell row, and starts a loading spinner. Errors shake the row
 * and clear the input after a delay. The remaining methods forward text, visibility and
 * fingerprint-switch state from the delegate interface to the bound child views.
 */
package ctrip.android.pay.business.risk.verify.pwd

import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.Configuration
import android.graphics.Typeface
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.CycleInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.R
import ctrip.android.pay.business.component.PayEditText
import ctrip.android.pay.business.component.keyboard.PayNumberKeyboardUtil
import ctrip.android.pay.business.risk.verify.pwd.delegate.IPayPasswordViewDelegate
import ctrip.android.pay.business.view.PayPasswordFingerSwitchView
import ctrip.android.pay.foundation.listener.LoadingProgressListener
import ctrip.android.pay.foundation.util.getColor
import ctrip.android.pay.foundation.util.getDimensionPixelOffset
import ctrip.android.pay.foundation.util.getDrawable
import ctrip.android.pay.foundation.util.setBottomMargin
import ctrip.android.pay.foundation.util.setExtendOnClickListener
import ctrip.android.pay.foundation.util.setLeftMargin
import ctrip.android.pay.foundation.util.setRightMargin
import ctrip.android.pay.foundation.util.setTopMargin
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.foundation.util.DeviceUtil
import ctrip.foundation.util.threadUtils.ThreadUtils

import kotterknife.bindView

class PasswordInputView(
        private val mContext: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        val isFullPage: Boolean = false
) : RelativeLayout(mContext, attrs, defStyleAttr), IPayPasswordViewDelegate {

    /**
     * One params object shared by every dot view: 12dp square, centred in its cell. Sharing works
     * because getCircleView never changes it.
     */
    private val circleLayoutParams = RelativeLayout.LayoutParams(DeviceUtil.getPixelFromDip(12f), DeviceUtil.getPixelFromDip(12f)).apply {
        addRule(RelativeLayout.CENTER_IN_PARENT)
    }

    var mBackClickListener: CtripDialogHandleEvent? = null
    private var mLoadingListener: LoadingProgressListener? = null
    /**
     * Receives the full entered string once its length equals mNumberOfMax.
     */
    private var mPasswordCompleteCallback: IPayContentCallback? = null
    private val mHidenEditText: PayEditText by bindView(R.id.pay_hiden_edit_text)
    private val mDescriptoin: TextView by bindView(R.id.pay_description_text)
    private val mBottomDescription: TextView by bindView(R.id.pay_password_set_description)
    private val mButtomButton: TextView by bindView(R.id.pay_bottom_function_text)
    private val pwdViews: LinearLayout by bindView(R.id.pay_password_views_container)
    private val mLoadingContent: LinearLayout by bindView(R.id.pay_loading_layout)
    private val mLoadingIcon: SVGImageView by bindView(R.id.pay_loading_progress_bar)
    private val fingerSwitch: PayPasswordFingerSwitchView by bindView(R.id.pay_password_finger_switchview)
    /**
     * Guards the one-time fingerprint switch margin adjustment in showKeyboard.
     */
    private var isFirst: Boolean = true
    /**
     * Sets both the number of cells built and the input max length. It must be initialised before
     * the init block, which reads it through initpwdViews.
     */
    private var mNumberOfMax: Int = 6
    private var loadingText = "正在支付"

    constructor(context: Context) : this(context, null, 0, false)

    constructor(context: Context, set: AttributeSet?) : this(context, set, 0, false)

    constructor(context: Context, set: AttributeSet?, i: Int) : this(context, set, i, false)

    init {
        // Must come first: the bindView fields look up children by id, so they only resolve after
        // this inflation.
        LayoutInflater.from(mContext).inflate(R.layout.pay_password_input_layout, this)
        initListener()
        initpwdViews()
        // Spins the loading icon endlessly, one linear turn per 1000ms, from construction onward.
        // startLoading only has to make its container visible.
        val loadingIconAnimator = ObjectAnimator.ofFloat(mLoadingIcon, "rotation", 0f, 360f)
        loadingIconAnimator.duration = 1000
        loadingIconAnimator.interpolator = LinearInterpolator()
        loadingIconAnimator.repeatCount = ObjectAnimator.INFINITE
        loadingIconAnimator.start()
    }

    private fun initListener() {
        mHidenEditText.getmEditText().addTextChangedListener(object : TextWatcher {
            // Rebuilds every cell on each change. For example, with text "123", cells 0 to 2 get a
            // dot plus a line, and cells 3 to 5 get only the line.
            override fun afterTextChanged(it: Editable) {
                (0 until pwdViews.childCount).forEach { pos ->
                    val subView = pwdViews.getChildAt(pos)
                    // Only ViewGroup children are redrawn, and every cell added by the init
                    // functions is a RelativeLayout.
                    if (subView is ViewGroup) {
                        subView.removeAllViews()
                        if (pos < it.length) {
                            subView.addView(getCircleView())
                        }
                        // Re-added after the dot so each cell keeps its end separator. Full-page
                        // cells, which start with no line, gain one after the first text change.
                        subView.addView(getLineView())
                    }
                }
                // Fires each time the length reaches exactly the max, such as on the sixth digit.
                // setInputMaxLength keeps the text from growing past it.
                if (it.length == mNumberOfMax) {
                    mPasswordCompleteCallback?.onCallback(it.toString())
                }

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

        })
        // Tapping the cell row brings the keyboard back after it has been hidden.
        pwdViews.setOnClickListener { showKeyboard() }
        // Re-evaluated on every layout pass: wrapped text aligns to the start, and single-line
        // text is centred.
        mDescriptoin.addOnLayoutChangeListener(object :View.OnLayoutChangeListener{
            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                if (mDescriptoin.lineCount > 1){
                    mDescriptoin.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                } else {
                    mDescriptoin.gravity = Gravity.CENTER
                }
            }
        })
    }

    override fun showKeyboard() {
        mHidenEditText.getmEditText().requestFocus()
        mHidenEditText.getmEditText().setHapticFeedback(true)
        mHidenEditText.getmEditText().showCtripKeyboard()
        // On the first show only, the keyboard dialog view is measured with unspecified specs (0,
        // 0). Its height becomes the fingerprint switch's bottom margin so the switch sits above
        // the keyboard. If the dialog view is null, isFirst is already false, so no retry happens.
        if (isFirst) {
            isFirst = false
            PayNumberKeyboardUtil.getInstance().mDialogView?.let {
                it.measure(0, 0)
                (fingerSwitch.layoutParams as? RelativeLayout.LayoutParams)?.bottomMargin = it.measuredHeight
                invalidate()
            }
        }
    }

    override fun hideKeyboard() {
        mHidenEditText.getmEditText().hideCustomerKeyboard()
    }

    /**
     * Builds the cells, then caps the hidden input at the same count so text length and cell index
     * line up.
     */
    private fun initpwdViews() {
        if (isFullPage) {
            initFullPagePwdViews()
        } else {
            initHalfPagePwdViews()
        }
        mHidenEditText.setInputMaxLength(mNumberOfMax)
        mHidenEditText.getmEditText().needShieldFocus = true
        mHidenEditText.getmEditText().needPreventBack = true
        mHidenEditText.setCtripKeyboard(true, 1, null)
    }

    private fun initFullPagePwdViews() {
        mDescriptoin.setTopMargin(getDimensionPixelOffset(R.dimen.pay_dimen_60dp))
        mDescriptoin.setBottomMargin(getDimensionPixelOffset(R.dimen.pay_dimen_31dp))
        mDescriptoin.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        mDescriptoin.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        mBottomDescription.setTopMargin(getDimensionPixelOffset(R.dimen.pay_dimen_31dp))
        mButtomButton.setTopMargin(getDimensionPixelOffset(R.dimen.pay_dimen_43dp))
        // Width 0 with weight 1 splits the row into equal cells. The params are copied per cell,
        // so the first cell keeps marginStart 0 and the others keep 8dp.
        val circleViewParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT)
        circleViewParams.weight = 1f
        pwdViews.background = null
        pwdViews.setLeftMargin(getDimensionPixelOffset(R.dimen.pay_dimen_25dp))
        pwdViews.setRightMargin(getDimensionPixelOffset(R.dimen.pay_dimen_25dp))
        repeat(mNumberOfMax) {
            if (it == 0) {
                circleViewParams.marginStart = 0
            } else {
                circleViewParams.marginStart = getDimensionPixelOffset(R.dimen.pay_dimen_8dp)
            }
            val circleView = RelativeLayout(mContext)
            circleView.background = getDrawable(R.drawable.pay_password_bg)
            pwdViews.addView(circleView, LinearLayout.LayoutParams(circleViewParams))
        }
    }

    private fun initHalfPagePwdViews() {
        // Every cell starts with its separator line on the end edge, and all cells share this
        // weighted params instance.
        val layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT)
        layoutParams.weight = 1f
        repeat(mNumberOfMax) {
            val subView = RelativeLayout(mContext)
            subView.addView(getLineView())
            pwdViews.addView(subView, layoutParams)

        }
    }

    /**
     * A new View is made per call because a view can have only one parent, and each filled cell
     * needs its own dot.
     */
    private fun getCircleView(): View {
        val view = View(mContext)
        view.background = getDrawable(R.drawable.pay_circle_solid)
        view.layoutParams = circleLayoutParams
        return view
    }

    private fun getLineView(): View {
        // A 1px wide, full-height line pinned to the cell's end edge.
        val layoutParams = RelativeLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
        val view = View(mContext)
        view.setBackgroundColor(getColor(R.color.pay_color_cccccc))
        view.layoutParams = layoutParams
        return view
    }

    fun setKeyBoardEnabled(enable: Boolean) {
        mHidenEditText.getmEditText().setKeyBoardEnable(enable)
    }

    /**
     * Hides the keyboard, then reopens it 500ms later on the UI thread so it is laid out again for
     * the new configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        hideKeyboard()
        ThreadUtils.runOnUiThread({ showKeyboard() }, 500L)
    }

    /**
     * Delegates to the single-argument form whatever the toast flag is.
     */
    override fun showErrorMessage(errorMessage: String, toast: Boolean) = showErrorMessage(errorMessage)

    override fun showErrorMessage(errorMessage: String) {
        CommonUtil.showToast(errorMessage)
        // 晃动
        val translateAni: Animation = TranslateAnimation(0f, 20f, 0f, 0f)
        translateAni.duration = 300L
        translateAni.interpolator = CycleInterpolator(2.0f)
        pwdViews.startAnimation(translateAni)
        // Clears at 400ms, after the 300ms shake. The clear triggers afterTextChanged, which
        // removes every dot.
        mHidenEditText.postDelayed({
            mHidenEditText.getmEditText().setText("")
        }, 400L)
    }

    override fun setBottomDescription(text: String?) {
        // Null or blank text collapses the view with GONE, so it takes no space.
        if (text.isNullOrBlank()) {
            mBottomDescription.visibility = View.GONE
        } else {
            mBottomDescription.visibility = View.VISIBLE
        }
        mBottomDescription.text = text
    }

    override fun setDescription(description: String) {
        mDescriptoin.text = description
    }

    override fun setDescriptionShow(isShow: Boolean) {
        // INVISIBLE rather than GONE keeps the description's space, so the cell row does not
        // shift.
        mDescriptoin.visibility = if (isShow) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
    }

    fun setOnClickBottomButton(listener: View.OnClickListener) {
        setExtendOnClickListener(mButtomButton, listener)
    }

    override fun setBottomText(text: CharSequence?) {
        mButtomButton.text = text
    }

    fun setPasswordCompleteCallback(passwordCompleteCallback: IPayContentCallback) {
        mPasswordCompleteCallback = passwordCompleteCallback
    }

    override fun clearPassword() {
        // Clearing fires the TextWatcher, which redraws all cells empty. It does not reach the
        // completion callback unless mNumberOfMax is 0.
        mHidenEditText.getmEditText().text?.clear()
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

    override fun showFingerSwitchView(show: Boolean, open: Boolean, fingerTitle: String?,fingerProtocal: String?) {
        setFingerView(show,fingerTitle,fingerProtocal)
        // The switch is turned on only when it is both shown and requested open.
        fingerSwitch.switch(show && open)
    }

    private fun setFingerView(show: Boolean, fingerTitle: String?, fingerProtocal: String?) {
        if(show){
            fingerSwitch.visibility = View.VISIBLE
            // Refreshes the title and protocol text only when shown. Hiding uses GONE.
            fingerSwitch.refreshView(fingerTitle, fingerProtocal)
        } else {
            fingerSwitch.visibility  = View.GONE
        }
    }

    override fun switchFinger(open: Boolean) {
        fingerSwitch.switch(open)
    }

    /**
     * True only when the switch is visible and currently on.
     */
    fun fingerViewIsOpen(): Boolean = fingerSwitch.visibility == View.VISIBLE && fingerSwitch.isOpen()

    override fun addFingerSwitchListener(listener: CompoundButton.OnCheckedChangeListener?) {
        fingerSwitch.setSwitchListener(listener)
    }

    fun startLoading(){
        // Only toggles the container. The icon inside has been rotating since construction.
        mLoadingContent.visibility = View.VISIBLE
    }
    fun stopLoading() {
        mLoadingContent.visibility = View.GONE
    }
}
