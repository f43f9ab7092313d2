/*
 * Gives the payment pages a standard title bar with a back logo and an optional help button. The
 * constructor colors the left icon and registers one title click listener that handles both the
 * logo and the button. refreshHelpView stores the help URL and puts an icon-font button on the
 * bar, and updateLogInfo stores the map passed with each log call. The listener reads both fields
 * when a click happens, so it always uses the latest values.
 */
package ctrip.android.pay.view.commonview

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.RelativeLayout
import ctrip.android.basebusiness.iconfont.IconFontView
import ctrip.android.basebusiness.ui.text.CtripTitleView
import ctrip.android.pay.R
import ctrip.android.pay.business.h5.PayJumpUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.view.iview.IPayTitleView
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.imm.CtripInputMethodManager

/**
 *
 *  普通标题样式view
 */
class PayNormalTitleView : CtripTitleView, IPayTitleView {

    private var helpUrl: String? = null

    private var logInfo: HashMap<String, Any>? = null

    /**
     * Initialized before the constructor body runs, so it is already set when the constructor
     * registers it.
     */
    private val mSimpleTitleClickListener: SimpleTitleClickListener =
        object : SimpleTitleClickListener() {
            override fun onLogoClick(v: View) {
                PayLogUtil.logTrace("c_pay_payway_back", logInfo)
                // Hides the keyboard only when the view's context is an Activity; otherwise null
                // is passed.
                CtripInputMethodManager.hideSoftInput(if (context is Activity) context as Activity else null)
            }

            override fun onButtonClick(v: View) {
                // Both logs are written before the URL check, so clicks with no help URL are still
                // logged.
                PayLogUtil.logAction("c_pay_service_bustype", logInfo)
                PayLogUtil.paylogTrace("o_pay_online_help_url", "url:$helpUrl")
                if (helpUrl.isNullOrBlank()) {
                    return
                }
                // Prefers the view's own Activity and falls back to the current foreground
                // Activity when the context is something else.
                val activity = if (context is Activity) context as Activity else null
                PayJumpUtil.openUrl(
                    activity
                        ?: FoundationContextHolder.getCurrentActivity(), helpUrl, ""
                )
            }
        }

    constructor(context: Context) : this(context, null)

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs) {
        setLeftButtonIconfontColor(PayResourcesUtil.getColor(R.color.pay_color_333333))
        setOnTitleClickListener(mSimpleTitleClickListener)
    }

    override fun refreshTitle(title: String?) {
        setTitleText(title)
    }

    /**
     * The time text is not shown by this title style.
     */
    override fun refreshTime(leftTime: CharSequence?) {
    }

    /**
     * Builds a new 22dp icon font view on each call and sets it as the title button at 24 by 24,
     * with a 15dp right margin.
     */
    override fun refreshHelpView(helpUrl: String?) {
        this.helpUrl = helpUrl
        val iconFontView = IconFontView((context))
        iconFontView.setText("\ue01f")
        iconFontView.setTextColor(PayResourcesUtil.getColor(R.color.pay_color_333333))
        iconFontView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22F)
        iconFontView.visibility = View.VISIBLE
        this.setTitleBtnView(iconFontView, 24F, 24F)
        setTitleButtonEnable(true)
        // The cast assumes the button was given RelativeLayout params when it was set as the title
        // button view.
        val layoutParams: RelativeLayout.LayoutParams =
            iconFontView.layoutParams as RelativeLayout.LayoutParams
        layoutParams.rightMargin = ViewUtil.dp2px(15f)
    }

    override fun updateLogInfo(log: HashMap<String, Any>?) {
        this.logInfo = log
    }
}
