/*
 * Lays out a title bar from an XML layout with a back button, a main title and a subtitle used for
 * remaining time. The constructor inflates the layout into this view and wires the back button to
 * the backListener field. By default that listener logs the back click, hides the keyboard and
 * sends a back key press to the Activity window; setBackListener can replace it. refreshTitle,
 * refreshTime and updateLogInfo update the shown texts and the log map after construction.
 */
package ctrip.android.pay.view.commonview

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import ctrip.android.pay.R
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.view.iview.IPayTitleView
import ctrip.foundation.imm.CtripInputMethodManager

/**
 * 通用标题布局
 */
class PayOrdinaryTitleView : ConstraintLayout, IPayTitleView {

    private var titleView: TextView? = null

    private var subTitleView: TextView? = null

    private var logInfo: HashMap<String, Any>? = null

    /**
     * Reads logInfo when invoked, so it logs whatever map updateLogInfo last stored.
     */
    private var backListener: (() -> Unit)? = {
        PayLogUtil.logTrace("c_pay_payway_back", logInfo)
        CtripInputMethodManager.hideSoftInput(if (context is Activity) context as Activity else null)
        sendKeyBackEvent()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initViewParam()
    }

    constructor(
        context: Context
    ) : this(context, null)

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : this(context, attrs, 0)


    /**
     * Inflates the layout into this view before the child views are looked up; the lookups find
     * nothing if the inflate is skipped.
     */
    private fun initViewParam() {
        minHeight = PayResourcesUtil.getDimensionPixelSize(R.dimen.titlePreferredHeight)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        View.inflate(context, R.layout.payv2_top_title_ordinary, this)
        titleView = findViewById(R.id.payv2_title_main)
        subTitleView = findViewById(R.id.payv2_title_sub)
        findViewById<View>(R.id.payv2_title_back)?.setOnClickListener {
            // The field is read at click time, so a listener set later through setBackListener is
            // used.
            backListener?.let { it -> it() }
        }
    }

    override fun refreshTitle(title: String?) {
        titleView?.let {
            it.text = title
        }
    }

    /**
     * The subtitle is shown when the time is not blank; its text is set even when blank, and its
     * visibility is then left as it was.
     */
    override fun refreshTime(leftTime: CharSequence?) {
        if (!leftTime.isNullOrBlank()) {
            subTitleView?.visibility = View.VISIBLE
        }
        subTitleView?.let {
            it.text = leftTime
        }
    }

    override fun refreshHelpView(helpUrl: String?) {
    }

    override fun updateLogInfo(log: HashMap<String, Any>?) {
        logInfo = log
    }

    /**
     * Replaces the default back behavior completely; passing null makes the back button do
     * nothing.
     */
    fun setBackListener(listener: (() -> Unit)?) {
        backListener = listener;
    }

    /**
     * 发送返回键事件
     */
    internal fun sendKeyBackEvent() {
        // Only an Activity context has a window to dispatch to; with any other context nothing is
        // sent.
        val activity = this.context
        if (activity is Activity) {
            // Sends a down event and then an up event, so the window receives a full back key
            // press.
            val backEvent = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
            activity.getWindow().getDecorView().dispatchKeyEvent(backEvent)
            activity.getWindow().getDecorView().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        }
    }

}
