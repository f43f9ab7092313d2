/*
 * A settings row that shows a title, an optional protocol line with a clickable link, and a switch
 * bar. All three constructors run the same setup: full width, 20dp side and 16dp vertical padding,
 * a light background, inflating the layout into this view, a blue switch, and link handling on the
 * protocol text. refreshView fills the title and builds the protocol text, where only the
 * protocaText substring is clickable and opens protocalUrl. The switch is driven through
 * switch(open), isOpen() and setSwitchListener.
 */
package ctrip.android.pay.business.view

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import ctrip.android.basebusiness.ui.switchview.CtripSettingSwitchBar
import ctrip.android.basebusiness.ui.switchview.CtripSimpleSwitch
import ctrip.android.pay.business.R
import ctrip.android.pay.business.h5.PayJumpUtil
import ctrip.android.pay.foundation.util.CharsHelper
import kotterknife.bindView
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil

class PayPasswordFingerSwitchView : ConstraintLayout {
    constructor(context: Context) : super(context) {
        // A parent that adds this view with its own layout params replaces these.
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        setPadding(
            ViewUtil.dp2px(20f),
            ViewUtil.dp2px(16f),
            ViewUtil.dp2px(20f),
            ViewUtil.dp2px(16f)
        )
        setBackgroundColor(PayResourcesUtil.getColor(R.color.pay_color_f6f8fa))
        // Passing this as the root attaches the layout's children directly to this
        // ConstraintLayout.
        inflate(getContext(), R.layout.pay_password_finger_open_layout, this)
        switchView.setSwitchColor(CtripSimpleSwitch.SwitchColor.Blue)
        // LinkMovementMethod lets the ClickableSpan built in addText receive taps, and the
        // transparent highlight hides the press background.
        protocalView.movementMethod = LinkMovementMethod.getInstance()
        protocalView.highlightColor = Color.TRANSPARENT  //item点击背景色
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        setPadding(
            ViewUtil.dp2px(20f),
            ViewUtil.dp2px(16f),
            ViewUtil.dp2px(20f),
            ViewUtil.dp2px(16f)
        )
        setBackgroundColor(PayResourcesUtil.getColor(R.color.pay_color_f6f8fa))
        inflate(getContext(), R.layout.pay_password_finger_open_layout, this)
        switchView.setSwitchColor(CtripSimpleSwitch.SwitchColor.Blue)
        protocalView.movementMethod = LinkMovementMethod.getInstance()
        protocalView.highlightColor = Color.TRANSPARENT  //item点击背景色
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        setPadding(
            ViewUtil.dp2px(20f),
            ViewUtil.dp2px(16f),
            ViewUtil.dp2px(20f),
            ViewUtil.dp2px(16f)
        )
        setBackgroundColor(PayResourcesUtil.getColor(R.color.pay_color_f6f8fa))
        inflate(getContext(), R.layout.pay_password_finger_open_layout, this)
        switchView.setSwitchColor(CtripSimpleSwitch.SwitchColor.Blue)
        protocalView.movementMethod = LinkMovementMethod.getInstance()
        protocalView.highlightColor = Color.TRANSPARENT  //item点击背景色
    }

    /**
     * The bindView lookups are lazy and run on first access, so they work only after inflate() in
     * the constructors has added the children.
     */
    private val titleView: TextView by bindView(R.id.pay_password_finger_title)
    private val protocalView: TextView by bindView(R.id.pay_password_finger_protocal)
    private val switchView: CtripSettingSwitchBar by bindView(R.id.pay_password_finger_switch)

    fun refreshView(protocaText: String?, protocalUrl: String?, primaryColor: Int? = null) {
        titleView.text = protocalUrl
        addText(protocaText, protocalUrl, primaryColor)
    }

    fun setSwitchListener(listener: CompoundButton.OnCheckedChangeListener?) {
        switchView.setOnCheckdChangeListener(listener)
    }

    fun switch(open: Boolean) {
        // The setter is called only when the requested state differs from the current one.
        if(switchView.isSwitchChecked == open) return
        switchView.isSwitchChecked = open
    }

    fun isOpen() = switchView.isSwitchChecked

    private fun addText(protocaText: String?, protocalUrl: String?, primaryColor: Int?) {
        titleView.text = PayResourcesUtil.getString(R.string.pay_password_finger_title_tip)
        // A null or blank protocol text hides the protocol line, while the title tip is still set.
        if(protocaText.isNullOrBlank()) {
            protocalView.visibility = View.GONE
            return
        }
        protocalView.visibility = View.VISIBLE
        val protocal = PayResourcesUtil.getString(R.string.pay_password_finger_open_protocal, protocaText)
        val start = protocal.indexOf(protocaText, 0, false)
        // If the inserted text cannot be found, the method returns without setting any protocol
        // text.
        if (start < 0) return

        // Tapping the span opens protocalUrl with the context cast to Activity, which is null when
        // it is not one. The link colour falls back to pay_color_0086f6 when primaryColor is null.
        protocalView.text = CharsHelper.SpanBuilder(protocal)
            .clickableSpanFrom(start, start + protocaText.length, { PayJumpUtil.openUrl(context as? Activity,protocalUrl,"",true,true) },primaryColor ?: PayResourcesUtil.getColor(R.color.pay_color_0086f6)).build()
    }
}
