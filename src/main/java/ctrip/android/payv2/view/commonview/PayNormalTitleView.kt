/*
 * Adapts the shared CtripTitleView to IPayTitleView for the pay screens. Tapping the logo logs an
 * action and hides the soft keyboard, and tapping the right-hand help button opens the URL last
 * given to refreshHelpView. The title text is passed to the base view, time text is ignored, and
 * updateLogInfo supplies the map attached to both logged actions.
 */
package ctrip.android.payv2.view.commonview

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.RelativeLayout

import ctrip.android.basebusiness.iconfont.IconFontView
import ctrip.android.basebusiness.ui.text.CtripTitleView
import ctrip.android.pay.business.h5.PayJumpUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.payv2.R
import ctrip.android.payv2.view.iview.IPayTitleView
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.imm.CtripInputMethodManager

class PayNormalTitleView : CtripTitleView, IPayTitleView {

  constructor(context: Context) : this(context, null)
  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    setLeftButtonIconfontColor(PayResourcesUtil.getColor(R.color.pay_color_333333))
    // mSimpleTitleClickListener is already assigned at this point, because property initializers
    // run before a secondary constructor body.
    setOnTitleClickListener(mSimpleTitleClickListener)
  }

  private var helpUrl: String? = null

  private var logInfo: HashMap<String, Any>? = null

  private val mSimpleTitleClickListener = object : CtripTitleView.SimpleTitleClickListener() {
    override fun onLogoClick(v: View) {
      PayLogUtil.logAction("c_pay_payway_back", logInfo)
      CtripInputMethodManager.hideSoftInput(context as? Activity)
    }

    override fun onButtonClick(v: View) {
      // The tap is logged and traced even when helpUrl is null or blank; only opening the page is
      // skipped.
      PayLogUtil.logAction("c_pay_service_bustype", logInfo)
      PayLogUtil.paylogTrace("o_pay_online_help_url", "url:$helpUrl")
      if (helpUrl.isNullOrBlank()) return
      // When this view's context is not an Activity, the Activity from FoundationContextHolder is
      // used instead.
      PayJumpUtil.openUrl(context as? Activity ?: FoundationContextHolder.getCurrentActivity(), helpUrl, "")
    }
  }

  override fun refreshTime(timeText: CharSequence?) {
  }

  override fun refreshTitle(title: String?) {
    setTitleText(title)
  }

  override fun refreshHelpView(url: String?) {
    helpUrl = url
    // A new icon view is built on each call and set as the 24 by 24 title button; its right margin
    // of 15 dp is set afterwards, on the layout params it holds at that point.
    val textView = IconFontView(context)
    textView.text = "\ue01f"
    textView.setTextColor(PayResourcesUtil.getColor(R.color.pay_color_333333))
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
    textView.visibility = View.VISIBLE
    setTitleBtnView(textView, 24f, 24f)
    setTitleButtonEnable(true)
    (textView.layoutParams as RelativeLayout.LayoutParams).rightMargin = ViewUtil.dp2px(15f)
  }

  override fun updateLogInfo(log: HashMap<String, Any>?) {
    logInfo = log
  }
}
