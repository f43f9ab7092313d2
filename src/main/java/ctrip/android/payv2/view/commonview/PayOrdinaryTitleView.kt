/*
 * Inflates a title bar with a back button, a main title and a subtitle, and implements
 * IPayTitleView on it. A tap on the back button runs whatever backListener holds at that moment.
 * By default that logs an action with logInfo, hides the soft keyboard and sends a Back key press
 * to the Activity window, and setBackListener can replace or clear this behaviour. refreshTime
 * drives the subtitle, while refreshHelpView has no effect.
 */
package ctrip.android.payv2.view.commonview

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.payv2.R
import ctrip.android.payv2.view.iview.IPayTitleView
import ctrip.foundation.imm.CtripInputMethodManager

class PayOrdinaryTitleView : ConstraintLayout, IPayTitleView {

  constructor(context: Context) : this(context, null)
  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    initViewParam()
  }

  private var logInfo: HashMap<String, Any>? = null

  private var titleView: TextView? = null
  private var subTitleView: TextView? = null
  private var backListener: (() -> Unit)? = {
    PayLogUtil.logAction("c_pay_payway_back", logInfo)
    CtripInputMethodManager.hideSoftInput(context as? Activity)
    sendKeyBackEvent()
  }

  private fun initViewParam() {
    minHeight = PayResourcesUtil.getDimensionPixelSize(R.dimen.titlePreferredHeight)
    // The bar spans its parent's width and wraps its height, and minHeight sets the floor for that
    // height.
    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    inflate(context, R.layout.payv2_top_title_ordinary, this)
    titleView = findViewById(R.id.payv2_title_main)
    subTitleView = findViewById(R.id.payv2_title_sub)

    // The backListener field is read only when the button is clicked, so a later setBackListener
    // call still takes effect; while it is null, taps do nothing.
    findViewById<View>(R.id.payv2_title_back)?.setOnClickListener {
      backListener?.invoke()
    }
  }

  override fun refreshTitle(title: String?) {
    titleView?.text = title
  }

  override fun refreshHelpView(url: String?) {
  }

  override fun refreshTime(timeText: CharSequence?) {
    // Blank text only skips the step that shows the subtitle; the text is still written, and the
    // subtitle keeps whatever visibility it already had.
    if (!timeText.isNullOrBlank()) {
      subTitleView?.visibility = VISIBLE
    }

    subTitleView?.text = timeText
  }

  override fun updateLogInfo(log: HashMap<String, Any>?) {
    logInfo = log
  }

  fun setBackListener(listener: (() -> Unit)?) {
    backListener = listener
  }

  /**
   * Does nothing unless the context is an Activity. An ACTION_DOWN and a matching ACTION_UP are
   * sent.
   */
  internal fun sendKeyBackEvent() {
    val context = getContext()
    if (context is Activity) {
      val keyEvent = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
      context.window.decorView.dispatchKeyEvent(keyEvent);
      context.window.decorView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
  }
}
